package com.chinaums.pppay.util;

public final class TPOSCommand {
    // Tag (2 digits), length (2 decimal digits), value: 01 type, 02 code, 03 usrsysid, 04 obfuscatedId; null without a code
    public static String createTLVPayData(String type, String code, boolean payCodeOnly, String usrsysid, String obfuscatedId) {
        if (code == null) {
            return null;
        }
        String data = tlv("01", type) + tlv("02", code);
        if (!payCodeOnly) {
            data = data + tlv("03", usrsysid) + tlv("04", obfuscatedId);
        }
        return data;
    }

    private static String tlv(String tag, String value) {
        // Example: tlv("02", "123") gives "0203123".
        return tag + StringUtil.stringToCustomLengthWithZero(String.valueOf(value.length()), 2, 0) + value;
    }
}
