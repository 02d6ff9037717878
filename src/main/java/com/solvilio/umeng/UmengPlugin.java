/*
 * Exposes social sharing, login, logout and app-install checks to JavaScript through the Umeng
 * share SDK. initialize sets each platform's keys from Cordova preferences and builds one loading
 * dialog, and execute dispatches on the action name. The three share actions build a ShareAction
 * into a field and either launch it on the UI thread or, when any of three permissions is missing,
 * request them and let onRequestPermissionResult launch it later, using shareType to choose open()
 * or share(). Login and logout run SDK auth calls on the UI thread and answer through listeners,
 * while onActivityResult hands activity results to the SDK.
 */
package com.solvilio.umeng;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.prideren.ecs.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengPlugin extends CordovaPlugin {
	String TAG = "UmengPlugin";
	private UMShareAPI mShareAPI;
	private Activity activity;
	/**
	 * Shown only by shareImageByType's onStart, and dismissed by closeDialog on every share
	 * outcome.
	 */
	private ShareLoaing myDialog;
	/**
	 * Built by the latest share action and kept so the permission callback can launch it after the
	 * grant.
	 */
	private ShareAction shareAction;
	/**
	 * Callback of the latest execute call of any action; onRequestPermissionResult reports a
	 * denial or a kept NO_RESULT on it.
	 */
	private CallbackContext mContext;

	/**
	 * Name of the latest share action; the permission callback compares it to pick open() for the
	 * panel or share() for a single platform.
	 */
	private String shareType;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		activity = cordova.getActivity();
		//初始化SDK
		mShareAPI = UMShareAPI.get(activity);
		//初始化加载框
		myDialog = new ShareLoaing(cordova.getActivity(), R.style.ProgressHUD);

		//qq 配置
		String qqAppkey = preferences.getString("qqAppkey", "");
		// Each preference defaults to an empty string when absent, and that value is passed
		// straight to PlatformConfig below.
		String qqAppSecret = preferences.getString("qqAppSecret", "");
		//微信 配置
		String wechatAppkey = preferences.getString("wechatAppkey", "");
		String wechatAppSecret = preferences.getString("wechatAppSecret", "");
		//新浪 配置
		String sinaAppkey = preferences.getString("sinaAppkey", "");
		String sinaAppSecret = preferences.getString("sinaAppSecret", "");
		//初始化友盟分享组件

		PlatformConfig.setWeixin(wechatAppkey, wechatAppSecret);
		PlatformConfig.setSinaWeibo(sinaAppkey, sinaAppSecret,"https://sns.whalecloud.com/sina2/callback");
		PlatformConfig.setQQZone(qqAppkey, qqAppSecret);

		preferences.getString("CHANNEL", "");
	}

	/**
	 * Checked together by hasPermisssion; permissionsCh holds a display label at the matching
	 * index, which onRequestPermissionResult reads by the grantResults index.
	 */
	String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CALL_PHONE };
	String[] permissionsCh = { "读写手机存储","通过网络或卫星对您的手机定位","拨打电话"};

	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Routes later activity results to this plugin so onActivityResult can pass them to the
		// SDK.
		cordova.setActivityResultCallback(this);
		// Overwritten on every call, so a pending permission result is reported on the newest
		// call's callback.
		mContext = callbackContext;
		SHARE_MEDIA platform;
		UMWeb web;
		UMImage image;
		//分享面板
		if("share".equals(action)){
			this.shareType = action;
			// getString throws JSONException when an argument is missing, so all four arguments
			// are required; index 2 is read again below for UMImage.
			String title = args.getString(0);	//分享主题
			String text = args.getString(1);//分享内容
			args.getString(2);//分享图片路径
			String url = args.getString(3);//分享链接url

			image = new UMImage(this.activity, args.getString(2));//网络图片

			// The panel offers these five targets in this order.
			final SHARE_MEDIA[] list = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};

			web = new UMWeb(url);
			web.setTitle(title);//标题
			web.setDescription(text);//描述
			web.setThumb(image);//设置缩略图
			// 创建一个弹出分享到列表的分享面板
			shareAction = new ShareAction(this.activity);
			shareAction.setDisplayList(list);
			shareAction.withMedia( web );
			shareAction.setCallback(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA media) {
				}

				@Override
				public void onResult(SHARE_MEDIA share_media) {
					Log.e("szss", share_media.toString().toLowerCase());
					// Reports the platform as its lowercased toString(); onCancel sends the same
					// success value, so JavaScript cannot tell a cancel from a completed share.
					callbackContext.success(share_media.toString().toLowerCase());
					closeDialog();
				}
				@Override
				public void onCancel(SHARE_MEDIA share_media) {
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.success(share_media.toString().toLowerCase());
					closeDialog();
				}
				@Override
				public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					Log.e(TAG, "onError: "+throwable.toString());
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.error(share_media.toString().toLowerCase());
					closeDialog();
				}
			});

			// With every permission granted the panel opens now on the UI thread; otherwise the
			// request goes out and onRequestPermissionResult opens it once all are granted.
			if(hasPermisssion()){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareAction.open();
					}
				});
			}else{
				requestPermissions(0);
			}

			return true;
		}else if("shareByType".equals(action)){
			this.shareType = action;
			String title = args.getString(0);	//分享主题
			String text = args.getString(1);//分享内容
			args.getString(2);//分享图片路径
			String url = args.getString(3);//分享链接url
			String type = args.getString(4);//类型 wxsession, wxtimeline, qq, qzone, sina
			// getBoolean throws when the sixth argument is missing or not boolean-like, so
			// shareByType needs all six arguments.
			Boolean isAppMessage = args.getBoolean(5);
			if(type.equals("wxsession")){
				platform = SHARE_MEDIA.WEIXIN;
			}else if(type.equals("wxtimeline")){
				platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			}else if(type.equals("qq")){
				platform = SHARE_MEDIA.QQ;
			}else if(type.equals("qzone")){
				platform = SHARE_MEDIA.QZONE;
			}else if(type.equals("sina")){
				platform = SHARE_MEDIA.SINA;
			}else{
				// Any other type string leaves platform null, which is passed to setPlatform
				// unchanged.
				platform = null;
			}

			image = new UMImage(this.activity, args.getString(2));

			web = new UMWeb(url);
			web.setTitle(title);//标题
			web.setDescription(text);//描述
			web.setThumb(image);//设置缩略图

			shareAction = new ShareAction(this.activity);
			shareAction.setPlatform(platform);

			// Sina with isAppMessage false shares plain text plus the image instead of a web card;
			// for example title "A", text "B" and url "u" give the text A\r\nB\r\nu.
			if(type.equals("sina") && !isAppMessage){
				shareAction.withText(title+"\r\n"+text+"\r\n"+url);
				shareAction.withMedia( image );
			}else{
				shareAction.withMedia( web );
			}
			//回调监听器
			shareAction.setCallback(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA media) {
				}

				@Override
				public void onResult(SHARE_MEDIA share_media) {
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.success(share_media.toString().toLowerCase());
					closeDialog();
				}
				@Override
				public void onCancel(SHARE_MEDIA share_media) {
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.success(share_media.toString().toLowerCase());
					closeDialog();
				}
				@Override
				public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					Log.e(TAG, "onError: "+throwable.toString());
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.error(share_media.toString().toLowerCase());
					closeDialog();
				}
			});

			if(hasPermisssion()){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareAction.share();
					}
				});
			}else{
				requestPermissions(0);
			}
			return true;
		}else if("shareImageByType".equals(action)){
			this.shareType = action;
			String imagePath = args.getString(0);	//路径
			String type = args.getString(1);	//分享类型

			if(type.equals("wxsession")){
				platform = SHARE_MEDIA.WEIXIN;
			}else if(type.equals("wxtimeline")){
				platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			}else if(type.equals("qq")){
				platform = SHARE_MEDIA.QQ;
			}else if(type.equals("qzone")){
				platform = SHARE_MEDIA.QZONE;
			}else if(type.equals("sina")){
				platform = SHARE_MEDIA.SINA;
			}else{
				platform = null;
			}

			image = new UMImage(this.activity,imagePath);
			shareAction = new ShareAction(this.activity);
			shareAction.setPlatform(platform);
			shareAction.withMedia( image );
			//回调监听器
			shareAction.setCallback(new UMShareListener() {
				@Override
				public void onStart(SHARE_MEDIA media) {
					// Only this branch shows the loading dialog, at share start; each outcome
					// below closes it.
					myDialog.show();
				}

				@Override
				public void onResult(SHARE_MEDIA share_media) {
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.success(share_media.toString().toLowerCase());
					closeDialog();
				}
				@Override
				public void onCancel(SHARE_MEDIA share_media) {
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.success(share_media.toString().toLowerCase());
					closeDialog();
				}
				@Override
				public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					Log.e(TAG, "onError: "+throwable.toString());
					Log.e("szss", share_media.toString().toLowerCase());
					callbackContext.error(share_media.toString().toLowerCase());
					closeDialog();
				}
			});

			if(hasPermisssion()){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareAction.share();
					}
				});
			}else{
				requestPermissions(0);
			}

			return true;
		}else if("logout".equals(action)){
			//删除授权
			String type = args.getString(0);//类型 qq, wechat, sina
			// Unlike the share actions, an unknown type here returns false without calling back,
			// so the call goes unhandled.
			if(type.equals("sina")){
				platform = SHARE_MEDIA.SINA;
			}else if(type.equals("qq")){
				platform = SHARE_MEDIA.QQ;
			}else if(type.equals("wechat")){
				platform = SHARE_MEDIA.WEIXIN;
			}else{
				return false;
			}

			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mShareAPI.deleteOauth(activity,platform,new UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
						}
						@Override
						public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
							Map<String, String> data = new HashMap<String, String>();
							// Success carries {"status":"0"}; error and cancel both send
							// {"status":"-1"} to the error callback.
							data.put("status", "0");
							JSONObject obj = new JSONObject(data);
							callbackContext.success(obj);
						}
						@Override
						public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
							Map<String, String> data = new HashMap<String, String>();
							data.put("status", "-1");
							JSONObject obj = new JSONObject(data);
							callbackContext.error(obj);
						}
						@Override
						public void onCancel(SHARE_MEDIA share_media, int i) {
							Map<String, String> data = new HashMap<String, String>();
							data.put("status", "-1");
							JSONObject obj = new JSONObject(data);
							callbackContext.error(obj);
						}
					});
				}
			});

			return true;
		}else if("login".equals(action)){
			//分享授权获取
			String type = args.getString(0);//类型 qq, wechat, sina
			if(type.equals("sina")){
				platform = SHARE_MEDIA.SINA;
			}else if(type.equals("qq")){
				platform = SHARE_MEDIA.QQ;
			}else if(type.equals("wechat")){
				platform = SHARE_MEDIA.WEIXIN;
			}else{
				return false;
			}

			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mShareAPI.getPlatformInfo(activity,platform,new UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
						}
						@Override
						public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
							// The SDK's user info map becomes the JSON result key for key.
							JSONObject obj = new JSONObject(map);
							callbackContext.success(obj);
						}
						@Override
						public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
							Map<String, String> data = new HashMap<String, String>();
							data.put("status", "-1");
							// Only this error path adds msg, taken from the throwable's message.
							data.put("msg", throwable.getMessage());
							JSONObject obj = new JSONObject(data);
							callbackContext.error(obj);
						}
						@Override
						public void onCancel(SHARE_MEDIA share_media, int i) {
							Map<String, String> data = new HashMap<String, String>();
							data.put("status", "-1");
							JSONObject obj = new JSONObject(data);
							callbackContext.error(obj);
						}
					});
				}
			});

			return true;
		}else if("checkAppInstalled".equals(action)){
			//判断应用是否安装
			String type = args.getString(0);//类型 qq, wechat
			boolean isAppInstall = false;
			if(type.equals("qq")){
				isAppInstall = mShareAPI.isInstall(activity,SHARE_MEDIA.QQ);
			}else if(type.equals("wechat")){
				isAppInstall = mShareAPI.isInstall(activity,SHARE_MEDIA.WEIXIN);
			}else{
				return false;
			}

			// Both outcomes go through success, "1" for installed and "0" otherwise; only qq and
			// wechat are accepted above.
			if(isAppInstall){
				callbackContext.success("1");
			}else{
				callbackContext.success("0");
			}

			return true;
		}

		return false;
	}

	/**
	 * 权限请求结果回调：有权限被拒绝时返回错误，全部授予后继续执行分享
	 */

	public void onRequestPermissionResult(int requestCode, String[] permissions,
										  int[] grantResults) throws JSONException {
		String currentThreadName = Thread.currentThread().getName();
		// Computed only for the log line below.
		Boolean isMainThread = (currentThreadName=="main")?true:false;
		Log.e(TAG, "------->"+isMainThread );
		if(mContext!=null){
			for(int r = 0; r < grantResults.length; r++){
				// -1 is Android's PackageManager.PERMISSION_DENIED; the first denied entry ends
				// the flow with an ILLEGAL_ACCESS_EXCEPTION result carrying its label, and nothing
				// is shared.
				if(grantResults[r] == -1){
					LOG.d(TAG, permissionsCh[r]+" Permission Denied!");
					PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION,permissionsCh[r]);
					mContext.sendPluginResult(result);
					return;
				}
			}
			// With all permissions granted, a kept NO_RESULT leaves the callback open; the share
			// listeners, which hold the execute call's callbackContext, deliver the final result.
			PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
			result.setKeepCallback(true);
			mContext.sendPluginResult(result);
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// shareType picks the launch: the panel for share, a direct share for the two
					// typed actions.
					if(shareType.equals("share")){
						shareAction.open();
					}else if(shareType.equals("shareByType")){
						shareAction.share();
					 }else if(shareType.equals("shareImageByType")){
						shareAction.share();
					}
				}
			});
		}
	}
	/**
	 * True only when every entry of permissions is granted; the first missing one returns false.
	 */
	public boolean hasPermisssion() {
		for(String p : permissions)
		{
			if(!PermissionHelper.hasPermission(this, p))
			{
				return false;
			}
		}
		return true;
	}

	/*
 * Requests the permissions held in the permissions field.
 *
 * @param requestCode The code to get request action
 */
	public void requestPermissions(int requestCode)
	{
		// requestCode is passed through, and onRequestPermissionResult does not branch on it.
		PermissionHelper.requestPermissions(this, requestCode, permissions);
	}

	/////////////////////////////友盟分享//////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding lets the SDK complete auth or share flows that return through an activity
		// result; it reaches this plugin only because execute registered it with
		// setActivityResultCallback.
		super.onActivityResult(requestCode, resultCode, data);
		/**将授权回调结果交给友盟SDK处理 */
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the SDK instance when the plugin is destroyed.
		mShareAPI.release();
	}


	//关闭加载框
	private void closeDialog(){
		// Also reached from share and shareByType, where the dialog was never shown; dismissing an
		// unshown dialog has no visible effect.
		if(myDialog != null){
			myDialog.dismiss();
		}

	}
}
