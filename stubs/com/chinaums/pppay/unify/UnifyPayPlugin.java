/*
 * Stand-in for ChinaUMS's unified pay SDK (com.chinaums.pppay.unify), which no registry serves.
 * Written from its caller, umspay. There is no payment app here: a request is answered unpaid,
 * after sendPayRequest has returned, on the main looper, as the real payment app's answer would come.
 * Only a test's own call to answerPaid(true) makes it answer "0000".
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifyPayPlugin {
    public static final String CODE_PAID = "0000";
    public static final String CODE_UNPAID = "1000";

    private static UnifyPayPlugin instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnifyPayListener listener;
    private boolean paid = false;
    private UnifyPayRequest lastRequest;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether the next requests are answered as paid. */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    public UnifyPayRequest getLastRequest() {
        return lastRequest;
    }

    public void sendPayRequest(final UnifyPayRequest request) {
        lastRequest = request;
        final String code = paid ? CODE_PAID : CODE_UNPAID;
        final String info = resultInfo(code, (paid ? "paid" : "not paid: no payment app") + " on channel " + request.payChannel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(code, info);
                }
            }
        });
    }

    private static String resultInfo(String code, String message) {
        try {
            return new JSONObject().put("resultCode", code).put("resultMsg", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
