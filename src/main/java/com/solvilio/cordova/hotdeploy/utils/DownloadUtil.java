/*
 * Helpers for the APK update flow. They read the app's versionName, check existence and size of a
 * file in external Downloads, and test whether a path parses as an APK. They also build a
 * versioned APK filename and check for an active Wi-Fi network. downloadApp enqueues a
 * DownloadManager request and records its id and filename in Constant; DownloadChangeObserver uses
 * that id, and ApkInstaller installs the saved file by name.
 */
package com.solvilio.cordova.hotdeploy.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class DownloadUtil {

    public static boolean Debug = true;

    /**
     * Returns an empty string if the package lookup throws.
     */
    public static String getVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static boolean fileExist(String apkFileName) {
        // Looks in the Downloads folder of external storage, where downloadApp saves the APK.
        String Target = android.os.Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkFileName;
        File file = new File(Target);

        return file.exists();
    }

    public static long getFileSize(String apkFileName) {
        String Target = Environment.getExternalStorageDirectory() + "/download/" + apkFileName;
        File f = new File(Target);
        // File.length gives 0 when the file does not exist.
        return f.length();
    }

    public static boolean isFileIntegrity(Context context, String apkFileName) {
        try {
            PackageManager pm = context.getPackageManager();

            // apkFileName is passed straight to the archive parser, so it must be a full path. The
            // result is true only when the package manager can parse the file; any exception gives
            // false.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFileName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The last four characters are treated as the extension; names shorter than four characters
     * throw StringIndexOutOfBoundsException.
     */
    public static String fixApkName(String url, String version) {
        // .../name.apk  ->  name<version>.apk
        String apkName = url.substring(url.lastIndexOf("/") + 1, url.length());
        // Example: url "a/b/name.apk" with version "1.2" gives "name1.2.apk".
        return apkName.substring(0, apkName.length() - 4) + version + apkName.substring(apkName.length() - 4, apkName.length());
    }

    public static void downloadApp(String urlString, DownloadManager downloadManager, String version, SharedPreferences sharedPreferences) {
        Uri uri = Uri.parse(urlString);
        String fileName = "";
        // With a null url, fileName stays empty and Constant.DOWNLOAD_FILENAME is left unchanged.
        if (urlString != null) {
            fileName = DownloadUtil.fixApkName(urlString, version);
            Constant.DOWNLOAD_FILENAME = fileName;
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Mobile or Wi-Fi networks are allowed, but roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        //        设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is looked up from the URL's extension and may be null if the extension is
        // unknown.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(urlString));
        request.setMimeType(mimeString);
        //            在通知栏中显示，默认就是显示的
        //最终显示状态
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // Saves to public Downloads under the versioned name, the place ApkInstaller.Install and
        // fileExist look.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        long downloadId = downloadManager.enqueue(request);
        // The static field is what DownloadChangeObserver queries; the SharedPreferences copy
        // under "DOWNLOAD_ID" persists beyond the in-memory value.
        Constant.DOWNLOAD_ID = downloadId;
        sharedPreferences.edit().putLong("DOWNLOAD_ID", downloadId).apply();
    }

    public static boolean isWifi(Context cxt) {
        NetworkInfo networkInfo = ((ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // False when there is no active network or the active one is not TYPE_WIFI.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

}
