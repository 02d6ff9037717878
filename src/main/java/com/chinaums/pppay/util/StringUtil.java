/*
 * Pads a string up to a minimum length with a fill character, at the start or the end.
 */
package com.chinaums.pppay.util;

public final class StringUtil {
    // mode 0: pad on the left, mode 1: pad on the right
    public static String stringToCustomLengthWithZero(String str, int length, int mode) {
        return stringToCustomLengthWithChar(str, length, mode, '0');
    }

    public static String stringToCustomLengthWithChar(String str, int length, int mode, char c) {
        // str must not be null, since StringBuilder cannot be built from null.
        StringBuilder builder = new StringBuilder(str);
        while (builder.length() < length) {
            // Any mode other than 0 pads on the right. A string already at or over the length
            // comes back unchanged, never cut; for example, "100" to 10 with mode 0 gives
            // "0000000100".
            if (mode == 0) {
                builder.insert(0, c);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
