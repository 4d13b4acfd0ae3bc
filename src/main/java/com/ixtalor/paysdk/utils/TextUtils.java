/*
 * Emptiness test that accepts null; a string of only whitespace counts as non-empty.
 */
package com.ixtalor.paysdk.utils;

public class TextUtils {

    /**
     * null 和 "" 都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
