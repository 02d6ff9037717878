package com.solvilio.cordova.hotdeploy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {
    private static final String MYME_TYPE_APK = "application/vnd.android.package-archive";

    public static void Install(String filename, Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // The file name is appended to the public Downloads directory, the same place
        // DownloadUtil.downloadApp saves the APK.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + filename;
        Logger.Log("INSTALL", path);
        Intent install = new Intent(Intent.ACTION_VIEW);
        File app = new File(path);
        if (!app.exists()) {
            Logger.Log("INSTALL", "APK FILE NOTE EXISTS!");
            return;
        }
        if (currentapiVersion <= 23) { //安卓7.0之前面的版本
            install.setDataAndType(Uri.fromFile(app), MYME_TYPE_APK);
            install.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
        } else {
            install.setDataAndType(getUri(path, context), MYME_TYPE_APK);
            // setFlags replaces any existing flags, so it must come before the addFlags grants.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(install);
    }

    /**
     * The authority is the package name plus ".fileprovider". FileProvider.getUriForFile throws
     * IllegalArgumentException unless a provider with that authority is declared and covers this
     * path.
     */
    private static Uri getUri(String path, Context context) {
        File file = new File(path);
        Uri fileUri = FileProvider.getUriForFile(context
                , context.getPackageName() + ".fileprovider"
                , file);
        return fileUri;
    }
}
