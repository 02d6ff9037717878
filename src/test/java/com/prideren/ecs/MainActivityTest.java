/*
 * Starts MainActivity through WebPage, then checks that the bundled start page was loaded and that
 * Cordova's plugin manager maps umspay, UmengPlugin and hotdeploy to their classes as config.xml
 * declares.
 */
package com.prideren.ecs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsCordovaWithThePluginsOfConfigXml() throws Exception {
        WebPage page = new WebPage();
        // The launch URL points into the app's packaged assets.
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.webView).getLastLoadedUrl());
        PluginManager plugins = page.appView.getPluginManager();
        assertEquals(com.solvilio.cordova.umspay.umspay.class, plugins.getPlugin("umspay").getClass());
        assertEquals(com.solvilio.umeng.UmengPlugin.class, plugins.getPlugin("UmengPlugin").getClass());
        assertEquals(com.solvilio.cordova.hotdeploy.hotdeploy.class, plugins.getPlugin("hotdeploy").getClass());
    }
}
