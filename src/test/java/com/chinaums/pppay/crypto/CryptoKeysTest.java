/*
 * Checks that CryptoKeys decodes to a 128-byte modulus, the exponent bytes 01 00 01 and a 128-byte
 * blob, pinning each array by its length and its first and last bytes.
 */
package com.chinaums.pppay.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoKeysTest {
    @Test
    public void keysDecodeToModulusExponentAndBlob() {
        assertEquals(128, CryptoKeys.modulusBytes.length);
        assertEquals((byte) 0x9e, CryptoKeys.modulusBytes[0]);
        assertEquals((byte) 0x9d, CryptoKeys.modulusBytes[127]);
        assertArrayEquals(new byte[] {1, 0, 1}, CryptoKeys.exponentBytes);
        assertEquals(128, CryptoKeys.encryptedKeyBlob.length);
        assertEquals((byte) 0xc4, CryptoKeys.encryptedKeyBlob[0]);
        assertEquals((byte) 0x8d, CryptoKeys.encryptedKeyBlob[127]);
    }
}
