package com.velnenor.trackidcommon.util;

/**
 * Util methods for Strings.
 */
public class StringUtils {
    private StringUtils() {
        // do nothing
    }

    /**
     * Return a substring up until a character sequence.
     *
     * @param str       String to be fetched from.
     * @param separator separator to look for.
     * @return substring before separator, the input string if no match.
     */
    public static String substringBefore(String str, String separator) {
        // Null input returns null. A null or empty separator returns str unchanged. Cuts at the
        // first match: ("a/b/c", "/") gives "a".
        if (str == null) {
            str = null;
        } else if (!isBlank(separator)) {

            if (str.contains(separator)) {
                int endIndex = str.indexOf(separator);
                str = str.substring(0, endIndex);
            }
        }

        return str;
    }

    /**
     * Return a substring after a character sequence.
     *
     * @param str       String to be fetched from.
     * @param separator separator to look for.
     * @return substring after separator, the input string if no match.
     */
    public static String substringAfter(String str, String separator) {
        // Same rules as substringBefore, but keeps the text after the first match: ("a/b/c", "/")
        // gives "b/c".
        if (str == null) {
            str = null;
        } else if (!isBlank(separator)) {

            if (str.contains(separator)) {
                int startIndex = str.indexOf(separator);
                str = str.substring(startIndex + separator.length()); // Also remove the separator
            }
        }

        return str;
    }

    /**
     * Return a substring between two character sequences.
     *
     * @param str   String to be fetched from.
     * @param open  the sequence starting the string.
     * @param close the sequence ending the string.
     * @return substring between, the input string if neither sequence is found.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null) {
            str = null;
        } else {
            // Both indexes are taken on the original string, but close is then cut from what
            // remains after open. ("x(a)b", "(", ")") gives "a"; with only open found, everything
            // after it is returned.
            int startIndex = str.indexOf(open);
            int endIndex = str.indexOf(close);

            if (startIndex != -1) {
                str = substringAfter(str, open);
            }

            if (endIndex != -1) {
                str = substringBefore(str, close);
            }
        }

        return str;
    }

    /**
     * Checks if a CharSequence is either null, the length is 0. Not considering
     * whitespace.
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null or empty
     */
    public static boolean isBlank(String cs) {
        // Whitespace counts as content: " " is not blank.
        return cs == null || cs.length() == 0;
    }

    /**
     * Checks if a CharSequence is not null and has a length > 0. Not considering
     * whitespace.
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is not null or empty
     */
    public static boolean isNotBlank(String cs) {
        return !isBlank(cs);
    }

    /**
     * Join the content of an array with a separator.
     *
     * @param arrayToJoinTo the array containing the objects.
     * @param separator     the separator
     * @return The joined string, or null if the array or separator is null.
     */
    public static String join(String[] arrayToJoinTo, CharSequence separator) {
        // A null array or separator gives null. A one-element array returns its element unchanged.
        String joined;
        if (arrayToJoinTo == null || separator == null) {
            joined = null;
        } else if (arrayToJoinTo.length == 1) {
            joined = arrayToJoinTo[0];
        } else {
            StringBuilder sb = new StringBuilder();
            // The separator goes only between elements: {"a","b","c"} with "," gives "a,b,c". Null
            // elements are appended as "null".
            for (int i = 0; i < arrayToJoinTo.length; i++) {
                sb.append(arrayToJoinTo[i]);
                if (i != arrayToJoinTo.length - 1) {
                    sb.append(separator);
                }
            }

            joined = sb.toString();
        }

        return joined;
    }

    /**
     * Checks if source contains search
     *
     * @param source the CharSequence to search in, may be null
     * @param search the CharSequence to search for, may be null
     * @return {@code true} if both are non-null and source contains search
     */
    public static boolean contains(String source, String search) {
        // A null on either side gives false instead of throwing.
        return source != null && search != null && source.contains(search);
    }

    /**
     * Returns "" if input string is null. It is sometimes useful to always have a non-null string.
     *
     * @param string The string that might be empty.
     * @return The input string if not null, otherwise "".
     */
    public static String ensureNotNull(String string) {
        return string == null ? "" : string;
    }

    /**
     * Compares two strings for equality. One or both strings can be null.
     *
     * @param string1 The first string.
     * @param string2 The second string.
     * @return true if both strings are null or its content are equal, otherwise false.
     */
    public static boolean equals(String string1, String string2) {
        // Null equals only null.
        return string1 == null ? string2 == null : string1.equals(string2);
    }
}
