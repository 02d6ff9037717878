/*
 * Message.what codes shared by handlers. APK progress carries total and downloaded bytes in arg1
 * and arg2, and zip progress carries a percentage in arg1. Other codes mark extraction stages,
 * permission success and APK completion.
 */
package com.solvilio.cordova.hotdeploy.utils;

public class EventMessage {
    public static final int ON_APK_DOWNLOAD_PROGRESSING = 0x01;
    public static final int ON_ZIP_DOWNLOAD_PROGRESSING = 0x02;
    public static final int ON_ZIP_EXTRACT_PROGRESSING = 0x03;
    public static final int ON_ZIP_EXTRACT = 0x04;
    public static final int ON_ZIP_EXTRACT_FINISH = 0x05;
    public static final int ON_REQUEST_PERMISSION_SUCCESSFUL = 0x06;
    public static final int ON_APK_DOWNLOAD_COMPLETE = 0x07;
}
