package com.prideren.ecs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The app's web page as cordova.js is to it: MainActivity started, the bridge opened, cordova.exec and its answers. */
public final class WebPage {
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final WebView webView;
    public final CordovaWebView appView;
    private final ExposedJsApi bridge;
    private final int secret;
    private final StringBuilder answers = new StringBuilder();
    private int callbacks = 0;

    public WebPage() throws Exception {
        webView = activity.findViewById(100);
        Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** cordova.exec(service, action, args); returns its callback id. */
    public String exec(String service, String action, String args) throws Exception {
        String callbackId = service + ++callbacks;
        String answer = bridge.exec(secret, service, action, callbackId, args);
        if (answer != null) {
            answers.append(answer);
        }
        return callbackId;
    }

    /** Every answer that has reached the page so far, in Cordova's encoding, after the main looper ran. */
    public String answers() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String answer = bridge.retrieveJsMessages(secret, false);
        if (answer != null) {
            answers.append(answer);
        }
        return answers.toString();
    }

    /** Waits up to ten seconds for an answer holding the text. */
    public String await(String text) throws Exception {
        for (int i = 0; i < 200 && !answers().contains(text); i++) {
            Thread.sleep(50);
        }
        return answers();
    }
}
