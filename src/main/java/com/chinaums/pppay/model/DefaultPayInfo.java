package com.chinaums.pppay.model;

/**
 * Plain holder; fields start null and callers set them directly.
 */
public class DefaultPayInfo {
    public String seed;
    public String usrsysid;
    public String obfuscatedId;
    public String accountNo;
}
