package com.chinaums.pppay.session;

import android.content.Context;

import com.chinaums.mpos.net.MposLib;
import com.chinaums.pppay.DisplayViewPayActivity;
import com.chinaums.pppay.model.DefaultPayInfo;
import com.chinaums.pppay.model.PosInfo;
import com.chinaums.pppay.service.CardService;
import com.chinaums.pppay.util.Common;
import com.chinaums.pppay.util.StringUtil;
import com.chinaums.pppay.util.TPOSCommand;

public final class PayDataBuilder {
    public static boolean secureMode;
    public static int securityVariant = 0;

    public static String buildPayData(PosInfo posInfo, DefaultPayInfo defaultPayInfo, Context context) {
        String payData;
        // Card mode 0 produces TLV-wrapped data, and the code is requested unpadded. Every other
        // mode builds a flat string from a code padded to 15 characters.
        if (CardService.cardMode == 0) {
            int sdkVersion = DeviceInfo.getSdkVersion(context);
            String payCode = DisplayViewPayActivity.payCode;
            // A non-empty payCode on SDK version 19 skips the dynamic code entirely, and "00" is
            // prepended to the pay code.
            if (!Common.isNullOrEmpty(payCode) && sdkVersion == 19) {
                return TPOSCommand.createTLVPayData("1", "00" + payCode, true, "", "");
            }
            // If Common.isNullOrEmpty reports any of the five required fields, the method returns
            // null instead of building TLV data.
            return (Common.isNullOrEmpty(defaultPayInfo.seed) || Common.isNullOrEmpty(posInfo.securityModuleNum) || Common.isNullOrEmpty(posInfo.posVersionNum) || Common.isNullOrEmpty(defaultPayInfo.usrsysid) || Common.isNullOrEmpty(defaultPayInfo.obfuscatedId)) ? null : TPOSCommand.createTLVPayData("1", buildDynamicCode(context, posInfo, defaultPayInfo, true), false, defaultPayInfo.usrsysid, defaultPayInfo.obfuscatedId);
        }
        int sdkVersion = DeviceInfo.getSdkVersion(context);
        String payCode = DisplayViewPayActivity.payCode;
        if (!Common.isNullOrEmpty(payCode) && sdkVersion == 19) {
            // For example, payCode "123" becomes "00123". That value is passed to
            // stringToCustomLengthWithChar with length 15 and a space fill, then prefixed with
            // "1".
            return "1" + StringUtil.stringToCustomLengthWithChar("00" + payCode, 15, 1, ' ');
        }
        if (Common.isNullOrEmpty(defaultPayInfo.seed) || Common.isNullOrEmpty(posInfo.securityModuleNum) || Common.isNullOrEmpty(posInfo.posVersionNum) || Common.isNullOrEmpty(defaultPayInfo.usrsysid) || Common.isNullOrEmpty(defaultPayInfo.obfuscatedId)) {
            return null;
        }
        // A null here means MposLib.computeCode threw an exception, and it propagates as a null
        // result.
        String code = buildDynamicCode(context, posInfo, defaultPayInfo, false);
        if (code == null) {
            return null;
        }
        if (secureMode) {
            switch (securityVariant) {
                case 0:
                case 1:
                case 2:
                    payData = "1" + code + defaultPayInfo.usrsysid + defaultPayInfo.obfuscatedId;
                    break;
                default:
                    payData = "";
                    break;
            }
        } else {
            payData = "1" + code + defaultPayInfo.usrsysid + defaultPayInfo.obfuscatedId;
        }
        return payData;
    }

    /**
     * The source string joins the seed, the amount formatted to 10 digits, the module number to
     * 16, the version to 8, usrsysid, accountNo, the device id and "FF". MposLib.computeCode
     * hashes it with the current epoch seconds. The method returns "11" plus that code, padded to
     * 15 characters unless unpadded is true.
     */
    private static String buildDynamicCode(Context context, PosInfo posInfo, DefaultPayInfo defaultPayInfo, boolean unpadded) {
        String source;
        String amount = StringUtil.stringToCustomLengthWithZero(posInfo.payAmount, 10, 0);
        String moduleNum = StringUtil.stringToCustomLengthWithZero(posInfo.securityModuleNum, 16, 0);
        String versionNum = StringUtil.stringToCustomLengthWithZero(posInfo.posVersionNum, 8, 0);
        if (secureMode) {
            switch (securityVariant) {
                case 0:
                case 1:
                case 2:
                    source = defaultPayInfo.seed + amount + moduleNum + versionNum + defaultPayInfo.usrsysid + defaultPayInfo.accountNo + Common.getDeviceId(context) + "FF";
                    break;
                default:
                    source = "";
                    break;
            }
        } else {
            source = defaultPayInfo.seed + amount + moduleNum + versionNum + defaultPayInfo.usrsysid + defaultPayInfo.accountNo + Common.getDeviceId(context) + "FF";
        }
        // The code depends on the second of the call, so two calls at different seconds can yield
        // different pay data for the same inputs.
        long seconds = System.currentTimeMillis() / 1000;
        String code;
        try {
            code = MposLib.computeCode(source, seconds);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        String result = "11" + code;
        return !unpadded ? StringUtil.stringToCustomLengthWithChar(result, 15, 1, ' ') : result;
    }
}
