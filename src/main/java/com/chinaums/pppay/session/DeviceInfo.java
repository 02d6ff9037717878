/*
 * Gives callers the device's Android API level as one static lookup.
 */
package com.chinaums.pppay.session;

import android.content.Context;
import android.os.Build;

public final class DeviceInfo {
    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
