/*
 * Tracks download progress by watching for content changes. On each change notification it asks
 * DownloadManager for the row whose id is in Constant.DOWNLOAD_ID. It then posts that row's total
 * and downloaded byte counts to the handler as an ON_APK_DOWNLOAD_PROGRESSING message. The same
 * handler is passed to ContentObserver and receives the messages.
 */
package com.solvilio.cordova.hotdeploy.observer;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.solvilio.cordova.hotdeploy.utils.Constant;
import com.solvilio.cordova.hotdeploy.utils.EventMessage;

public class DownloadChangeObserver extends ContentObserver {

    private Handler mHandler;
    private Context mContext;
    private DownloadManager downloadManager;

    /**
     * Leaves mHandler and downloadManager unset, so queryDownloadStatus needs the three-argument
     * constructor.
     */
    public DownloadChangeObserver(Handler handler) {
        super(handler);
    }

    public DownloadChangeObserver(Handler handler, Context context, DownloadManager downloadManager) {
        super(handler);
        this.mHandler = handler;
        this.mContext = context;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        queryDownloadStatus();
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Relies on DownloadUtil.downloadApp having stored the enqueued id in Constant.DOWNLOAD_ID
        // before changes arrive.
        query.setFilterById(Constant.DOWNLOAD_ID);
        Cursor cursor = downloadManager.query(query);
        // If no row matches the id, no message is sent, but the cursor is still closed.
        if (cursor.moveToFirst()) {
            int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            Message message = new Message();
            message.what = EventMessage.ON_APK_DOWNLOAD_PROGRESSING;
            // Receivers read arg1 as total bytes and arg2 as bytes downloaded so far.
            message.arg1 = totalSize;
            message.arg2 = bytesDownloaded;
            mHandler.sendMessage(message);
        }
        cursor.close();
    }
}
