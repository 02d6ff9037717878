/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry serves.
 * Written from its caller, UmengPlugin: an image given by its path or URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage {
    private final String image;

    public UMImage(Context context, String image) {
        this.image = image;
    }

    public Uri toUri() {
        return image.startsWith("/") ? Uri.fromFile(new java.io.File(image)) : Uri.parse(image);
    }
}
