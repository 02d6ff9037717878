/*
 * Connects a Cordova JavaScript call to the UnifyPay SDK: initialize registers one result listener
 * on the SDK singleton, and execute answers "ping" at once or sends a "pay" call as a
 * UnifyPayRequest. The pay call's callback is stored in a field, and the listener answers it
 * later, when the SDK reports a result, with a JSON object holding code, message and raw keys.
 */
package com.solvilio.cordova.umspay;

import android.content.Context;
import android.util.Log;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class umspay extends CordovaPlugin {
    private String LOG_TAG = "umspay";
    /**
     * Set by each pay call and read by the listener; a second pay call made before the first
     * result arrives replaces it, so only the newer call is answered.
     */
    private CallbackContext callbackContext = null;
    
    private Context mContext = null;
    private UnifyPayPlugin payPlugin = null;
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        
        mContext = cordova.getActivity();
        
        payPlugin = UnifyPayPlugin.getInstance(mContext);
        payPlugin.setListener(new UnifyPayListener() {
                @Override
                public void onResult(String resultCode, String rawJson) {
                    Log.i(LOG_TAG, String.format("支付结果: %s %s", resultCode, rawJson));
                    
                    JSONObject payResultJson = new JSONObject();
                    try {
                        payResultJson.put("code", resultCode);
                        // code赋值成功后，再尝试赋值message，可能会失败
                        try {
                            // Any JSONException here, such as rawJson not parsing as an object or
                            // lacking resultMsg, drops only the message key; code and raw are
                            // still filled.
                            payResultJson.put("message", new JSONObject(rawJson).get("resultMsg"));
                        } catch (JSONException e) {
                            Log.i(LOG_TAG, "读取rawJson resultMsg失败");
                        }
                        payResultJson.put("raw", rawJson);
                    } catch (JSONException e) {
                        Log.i(LOG_TAG, "构造payResultJson失败");
                        
                        callbackContext.error("构造payResultJson失败");
                    }
                    
                    // Only code "0000" goes to the success callback; any other code sends the same
                    // object to the error callback.
                    if (resultCode.equals("0000")) {
                        callbackContext.success(payResultJson);
                    }
                    else {
                        callbackContext.error(payResultJson);
                    }
                }
            });
    }
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

    	try{
	        if (action.equals("ping")) {
	            Log.i(LOG_TAG, "ping!");
	            
	            callbackContext.success();
	            
	            return true;
	        }
	
	        if (action.equals("pay")) {
		        // A missing or null first argument falls back to channel "02", and a missing
		        // second argument to an empty payData string.
		        String payChannel = args.isNull(0) ? "02" : args.getString(0);	//默认 02
		        String payData = args.isNull(1) ? "" : args.getString(1);
		        Log.i(LOG_TAG, String.format("请求支付: %s %s", payChannel, payData));
		            
		        UnifyPayRequest payRequest = new UnifyPayRequest();
		        // Only "01", "02" and "03" are copied; any other string leaves payChannel at
		        // whatever UnifyPayRequest sets by default.
		        if ("01".equals(payChannel)) {
		            payRequest.payChannel = "01";
		        }
		        else if ("02".equals(payChannel)) {
		            payRequest.payChannel = "02";
		        }
		        else if ("03".equals(payChannel)) {
		            payRequest.payChannel = "03";
		        }
		        payRequest.payData = payData;
		        payPlugin.sendPayRequest(payRequest);
		            
		        // 将 callbackContext 放入成员变量，当支付结果返回时，由监听函数调用
		        this.callbackContext = callbackContext;
	            
		            
		        return true;
	        }
    	}catch(Exception e){
	    	// Any exception in either branch, including a JSONException from getString, is
	    	// reported as "error", and execution then falls through to return false.
	    	callbackContext.error("error");
    	}
        
        return false;
    }
    
}
