/*
 * Stand-in for ChinaUMS's unified pay SDK (com.chinaums.pppay.unify), which no registry serves.
 * Written from its caller, umspay: the listener that receives the payment app's answer.
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
