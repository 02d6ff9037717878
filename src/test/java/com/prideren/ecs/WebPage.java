package com.prideren.ecs;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
    /**
     * setup() runs create, start and resume, so onCreate has already loaded the launch URL.
     */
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
        // appView is protected in CordovaActivity, so it is read by reflection.
        Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // cordova.js opens the bridge with this gap_init prompt. Its answer is the secret every
        // exec must pass.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        // _cordovaNative is the interface name cordova.js calls into.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** cordova.exec(service, action, args); returns its callback id. */
    public String exec(String service, String action, String args) throws Exception {
        // The service name plus a counter keeps callback ids unique for this page.
        String callbackId = service + ++callbacks;
        // exec may answer at once; that string is kept so answers() includes it.
        String answer = bridge.exec(secret, service, action, callbackId, args);
        if (answer != null) {
            answers.append(answer);
        }
        return callbackId;
    }

    /** Every answer that has reached the page so far, in Cordova's encoding, after the main looper ran. */
    public String answers() throws Exception {
        // Idle first so answers posted to the main looper are queued before they are retrieved.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = bridge.retrieveJsMessages(secret, false);
        if (answer != null) {
            answers.append(answer);
        }
        return answers.toString();
    }

    /** The permission controller's answer to the activity's request for these permissions. */
    public void answerPermissions(String[] permissions, int... grants) {
        // Robolectric records the permission request as a started activity.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(permissions, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
        // Idle so the plugin's onRequestPermissionResult runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for an answer holding the text. */
    public String await(String text) throws Exception {
        // 200 tries of 50 ms make the ten seconds. If the text never arrives, whatever did arrive
        // is returned.
        for (int i = 0; i < 200 && !answers().contains(text); i++) {
            Thread.sleep(50);
        }
        return answers();
    }
}
