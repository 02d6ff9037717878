/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry serves.
 * Written from its caller, UmengPlugin. A share is handed to the platform's app as an ACTION_SEND
 * intent when the device has that app, else it answers an error; open() has no board to pick from
 * and shares to the first platform of its display list.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = {};
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;
    private UMImage image;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (displayList.length > 0) {
            shareTo(displayList[0]);
        }
    }

    public void share() {
        if (platform != null) {
            shareTo(platform);
        }
    }

    private void shareTo(SHARE_MEDIA media) {
        listener.onStart(media);
        if (!UMShareAPI.get(activity).isInstall(activity, media)) {
            listener.onError(media, new Throwable(media + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(media.getAppPackage());
        UMImage picture = image != null ? image : web != null ? web.thumb : null;
        intent.setType(picture != null ? "image/*" : "text/plain");
        if (picture != null) {
            intent.putExtra(Intent.EXTRA_STREAM, picture.toUri());
        }
        if (web != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text != null ? text : web != null ? web.description + "\r\n" + web.url : null);
        activity.startActivity(intent);
        listener.onResult(media);
    }
}
