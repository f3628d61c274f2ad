/*
 * Holds the app-wide state. onCreate records the instance for getInstance, installs the app's
 * uncaught exception handler, and sets up the image loader with a downloader that rewrites network
 * image URLs through HttpUtil.toServer. It also keeps the chat user name and password in memory.
 * logout clears them, turns off auto-login and logs out of the chat server.
 */
package com.lanmelio.jyt.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.ShareService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class AppApplication extends Application {
	private static final String TAG = "AppApplication";

	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static AppApplication instance;

	/**
	 * 聊天账号
	 */
	private String userName;
	private String password;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		initImageLoader(this);
	}

	private void initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Any earlier loader setup is destroyed first, so this configuration is the one applied.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new ServerImageDownloader(context))
				.build();
		imageLoader.init(config);
	}

	/**
	 * 获取当前应用的版本信息
	 */
	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "getPackageInfo", e);
			// If the package cannot be found, an empty PackageInfo is returned, so versionName is
			// null.
			return new PackageInfo();
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出聊天服务器，清除聊天账号，并关闭自动登录
	 */
	public void logout(EMCallBack callback) {
		setUserName(null);
		setPassword(null);
		ShareService service = new ShareService(this);
		// Auto-login is set to false only when the preference already has that key.
		if (service.getSharePreference("login").containsKey("autologin"))
			service.saveSharePreference("login", Collections.singletonMap("autologin", false));
		EMChatManager.getInstance().logout(callback);
	}

	/**
	 * 图片地址同网络请求一样经过 HttpUtil.toServer
	 */
	private static class ServerImageDownloader extends BaseImageDownloader {

		public ServerImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			// Only network fetches reach this method; the URI is rewritten by HttpUtil.toServer
			// before download.
			return super.getStreamFromNetwork(HttpUtil.toServer(imageUri), extra);
		}
	}
}
