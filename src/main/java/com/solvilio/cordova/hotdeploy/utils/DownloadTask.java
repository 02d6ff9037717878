package com.solvilio.cordova.hotdeploy.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private Handler mHandler;
    private CallbackContext callbackContext;

    public DownloadTask(Context context, Handler handler, CallbackContext callbackContext) {
        this.mContext = context;
        mHandler = handler;
        this.callbackContext = callbackContext;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used; calling with no arguments throws here, and the
            // catch block reports that as a download failure.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.Log("DOWNLOAD FAIL", connection.getRequestMethod() + " " + connection.getResponseMessage());
                throw new IOException("Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            float fileLength = connection.getContentLength();
            Logger.Log("DOWNLOAD", "File size: " + fileLength);
            // download the file
            input = connection.getInputStream();
            output = mContext.openFileOutput("www.zip", Context.MODE_PRIVATE);
            byte[] buffer = new byte[4 * 1024];
            float total = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                total += count;
                output.write(buffer, 0, count);
                // With an unknown length (-1) or zero, no progress messages are sent, but
                // ON_ZIP_EXTRACT still follows a complete read.
                if (fileLength > 0) {
                    // only if total length is known
                    int progress = (int) (total / fileLength * 100.0f);
                    Logger.Log("DOWNLOAD", "Progress: " + progress + "%");
                    Message message = new Message();
                    message.what = EventMessage.ON_ZIP_DOWNLOAD_PROGRESSING;
                    message.arg1 = progress;
                    mHandler.sendMessage(message);
                }
            }
            // Reached only when the read loop ends normally, so a failure never triggers
            // extraction.
            mHandler.sendEmptyMessage(EventMessage.ON_ZIP_EXTRACT);
        } catch (Exception e) {
            try {
                // The callback receives an object with numeric "status" 12 and an "errorMessage"
                // string.
                JSONObject error = new JSONObject();
                error.put("status", 12);
                error.put("errorMessage", "下载失败");
                callbackContext.error(error);
            } catch (JSONException ex) {
            }
            // This string becomes the task result; the success path returns null.
            return e.toString();
        } finally {
            // Runs on success and failure alike: output is closed before input, close errors are
            // ignored, and the connection is disconnected last.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
}
