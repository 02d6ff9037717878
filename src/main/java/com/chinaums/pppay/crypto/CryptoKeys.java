/*
 * Holds key material fixed once at class load. Two byte arrays are chosen by whether
 * Common.currentEnvironment equals the PRIMARY environment: one is Base64-decoded and one is
 * hex-decoded. An exponent array and a charset name are then set in the static initializer.
 */
package com.chinaums.pppay.crypto;

import com.chinaums.pppay.EnvConfig;
import com.chinaums.pppay.util.ByteUtil;
import com.chinaums.pppay.util.Common;

public final class CryptoKeys {
    public static String charsetName;
    public static byte[] exponentBytes;
    /**
     * Static field initializers run in textual order before the static block, so both
     * environment-dependent arrays are fixed on first class load. A later change to
     * Common.currentEnvironment does not refresh them.
     */
    public static byte[] encryptedKeyBlob = Base64Coder.decode(Common.currentEnvironment.equals(EnvConfig.Environment.PRIMARY) ? "xEnhGUsoTZBpTWr1EDFuV3vlVBcruXRIL66RJOcXxc3+nI1MV36bxw+029L6U3yZsqm9e84fCPDHly7XXFPx2j5wADK2DUlw7tVRDMJPI2499C6cPa4ROWFWcfJ+CbfbMfmYGvwdvHsTqZM3rl4slJpl7dSZjhxDWCIWYeGepY0=" : "1dVuVyISaR9TGd8y+0ZuCsCLn+sBtPf7moGur+sjIOFd8X/6j94alt7fRQHrN5Dsuqk76P8dhCohaeq3TJD1AssphAE6/wJo6EzAwBX6osjgCWFffNEYczA8mpIMR5TMeYXTEYUlFCRazL/oXuceWK71Ks0mXEGZT2MjHjYNP4k=");
    public static byte[] modulusBytes = ByteUtil.hexString2ByteArray(Common.currentEnvironment.equals(EnvConfig.Environment.PRIMARY) ? "9e1f3460bee3886ec3aaf6ad8530a2a442214dea2211ffe069a9fb6822700abd64be681d0a5aaead41812ce9478b7e1bebdce0f7ded1d9ff46b3bddbda179749d175071c0829fb79959b75b008c83dff86fedad40ebe59c90c358dc5081ac63a1a5b4629bcfc8bb5ef945342a15bdef9a49fe82e53c25df77834baef97f5a89d" : "e772a7ba31dc574f7adb3a0b8a05bc7780146fed534b72e2c921ab5e11791608d44212f323a3c233f8721cf8546ade8c4dc8162b79005489ee821b4d3875eb048f762359c077094cc013e1f85fb45068500d1e4b31a060eed42aede6f2872f3f4110adc443be174410618bf4b75e5122ea7e17ed3c1dd5929d3ae84c1c1c1295");

    static {
        // This assignment runs after the field initializers above. It uses the same Base64Coder as
        // the key blob.
        exponentBytes = Base64Coder.decode("AQAB=");
        charsetName = "UTF-8";
    }
}
