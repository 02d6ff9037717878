/*
 * Empty subclass of the support FileProvider; it inherits all behavior unchanged.
 */
package com.solvilio.cordova.hotdeploy;

import android.support.v4.content.FileProvider;

public class deployFileProvider extends FileProvider {
}
