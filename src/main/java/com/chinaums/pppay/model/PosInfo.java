/*
 * Plain holder of POS fields; in plain card mode a null securityModuleNum makes PayDataBuilder
 * return null.
 */
package com.chinaums.pppay.model;

public class PosInfo {
    public String payAmount;
    public String securityModuleNum;
    public String posVersionNum;
}
