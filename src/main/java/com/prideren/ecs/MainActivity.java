/*
 * Cordova host activity: it starts Cordova, then loads the configured launch URL into the web
 * view.
 */
package com.prideren.ecs;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
