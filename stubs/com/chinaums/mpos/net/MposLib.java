// A stand-in for ChinaUMS's native mPOS library (served by no registry), written from its caller,
// PayDataBuilder: a time-based code from the source and the time, HMAC-SHA1 keyed by the source
// over seconds / 30, as at most 13 decimal digits (so that "11" + code fits in 15).
package com.chinaums.mpos.net;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MposLib {
    public static String computeCode(String source, long seconds) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(source.getBytes("UTF-8"), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / 30).array());
        String digits = new BigInteger(1, hash).toString();
        return digits.substring(0, Math.min(13, digits.length()));
    }
}
