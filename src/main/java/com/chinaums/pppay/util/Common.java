/*
 * Shared helpers: the selected environment as a mutable static defaulting to PRIMARY, a
 * null-or-empty check, and the device's Settings.Secure ANDROID_ID.
 */
package com.chinaums.pppay.util;

import android.content.Context;
import android.provider.Settings;

import com.chinaums.pppay.EnvConfig;

public final class Common {
    public static EnvConfig.Environment currentEnvironment = EnvConfig.Environment.PRIMARY;

    /**
     * An empty string and null are treated alike, both returning true.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
