/*
 * Drives the hotdeploy plugin through WebPage as the page's JavaScript would, using shadows for
 * connectivity, DownloadManager and permissions and a local HTTP server for zips. Answers use
 * Cordova's bridge encoding: S or F, keepCallback as 1 or 0, then the PluginResult status (1 OK, 3
 * illegal access, 9 error). The callback id and payload follow, where strings start with s and
 * booleans are t or f. Plugin codes sit in the JSON status field: 5 after extraction, 7 when the
 * APK completes, 12 when a download fails.
 */
package com.solvilio.cordova.hotdeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.prideren.ecs.WebPage;
import com.solvilio.cordova.hotdeploy.utils.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotdeployTest {
    /**
     * The same permission the plugin requests, as answerPermissions expects it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * MIME type the install intent must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private WebPage page;

    @Before
    public void start() throws Exception {
        // A new page for each test gives a new activity and plugin, so no callback or receiver
        // carries over.
        page = new WebPage();
        // As on a device: the public directories stand in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    @Test
    public void getVersionAndIsWifiAnswerFromTheDevice() throws Exception {
        String id = page.exec("hotdeploy", "getVersion", "[]");
        // getVersion answers a string, hence the s prefix before the test app's version.
        assertTrue(page.answers().contains(id + " s1.0.0"));
        ConnectivityManager connectivity = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi as the active network must answer t; mobile below must answer f.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        id = page.exec("hotdeploy", "isWifi", "[]");
        assertTrue(page.answers().contains(id + " t"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        id = page.exec("hotdeploy", "isWifi", "[]");
        assertTrue(page.answers().contains(id + " f"));
    }

    @Test
    public void deployDownloadsTheZipExtractsItIntoWwwAndLoadsItsIndex() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Two entries with no directory entry, so extraction reports 50 then 100 and must create
        // js/ from the file's path.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>new</html>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("var app = 2;".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/www.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                zip.writeTo(body);
            }
        });
        server.start();
        try {
            String id = page.exec("hotdeploy", "deploy", "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/www.zip\"]");
            // Waits for extraction to finish and the callback to close with status 5.
            String answers = page.await("S01 " + id + " {\"status\":5}");
            assertTrue(answers, answers.contains("S11 " + id + " {\"status\":2,\"progress\":100}"));
            // 50 is what extraction reports after the first of the two entries, sent with the
            // callback kept open.
            assertTrue(answers, answers.contains("S11 " + id + " {\"status\":3,\"progress\":50}"));
            assertTrue(answers, answers.contains("S01 " + id + " {\"status\":5}"));
            // A path under no context gets a 404 from HttpServer, which must end as a status 12
            // error.
            id = page.exec("hotdeploy", "deploy", "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip\"]");
            assertTrue(page.await("F09 " + id).contains("F09 " + id + " {\"status\":12"));
        } finally {
            server.stop(0);
        }
        // The files extracted by the first deploy remain, and the web view must have reloaded from
        // them.
        File www = new File(page.activity.getFilesDir(), "www");
        assertEquals("var app = 2;", new String(Files.readAllBytes(new File(www, "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertEquals(Uri.fromFile(new File(www, "index.html")).toString(), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void deployFromWhereNothingListensAnswersStatus12() throws Exception {
        // Nothing listens on port 1, so the connection fails and the plugin must answer status 12.
        String id = page.exec("hotdeploy", "deploy", "[\"http://127.0.0.1:1/www.zip\"]");
        assertTrue(page.await("F09 " + id).contains("F09 " + id + " {\"status\":12"));
    }

    @Test
    public void updateAppAsksForStorageThenDownloadsReportsProgressAndInstalls() throws Exception {
        String id = page.exec("hotdeploy", "updateApp", "[\"http://apps.example/ecs.apk\", \"2.0\"]");
        // Grant result 0 is PERMISSION_GRANTED, which lets the plugin enqueue the download.
        page.answerPermissions(STORAGE, 0);
        DownloadManager downloads = (DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // The request is looked up under Constant.DOWNLOAD_ID, the same id the plugin's receiver
        // waits for.
        DownloadManager.Request request = shadowDownloads.getRequest(Constant.DOWNLOAD_ID);
        assertEquals(Uri.parse("http://apps.example/ecs.apk"), shadowOf(request).getUri());
        assertEquals("ecs2.0.apk", shadowOf(request).getTitle());

        // Robolectric's download cursor answers getInt for the status column only: the sizes come back as 0.
        page.activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        // APK progress arrives as status 1 with the callback kept open.
        assertTrue(page.answers().contains("S11 " + id + " {\"status\":1,\"total\":0,\"downloaded\":0}"));

        // Standing in for DownloadManager: the APK is written where the request names.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        // Copies an existing archive as the APK; later only its length is compared.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        // The completion broadcast with the matching id makes the plugin install and close the
        // callback with status 7.
        page.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Constant.DOWNLOAD_ID));
        assertTrue(page.answers().contains("S01 " + id + " {\"status\":7}"));
        assertInstallStarted(apk);

        // A repeat for the same version finds the intact APK and installs again without enqueuing,
        // so only one request exists.
        page.exec("hotdeploy", "updateApp", "[\"http://apps.example/ecs.apk\", \"2.0\"]");
        assertInstallStarted(apk);
        assertEquals(1, shadowDownloads.getRequestCount());
    }

    /**
     * Expects an ACTION_VIEW of the APK type through the app's FileProvider URI, which must serve
     * every byte of the file.
     */
    private void assertInstallStarted(File apk) throws Exception {
        Intent install = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        assertEquals("content://com.prideren.ecs.fileprovider" + apk.getAbsolutePath(), install.getData().toString());
        try (InputStream served = page.activity.getContentResolver().openInputStream(install.getData())) {
            assertEquals(apk.length(), served.readAllBytes().length);
        }
    }

    @Test
    public void updateAppInstallsAnApkAlreadyDownloadedAndARefusedPermissionOrAFailedDownloadStartsNothing() throws Exception {
        // An intact APK already in Downloads must be installed without any permission request.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ecs3.0.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        page.exec("hotdeploy", "updateApp", "[\"http://apps.example/ecs.apk\", \"3.0\"]");
        assertInstallStarted(apk);

        String id = page.exec("hotdeploy", "updateApp", "[\"http://apps.example/ecs.apk\", \"4.0\"]");
        // -1 is PERMISSION_DENIED: the plugin answers F03 and neither downloads nor installs.
        page.answerPermissions(STORAGE, -1);
        assertTrue(page.answers().contains("F03 " + id));
        assertEquals(0, shadowOf((DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(null, shadowOf(page.activity).getNextStartedActivity());

        // With the permission already granted, the download is enqueued directly, but no file is
        // ever written.
        shadowOf(page.activity.getApplication()).grantPermissions(STORAGE);
        id = page.exec("hotdeploy", "updateApp", "[\"http://apps.example/ecs.apk\", \"5.0\"]");
        // Completion without a file must close the callback with status 12 and start no install.
        page.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Constant.DOWNLOAD_ID));
        assertTrue(page.answers().contains("F09 " + id + " {\"status\":12"));
        assertEquals(null, shadowOf(page.activity).getNextStartedActivity());
    }
}
