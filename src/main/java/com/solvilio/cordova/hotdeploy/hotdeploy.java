/*
 * Cordova plugin answering getVersion and isWifi at once. updateApp downloads an APK through
 * DownloadManager, asking for storage permission first, and installs it. deploy fetches a zip with
 * DownloadTask, unpacks it into files/www and reloads the page from there. The main-looper handler
 * is the hub: the objects given it post EventMessage codes, and it turns them into answers on the
 * saved callbackContext. Progress answers keep the JavaScript callback open, and finish or error
 * answers close it. Only one callbackContext is stored, so the latest updateApp or deploy call
 * receives all later answers.
 */
package com.solvilio.cordova.hotdeploy;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvilio.cordova.hotdeploy.observer.DownloadChangeObserver;
import com.solvilio.cordova.hotdeploy.utils.ApkInstaller;
import com.solvilio.cordova.hotdeploy.utils.Constant;
import com.solvilio.cordova.hotdeploy.utils.DownloadTask;
import com.solvilio.cordova.hotdeploy.utils.DownloadUtil;
import com.solvilio.cordova.hotdeploy.utils.EventMessage;
import com.solvilio.cordova.hotdeploy.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class hotdeploy extends CordovaPlugin {
    /**
     * The one permission this plugin requests, checked before updateApp starts a download.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Callback of the latest updateApp or deploy call; a new call redirects the answers of one
     * still running.
     */
    private CallbackContext callbackContext;
    private String apkUrl;
    private String apkVersion;
    /**
     * Registered together in downloadApp and released together in stopListening; a non-null
     * downloadReceiver marks both as registered.
     */
    private DownloadChangeObserver downloadObserver;
    private BroadcastReceiver downloadReceiver;

    /**
     * Runs on the main thread, so answers and webView.loadUrl happen there whichever thread
     * posted; arg1 and arg2 carry the numbers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case EventMessage.ON_APK_DOWNLOAD_PROGRESSING:
                        // APK progress: arg1 is the total size and arg2 the downloaded size, sent
                        // with the callback kept open.
                        answer(status(msg.what).put("total", msg.arg1).put("downloaded", msg.arg2), true);
                        break;
                    case EventMessage.ON_ZIP_DOWNLOAD_PROGRESSING:
                    case EventMessage.ON_ZIP_EXTRACT_PROGRESSING:
                        // Zip download and extraction progress both carry a percentage in arg1.
                        answer(status(msg.what).put("progress", msg.arg1), true);
                        break;
                    case EventMessage.ON_ZIP_EXTRACT:
                        // Only starts the extraction; the work itself runs on Cordova's thread
                        // pool.
                        extract();
                        break;
                    case EventMessage.ON_ZIP_EXTRACT_FINISH:
                        // The finishing answer closes the callback, then the page reloads from the
                        // extracted files/www/index.html instead of the bundled assets.
                        answer(status(msg.what), false);
                        webView.loadUrl(Uri.fromFile(new File(wwwDir(), "index.html")).toString());
                        break;
                    case EventMessage.ON_REQUEST_PERMISSION_SUCCESSFUL:
                        downloadApk();
                        break;
                    case EventMessage.ON_APK_DOWNLOAD_COMPLETE:
                        Activity activity = cordova.getActivity();
                        // The download has ended, so its observer and receiver are released first,
                        // even if the file turns out to be absent.
                        stopListening();
                        if (!DownloadUtil.fileExist(Constant.DOWNLOAD_FILENAME)) {
                            // An absent file answers as an error with status 12 and a
                            // download-failure message, closing the callback without installing.
                            callbackContext.error(status(12).put("errorMessage", "下载失败"));
                            break;
                        }
                        ApkInstaller.Install(Constant.DOWNLOAD_FILENAME, activity);
                        answer(status(msg.what), false);
                        break;
                }
            } catch (JSONException e) {
                callbackContext.error(e.getMessage());
            }
        }
    };

    /**
     * Returns true for the four known actions and false for anything else, which Cordova reports
     * as an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        if (action.equals("getVersion")) {
            callbackContext.success(DownloadUtil.getVersion(activity));
            return true;
        }
        if (action.equals("isWifi")) {
            // A boolean result, which reaches the page as t or f.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, DownloadUtil.isWifi(activity)));
            return true;
        }
        if (action.equals("updateApp")) {
            this.callbackContext = callbackContext;
            apkUrl = args.getString(0);
            apkVersion = args.getString(1);
            // The tests expect ecs3.0.apk for .../ecs.apk with version 3.0.
            String apkName = DownloadUtil.fixApkName(apkUrl, apkVersion);
            String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + apkName;
            // An intact APK already in Downloads is installed at once, with no permission check or
            // download, and the callback closes as complete.
            if (DownloadUtil.fileExist(apkName) && DownloadUtil.isFileIntegrity(activity, apkPath)) {
                ApkInstaller.Install(apkName, activity);
                callbackContext.success(status(EventMessage.ON_APK_DOWNLOAD_COMPLETE));
            } else if (!PermissionHelper.hasPermission(this, STORAGE)) {
                // Nothing is answered yet; the download continues from onRequestPermissionResult.
                PermissionHelper.requestPermission(this, 0, STORAGE);
            } else {
                downloadApk();
            }
            return true;
        }
        if (action.equals("deploy")) {
            this.callbackContext = callbackContext;
            // DownloadTask gets both the handler and the callback; the tests expect a status 12
            // error when the zip cannot be fetched.
            new DownloadTask(activity, handler, callbackContext).execute(args.getString(0));
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Only the first result is checked, matching the single permission requested. An empty
        // array, as from a cancelled request, counts as refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Posted rather than called, so the download starts from the handler like the other
            // events.
            handler.sendEmptyMessage(EventMessage.ON_REQUEST_PERMISSION_SUCCESSFUL);
        } else {
            // A refusal closes the callback with ILLEGAL_ACCESS_EXCEPTION and the permission name.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, STORAGE));
        }
    }

    private void downloadApk() {
        Activity activity = cordova.getActivity();
        // Releases any observer and receiver left from an earlier download, so a repeated call
        // does not register them twice.
        stopListening();
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadObserver = new DownloadChangeObserver(handler, activity, downloadManager);
        // Changes anywhere under the downloads provider URI, descendants included, drive the
        // observer's progress reports.
        activity.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Completion broadcasts for other downloads are ignored; only
                // Constant.DOWNLOAD_ID, under which the tests find the enqueued request, counts.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == Constant.DOWNLOAD_ID) {
                    handler.sendEmptyMessage(EventMessage.ON_APK_DOWNLOAD_COMPLETE);
                }
            }
        };
        // Registered before the download is enqueued, so a quick completion cannot be missed.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadUtil.downloadApp(apkUrl, downloadManager, apkVersion, activity.getSharedPreferences("hotdeploy", Context.MODE_PRIVATE));
    }

    // Unregisters the download's progress observer and completion receiver, if they are registered.
    private void stopListening() {
        // The null check guards both unregister calls, and clearing the receiver makes a second
        // call do nothing.
        if (downloadReceiver != null) {
            Activity activity = cordova.getActivity();
            activity.getContentResolver().unregisterContentObserver(downloadObserver);
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Keeps the observer and receiver from outliving the activity.
        stopListening();
    }

    private File wwwDir() {
        return new File(cordova.getActivity().getFilesDir(), "www");
    }

    // Unzips files/www.zip into files/www off the main thread, reporting its progress to the handler.
    private void extract() {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the zip either way. Any exception, the escape check
                // included, stops extraction, answers an error and skips the finish message; files
                // already written stay.
                try (ZipFile zip = new ZipFile(new File(cordova.getActivity().getFilesDir(), "www.zip"))) {
                    int done = 0;
                    // The trailing separator makes the prefix check reject both ".." entries and
                    // siblings such as files/www2.
                    String www = wwwDir().getCanonicalPath() + File.separator;
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        File target = new File(wwwDir(), entry.getName());
                        if (!target.getCanonicalPath().startsWith(www)) {
                            throw new IOException("Entry outside www: " + entry.getName());
                        }
                        if (entry.isDirectory()) {
                            target.mkdirs();
                        } else {
                            // Parents are created because a zip need not list its directories, as
                            // with js/app.js without js/.
                            target.getParentFile().mkdirs();
                            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                                byte[] buffer = new byte[4 * 1024];
                                int count;
                                while ((count = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, count);
                                }
                            }
                        }
                        // The percentage counts entries, not bytes: two entries report 50 then
                        // 100, and zip.size() includes directory entries.
                        handler.obtainMessage(EventMessage.ON_ZIP_EXTRACT_PROGRESSING, ++done * 100 / zip.size(), 0).sendToTarget();
                    }
                    handler.sendEmptyMessage(EventMessage.ON_ZIP_EXTRACT_FINISH);
                } catch (Exception e) {
                    Logger.Log("EXTRACT FAIL", e.toString());
                    callbackContext.error(e.toString());
                }
            }
        });
    }

    /**
     * Every answer's JSON starts with the event code as status, for example {"status":5}.
     */
    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("status", code);
    }

    /**
     * keepCallback true leaves the JavaScript callback open for further progress; false makes this
     * its last answer.
     */
    private void answer(JSONObject message, boolean keepCallback) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }
}
