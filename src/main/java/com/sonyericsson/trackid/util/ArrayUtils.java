package com.sonyericsson.trackid.util;

/**
 * Helpers for int arrays.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * @return the first index of the value in the array, or -1.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return true if the array holds the value.
     */
    public static boolean contains(int[] array, int value) {
        return indexOf(array, value) != -1;
    }
}
