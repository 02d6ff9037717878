/*
 * Keeps one payment request's parameters in static fields, filled from an Android Bundle by
 * loadFromBundle and read through static getters. Because every field is static, the getInstance
 * object carries no state of its own. loadFromBundle must run before the getters return request
 * values, and each call overwrites every field.
 */
package com.chinaums.pppay.session;

import android.os.Bundle;

public class PaymentConfig {
    private static PaymentConfig instance;
    private static String merchantId = "";
    private static String agentMerchantId = "";
    private static String merchantUserId = "";
    private static String merOrderId = "";
    private static String mobile = "";
    private static String amount = "";
    private static String signType = "";
    private static String sign = "";
    private static String notifyUrl = "";
    private static String paymentMedium = "";
    private static String additionMode = "";
    private static String mode = "";
    /**
     * Unlike the fields above, timeOut and orderId stay null until loadFromBundle runs.
     */
    private static String timeOut;
    private static String orderId;
    public static boolean bindCard;

    private PaymentConfig() {
    }

    /**
     * Creates the instance lazily. The second check inside the class lock keeps two threads racing
     * on the first call from each creating one.
     */
    public static PaymentConfig getInstance() {
        if (instance == null) {
            synchronized (PaymentConfig.class) {
                if (instance == null) {
                    instance = new PaymentConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Keys read without a containsKey check take whatever Bundle.getString returns, which is null
     * for a missing key. The guarded optional keys fall back to "" or false instead.
     */
    public static void loadFromBundle(Bundle bundle) {
        merchantId = bundle.getString("merchantId");
        agentMerchantId = bundle.containsKey("agentMerchantId") ? bundle.getString("agentMerchantId") : "";
        merchantUserId = bundle.getString("merchantUserId");
        merOrderId = bundle.getString("merOrderId");
        mobile = bundle.getString("mobile");
        amount = bundle.getString("amount");
        mode = bundle.getString("mode");
        sign = bundle.getString("sign");
        signType = bundle.containsKey("signType") ? bundle.getString("signType") : "";
        notifyUrl = bundle.getString("notifyUrl");
        paymentMedium = bundle.containsKey("specifiedPaymentMedium") ? bundle.getString("specifiedPaymentMedium") : "";
        additionMode = bundle.containsKey("specifiedAddtionMode") ? bundle.getString("specifiedAddtionMode") : "";
        timeOut = bundle.containsKey("timeOut") ? bundle.getString("timeOut") : "";
        orderId = bundle.containsKey("orderId") ? bundle.getString("orderId") : "";
        bindCard = bundle.containsKey("mBindCard") ? bundle.getBoolean("mBindCard") : false;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static String getMobile() {
        return mobile;
    }

    public static String getMerchantUserId() {
        return merchantUserId;
    }
}
