/*
 * Stand-in for ChinaUMS's unified pay SDK (com.chinaums.pppay.unify), which no registry serves.
 * Written from its caller, umspay: a pay request, its channel ("01", "02", "03") and its data.
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
