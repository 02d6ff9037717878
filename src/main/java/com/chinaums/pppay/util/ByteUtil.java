/*
 * Parses hex text two characters per byte. For example, "0aFF" gives 0x0A, 0xFF, and a trailing
 * odd character is ignored.
 */
package com.chinaums.pppay.util;

public final class ByteUtil {
    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
