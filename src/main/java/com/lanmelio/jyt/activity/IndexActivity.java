/*
 * Splash screen that chooses between automatic login and the login screen. Saved login preferences
 * supply the username, password and autologin flag. With autologin on, it sends the stored
 * credentials to the login endpoint; otherwise it waits two seconds on a Timer and then opens
 * LoginActivity. A successful login sorts the user's classes into photo lists, saves the user as
 * JSON, sets basic auth and opens the main tab host. A failed request or a rejected login sends
 * the user to the login screen, and a rejection also turns off autologin and clears the saved
 * password.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.ShareService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 启动页
 */
public class IndexActivity extends BaseActivity {
	private static final String TAG = "IndexActivity";
	private ShareService service;
	private String username, password;
	private boolean autologin;
	/**
	 * Saved login fields, keyed by username, password, rememberpsd and autologin, matching what is
	 * written back on a rejected login.
	 */
	private Map<String, ?> map = null;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		service = new ShareService(this);
		map = service.getSharePreference("login");
		// With no saved login the fields stay null and autologin stays false, which leads to the
		// timed jump to the login screen.
		if (map != null && !map.isEmpty()) {
			username = map.get("username").toString();
			password = map.get("password").toString();
			autologin = (Boolean) map.get("autologin");
		}
		if (autologin) {
			loadData();
		} else {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					Intent intent = new Intent(IndexActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			};

			// The task runs after a 2000 ms delay; it starts the login screen and then finishes
			// this activity.
			timer.schedule(task, 2000);
		}
	}

	private void loadData() {
		// Both credentials are URL-encoded, so characters such as & or + in them keep the query
		// string intact.
		String url = "http://203.0.113.10:9999/api/User/GetLogin?Type=2&Tel=" + Uri.encode(username) + "&Password=" + Uri.encode(password);
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String result,
					Throwable throwable) {
				LogUtil.e(TAG, "GetLogin request failed", throwable);
				// A network failure leaves the saved preferences unchanged, so autologin is tried
				// again on the next launch.
				AppToast.toastLongMessage(mContext,"网络连接失败，请检查当前网络！");
				startActivity(new Intent(IndexActivity.this, LoginActivity.class));
				finish();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				TypeToken<DataPackage<User>> token = new TypeToken<DataPackage<User>>() {
				};
				DataPackage<User> dataPackage = GSONUtils.fromJson(result,token);
				// Local map used to rewrite the login preferences; it is filled only on a rejected
				// login.
				Map<String, Object> map = new HashMap<String, Object>();
				if (dataPackage.State == 1) {		
					user = dataPackage.Body;
					// Same split as the code login: classes flagged HasClassPhoto and HasGrowPhoto
					// go into the matching user lists, and a null array is skipped.
					if (user.Clzsses != null)
					for(Clzss clzss : user.Clzsses){
						if(clzss.HasClassPhoto){
							user.HasClassPhoto.add(clzss);
						}
						if(clzss.HasGrowPhoto){
							user.HasGrowPhoto.add(clzss);
						}
					}
					SharedPreferences.Editor editor = getSharedPreferences("JYT_Teacher", MODE_PRIVATE).edit();
					editor.putString("user", GSONUtils.toJson(user));
					editor.commit();
					// Basic auth here uses the stored username and password, not values from the
					// response.
					HttpUtil.setBasicAuth(username, password);
					Intent intent = new Intent(mContext,MainTabHostActivity.class);
					startActivity(intent);// 页面跳转
					mContext.finish();// 关闭启动页
				} else {
					// The username is kept, but the password is blanked and rememberpsd and
					// autologin are turned off, so the next launch takes the timed path to the
					// login screen instead of retrying these credentials.
					map.put("username", username);
					map.put("password", "");
					map.put("rememberpsd", false);
					map.put("autologin", false);
					service.saveSharePreference("login", map);
					Intent intent = new Intent(IndexActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	protected void onResume() {
		// Resume and pause are reported to the JPush SDK alongside the normal lifecycle calls.
		JPushInterface.onResume(mContext);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(mContext);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a pending splash task from opening the login screen after
		// this activity is gone; timer is null when autologin ran.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
