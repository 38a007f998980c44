package com.velnenor.trackidcommon.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serialize/deserialize an array of strings.
 */
public class StringArraySerializer {

    /**
     * Serialize an array of Strings.
     *
     * @param strings The serializable content.
     * @return A string that can be used for persistence, URL-encoding, etc.
     */
    public static String serialize(String[] strings) {
        // Null input returns null, and so does an IOException.
        if (strings != null) {
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(byteOut);
                out.writeObject(strings);
                // Base64.DEFAULT wraps lines and pads; deserialize decodes with the same flags.
                return Base64.encodeToString(byteOut.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                //Silent failure, return null as bad case
            }
        }
        return null;
    }

    /**
     * Deserialize an array of Strings.
     *
     * @param serializedString A serialized string array.
     * @return The strings encoded in the string, or an empty list if no data was found.
     */
    public static ArrayList<String> deserialize(String serializedString) {
        // Null input and I/O or class errors give an empty list, never null.
        if (serializedString != null) {
            try {
                ByteArrayInputStream bis
                        = new ByteArrayInputStream(Base64.decode(serializedString, Base64.DEFAULT));
                ObjectInputStream ois = new ObjectInputStream(bis);
                // The cast expects the String[] written by serialize. The result is copied into an
                // ArrayList because Arrays.asList is fixed-size.
                return new ArrayList<>(Arrays.asList((String[])ois.readObject()));
            } catch (ClassNotFoundException | IOException e) {
                //Silent failure, return an empty list as bad case
            }
        }

        return new ArrayList<>();
    }
}
