/*
 * Writes messages at error level with tag "[DEPLOY <tag>]", but only while the static Print flag
 * is true.
 */
package com.solvilio.cordova.hotdeploy.utils;

import android.util.Log;

public class Logger {
    public static boolean Print = true;

    public static void Log(String tag, String message) {
        if (Print) {
            Log.e("[DEPLOY " + tag + "]", message);
        }
    }
}
