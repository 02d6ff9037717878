/*
 * Mutable static state shared across classes: the current download id and filename.
 */
package com.solvilio.cordova.hotdeploy.utils;

public class Constant {
    public static long DOWNLOAD_ID = 0;
    public static String DOWNLOAD_FILENAME = "";
}
