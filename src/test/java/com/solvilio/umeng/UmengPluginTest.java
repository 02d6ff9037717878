/*
 * Exercises UmengPlugin through WebPage.exec on a device whose installed apps and granted
 * permissions each test sets up through Robolectric shadows. Shares and sign-ins succeed only once
 * the target app's package is installed. Most tests therefore check the failing answer first, then
 * install the package and check the success and the ACTION_SEND intent sent to it. A fresh WebPage
 * is built before each test, while PlatformConfig and UMShareAPI keep static state across tests.
 */
package com.solvilio.umeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.prideren.ecs.WebPage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    /**
     * Granted together by grant(); their order also fixes which entry each grant result in
     * answerPermissions applies to.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};
    private WebPage page;

    @Before
    public void start() throws Exception {
        page = new WebPage();
    }

    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Registering the package with the shadow PackageManager is what lets
            // UMShareAPI.isInstall find it through getPackageInfo.
            shadowOf(page.activity.getPackageManager()).installPackage(info);
        }
    }

    private void grant() {
        shadowOf(page.activity.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Returns the three characters before the first " id " in the answers, the status prefix. For
     * example, the answer "F09 7 ..." with id 7 gives "F09". It returns null when no answer
     * carries that id.
     */
    private String answerTo(String id) throws Exception {
        String answers = page.answers();
        int at = answers.indexOf(" " + id + " ");
        return at < 0 ? null : answers.substring(at - 3, at);
    }

    @Test
    public void initializeHandsThePlatformKeysToPlatformConfig() throws Exception {
        // The keys are set before the plugin's first exec, and the test expects them in
        // PlatformConfig's static map right after that call, with no separate init action.
        page.appView.getPreferences().set("qqAppkey", "qq-key");
        page.appView.getPreferences().set("wechatAppkey", "wx-key");
        page.appView.getPreferences().set("wechatAppSecret", "wx-secret");
        page.appView.getPreferences().set("sinaAppkey", "sina-key");
        page.exec("UmengPlugin", "checkAppInstalled", "[\"qq\"]");
        // setQQZone stores the QQ key at index 0, and setWeixin stores the id and then the secret;
        // that is the layout these checks read.
        assertEquals("qq-key", PlatformConfig.configs.get(SHARE_MEDIA.QQ)[0]);
        assertArrayEquals(new String[]{"wx-key", "wx-secret"}, PlatformConfig.configs.get(SHARE_MEDIA.WEIXIN));
        assertEquals("sina-key", PlatformConfig.configs.get(SHARE_MEDIA.SINA)[0]);
    }

    @Test
    public void shareOpensTheBoardOnItsFirstPlatform() throws Exception {
        grant();
        String id = page.exec("UmengPlugin", "share", "[\"T\", \"Text\", \"http://x/i.png\", \"http://x/page\"]");
        // With no app installed, ShareAction finds its first display platform missing and answers
        // an error before starting any intent.
        assertEquals("F09", answerTo(id));
        install("com.tencent.mm");
        id = page.exec("UmengPlugin", "share", "[\"T\", \"Text\", \"http://x/i.png\", \"http://x/page\"]");
        assertTrue(page.answers().contains("S01 " + id + " sweixin"));
        Intent sent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // This matches ShareAction's text for a web share with no separate text: the description,
        // then "\r\n", then the URL. The stream is the image's URI.
        assertEquals("Text\r\nhttp://x/page", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://x/i.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareByTypeSharesToEachPlatformAndSinaWithoutAppMessageSendsTextAndImage() throws Exception {
        grant();
        assertEquals("F09", answerTo(page.exec("UmengPlugin", "shareByType", "[\"T\", \"Text\", \"http://x/i.png\", \"http://x/page\", \"qq\", true]")));
        install("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo");
        // Each pair is the type argument and the platform name expected in the success answer; for
        // example, wxtimeline answers weixin_circle.
        String[][] types = {{"wxsession", "weixin"}, {"wxtimeline", "weixin_circle"}, {"qq", "qq"}, {"qzone", "qzone"}, {"sina", "sina"}};
        for (String[] type : types) {
            String id = page.exec("UmengPlugin", "shareByType", "[\"T\", \"Text\", \"http://x/i.png\", \"http://x/page\", \"" + type[0] + "\", true]");
            assertTrue(type[0], page.answers().contains(id + " s" + type[1]));
            // getNextStartedActivity removes the intent it returns, so each iteration reads the
            // intent its own share started.
            assertEquals("Text\r\nhttp://x/page", shadowOf(page.activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        }
        page.exec("UmengPlugin", "shareByType", "[\"T\", \"Text\", \"http://x/i.png\", \"http://x/page\", \"sina\", false]");
        Intent sent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("T\r\nText\r\nhttp://x/page", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://x/i.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareImageByTypeShowsTheLoadingDialogUntilTheAnswer() throws Exception {
        grant();
        String id = page.exec("UmengPlugin", "shareImageByType", "[\"/sdcard/i.png\", \"qq\"]");
        assertEquals("F09", answerTo(id));
        // ShareAction returns on a missing app before startActivity, so no intent is queued.
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareLoaing);
        assertTrue(ShadowDialog.getLatestDialog().getWindow().isFloating());
        // The loading dialog was created for the share but is no longer showing once the error
        // answer has come.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        install("com.tencent.mobileqq");
        id = page.exec("UmengPlugin", "shareImageByType", "[\"/sdcard/i.png\", \"qq\"]");
        assertTrue(page.answers().contains("S01 " + id + " sqq"));
        assertEquals("com.tencent.mobileqq", shadowOf(page.activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void shareWithoutPermissionsAsksCordovaThenDenialAnswersItsNameAndGrantShares() throws Exception {
        install("com.tencent.mobileqq");
        String id = page.exec("UmengPlugin", "shareByType", "[\"T\", \"Text\", \"i.png\", \"http://x\", \"qq\", true]");
        // The grant results follow PERMISSIONS in order, with -1 as
        // PackageManager.PERMISSION_DENIED and 0 as PERMISSION_GRANTED. Only the location
        // permission is refused, and the answer text names that one in user-facing words.
        page.answerPermissions(PERMISSIONS, 0, -1, 0);
        assertTrue(page.answers().contains("F03 " + id + " s通过网络或卫星对您的手机定位"));
        // A denial ends the call without sharing, so no intent is started although QQ is
        // installed.
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        id = page.exec("UmengPlugin", "shareByType", "[\"T\", \"Text\", \"i.png\", \"http://x\", \"qq\", true]");
        page.answerPermissions(PERMISSIONS, 0, 0, 0);
        assertTrue(page.answers().contains("S01 " + id + " sqq"));
        assertEquals("com.tencent.mobileqq", shadowOf(page.activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void loginLogoutAndCheckAppInstalledAnswerFromTheDevice() throws Exception {
        // The message comes from the Throwable that UMShareAPI builds, the platform name plus " is
        // not installed", and is answered with status "-1".
        assertEquals("F09", answerTo(page.exec("UmengPlugin", "login", "[\"qq\"]")));
        assertTrue(page.answers().contains("\"msg\":\"QQ is not installed\""));
        assertTrue(page.answers().contains("\"status\":\"-1\""));
        String id = page.exec("UmengPlugin", "checkAppInstalled", "[\"wechat\"]");
        assertTrue(page.answers().contains(id + " s0"));
        install("com.tencent.mobileqq", "com.tencent.mm");
        id = page.exec("UmengPlugin", "login", "[\"qq\"]");
        // getPlatformInfo completes with an empty map, so a successful sign-in answers {}.
        assertTrue(page.answers().contains("S01 " + id + " {}"));
        id = page.exec("UmengPlugin", "checkAppInstalled", "[\"wechat\"]");
        assertTrue(page.answers().contains(id + " s1"));
        id = page.exec("UmengPlugin", "logout", "[\"sina\"]");
        // deleteOauth completes without checking for the app, so logout from sina succeeds
        // although no sina app is installed here.
        assertTrue(page.answers().contains("S01 " + id + " {\"status\":\"0\"}"));
        // An unknown platform for login, and sina for checkAppInstalled, are expected to fail with
        // a prefix other than the not-installed F09.
        assertEquals("F07", answerTo(page.exec("UmengPlugin", "login", "[\"facebook\"]")));
        assertEquals("F07", answerTo(page.exec("UmengPlugin", "checkAppInstalled", "[\"sina\"]")));
    }

    @Test
    public void activityResultAndDestroyReachUMShareAPI() throws Exception {
        // This exec comes first so that the plugin has handled a call on this page before the
        // activity result is delivered; -1 is Activity.RESULT_OK.
        page.exec("UmengPlugin", "checkAppInstalled", "[\"qq\"]");
        UMShareAPI api = UMShareAPI.get(page.activity);
        shadowOf(page.activity).callOnActivityResult(10103, -1, new Intent());
        assertArrayEquals(new int[]{10103, -1}, api.lastActivityResult);
        page.controller.destroy();
        // UMShareAPI.release clears the singleton only when it is the current instance, so a new
        // instance after destroy shows that the plugin released it.
        assertNotSame(api, UMShareAPI.get(page.activity));
    }
}
