/*
 * Decodes standard Base64 text to bytes by collecting six bits per alphabet character and writing
 * out each full byte.
 */
package com.chinaums.pppay.crypto;

import java.io.ByteArrayOutputStream;

public final class Base64Coder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    // Padding ('=') is skipped wherever it stands, so "AQAB=" decodes to 01 00 01.
    public static byte[] decode(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < str.length(); i++) {
            int value = ALPHABET.indexOf(str.charAt(i));
            // Whitespace and line breaks are skipped the same way, so wrapped Base64 decodes
            // unchanged.
            if (value < 0) {
                continue;
            }
            buffer = (buffer << 6) | value;
            bits += 6;
            // Once eight bits are buffered, the top byte is written and only the leftover low bits
            // are kept. For example, "AQ" buffers 0 then 16 (12 bits), writes 16>>4 = 0x01 and
            // keeps 4 zero bits. Leftover bits under eight at the end are dropped.
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits);
                buffer &= (1 << bits) - 1;
            }
        }
        return out.toByteArray();
    }
}
