/*
 * Stand-in for Umeng's share and sign-in SDK (com.umeng.socialize), which no registry serves.
 * Written from its caller, UmengPlugin. A platform counts as installed when the device's
 * PackageManager knows its app; there is no platform server, so a sign-in answers an empty profile.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    /** The last activity result handed on, as requestCode, resultCode. */
    public int[] lastActivityResult;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        if (isInstall(activity, media)) {
            listener.onComplete(media, ACTION_GET_PROFILE, new HashMap<String, String>());
        } else {
            listener.onError(media, ACTION_GET_PROFILE, new Throwable(media + " is not installed"));
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        listener.onComplete(media, ACTION_DELETE, new HashMap<String, String>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastActivityResult = new int[]{requestCode, resultCode};
    }

    public void release() {
        synchronized (UMShareAPI.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
