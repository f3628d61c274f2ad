/*
 * Login screen that restores saved credentials, validates input, and calls the login API with a
 * GET request. On success it stores the returned user as JSON, builds the user's class-photo and
 * growth-photo lists, saves the remember and auto-login choices, sets basic auth and opens the
 * main tabs. It also posts message 0x1000 to mHandler, which logs in to the chat server with the
 * user's IMID and IMPW. If that chat login fails, registerChatAccount creates the account on a
 * background thread and posts 0x1000 again to retry. The user field, set in onSuccess, is shared
 * state that the handler and the thread read later.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppApplication;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.ShareService;
import com.lanmelio.jyt.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox autologin, rememberpsd;
	private Button login;
	private EditText password_Text, username_Text;
	private String password, username;
	private ShareService service;
	private TextView forgetpsd;
	/**
	 * Holds the saved "login" preference. It is null or empty when nothing has been saved yet.
	 */
	private Map<String, ?> map = null;
	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		service = new ShareService(this);

		forgetpsd = (TextView) findViewById(R.id.textView1);
		// 下划线
		forgetpsd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		login = (Button) findViewById(R.id.login);

		forgetpsd.setOnClickListener(this);
		login.setOnClickListener(this);
		password_Text = (EditText) findViewById(R.id.password);
		username_Text = (EditText) findViewById(R.id.username);

		rememberpsd = (CheckBox) findViewById(R.id.rememberpsd);
		rememberpsd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning off "remember password" also turns off auto-login, so auto-login is
				// never on without a stored password.
				if (!rememberpsd.isChecked()) {
					autologin.setChecked(false);
				}
			}
		});

		autologin = (CheckBox) findViewById(R.id.autologin);
		autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// isChecked is true here, so turning on auto-login always turns on "remember
				// password".
				if (autologin.isChecked()) {
					rememberpsd.setChecked(isChecked);
				}
			}
		});

		map = service.getSharePreference("login");

		// Both branches of the login response write username, password, rememberpsd and autologin
		// together, so these four keys are present whenever the map is non-empty.
		if (map != null && !map.isEmpty()) {
			username_Text.setText(map.get("username").toString());
			password_Text.setText(map.get("password").toString());
			rememberpsd.setChecked((Boolean) map.get("rememberpsd"));
			autologin.setChecked((Boolean) map.get("autologin"));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.textView1:
			intent.setClass(this, GetCaptchaActivity.class);
			startActivity(intent);
			break;
		case R.id.login:
			username = username_Text.getText().toString();
			password = password_Text.getText().toString();
			// The username is checked first, so only the first empty field gets an error and
			// focus.
			if (StringUtils.isEmptyAll(username)) {
				username_Text.setError(getString(R.string.login_checkNull));
				username_Text.requestFocus();
			} else if (StringUtils.isEmptyAll(password)) {
				password_Text
						.setError(getString(R.string.login_password_text));
				password_Text.requestFocus();
			} else {
				loadData();
			}
			break;

		default:
			break;
		}
	}

	private void loadData() {
		
		// 日志中只记录不含密码的地址
		final String logUrl = "http://203.0.113.10:9999/api/User/GetLogin" + "?Type=2" + "&Tel=" + Uri.encode(username);
		String url = logUrl + "&Password=" + Uri.encode(password);
		HttpUtil.get(url,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, logUrl, throwable);
				AppToast.toastLongMessage(mContext, "网络连接失败，请检查当前网络！");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, "login response " + statusCode);
				// This local map shadows the field of the same name and is built from scratch
				// before it is saved.
				Map<String, Object> map = new HashMap<String, Object>();
				TypeToken<DataPackage<User>> token = new TypeToken<DataPackage<User>>() {};
				DataPackage<User> dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.State == 1) {
					// user is assigned before message 0x1000 is posted, because the handler reads
					// user.IMID and user.IMPW when it processes the message.
					user = dataPackage.Body;
					// 登录环信聊天服务器
					mHandler.sendEmptyMessage(0x1000);
					// Each class goes into neither, one or both lists according to its two flags.
					// KindergartenActivity checks these lists before opening the albums.
					if (user.Clzsses != null)
					for (final Clzss clzss : user.Clzsses) {
						if (clzss.HasClassPhoto)
							user.HasClassPhoto.add(clzss);
						if (clzss.HasGrowPhoto)
							user.HasGrowPhoto.add(clzss);
					}

					// commit writes synchronously, so the stored user JSON is in place before the
					// main tabs start.
					SharedPreferences preferences = getSharedPreferences("JYT_Teacher", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("user", GSONUtils.toJson(user));
					editor.commit();

					if (rememberpsd.isChecked()) {
						map.put("password", password);
					} else {
						map.put("password", "");
						map.put("autologin", false);
					}
					map.put("username", username);
					map.put("id", username);
					map.put("rememberpsd", rememberpsd.isChecked());
					// This overwrites the false put in the else branch. The checkbox listeners
					// keep auto-login off whenever remember is off, so the saved value still
					// agrees.
					map.put("autologin", autologin.isChecked());
					service.saveSharePreference("login", map);
					
					// Basic auth uses the password returned by the server, not the typed one.
					HttpUtil.setBasicAuth(username, user.Password);

					Intent intent = new Intent(mContext,MainTabHostActivity.class);
					startActivity(intent);
					mContext.finish();
				} else {
					// A rejected login keeps the username but clears the password and both flags,
					// so the next launch does not auto-login.
					map.put("username", username);
					map.put("password", "");
					map.put("rememberpsd", false);
					map.put("autologin", false);
					service.saveSharePreference("login", map);
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				// onFinish dismisses the dialog after either success or failure.
				dialog.dismiss();
			}
		});

	}
	
    //更新环信登陆方法-----------------------------------------------------
  	Handler mHandler = new Handler(){
  		@SuppressWarnings("deprecation")
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			// 0x1000 is posted after a successful login and after a successful chat account
  			// registration. Both cases lead to the same chat login.
  			if(msg.what == 0x1000){
  				EMChatManager.getInstance().login(user.IMID, user.IMPW, new EMCallBack() {
  					@Override
  					public void onSuccess() {
  								AppApplication.getInstance().setUserName(user.IMID);
  								AppApplication.getInstance().setPassword(user.IMPW);	
  								// Load failures are only logged, so the nickname update below
  								// still runs.
  								try {
  				                    // ** manually load all local groups and
  				                    // conversations
  				                    EMGroupManager.getInstance().loadAllGroups();
  				                    EMChatManager.getInstance().loadAllConversations();
  				                } catch (Exception e) {
  				                	Log.e(TAG, "load local groups or conversations fail", e);
  				                }

  				                // 更新当前用户的nickname
  				                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(user.Name.trim());
  				                if (!updatenick) {
  				                    Log.e(TAG, "update current user nick fail");
  				                }
  					}
  	
  					@Override
  					public void onProgress(int progress, String status) {				//更新进度显示，不必实现
  						System.out.println(progress+"<<<<<<<<<<<<");
  					}
  	
  					// If the retried login fails again, this path registers again. The cycle stops
  					// once registration throws.
  					@Override
  					public void onError(int code, String message) {
  						// 登录失败时先注册再重新登录
  						registerChatAccount();
  			
  					}
  				});
  			}

  		}

  	};

  	public void registerChatAccount(){
  		// Account creation is a blocking network call, so it runs off the main thread. mHandler
  		// was created with the activity, so the retry message is handled back on that thread.
  		new Thread(new Runnable() {
  			public void run() {
  				try {
  					// 调用sdk注册方法
  					EMChatManager.getInstance().createAccountOnServer(user.IMID, user.IMPW);					
  					
  					// 注册成功后进行登陆操作
  					mHandler.sendEmptyMessage(0x1000);

  				} catch (final EaseMobException e) {
  				
  					//注册失败
  					runOnUiThread(new Runnable() {
  						// Toasts are posted through runOnUiThread because this code runs on the
  						// worker thread.
  						public void run() {
  						
  								// Four known SDK error codes get fixed messages; any other code
  								// shows the exception message.
  								int errorCode=e.getErrorCode();
  								if(errorCode==-1001){
  									Toast.makeText(getApplicationContext(), "网络连接失败！", Toast.LENGTH_SHORT).show();
  								}else if(errorCode==-1015){
  									Toast.makeText(getApplicationContext(), "用户已经存在！", Toast.LENGTH_SHORT).show();
  								}else if(errorCode==-1021){
  									Toast.makeText(getApplicationContext(), "网络不可用，请检查网络！", Toast.LENGTH_SHORT).show();
  								}else if(errorCode==-1025){
  									Toast.makeText(getApplicationContext(), "非法用户名称!", Toast.LENGTH_SHORT).show();
  								}else{
  									String msg = e.getMessage();
  									Toast.makeText(getApplicationContext(), "注册失败！"+msg, Toast.LENGTH_SHORT).show();
  								}
  						}
  					});
  				}
  			}
  		}).start();
  	
  	}

	@Override
	protected void onResume() {
		// Like the home screen, this forces portrait on every resume.
		int orientation = getRequestedOrientation();
		if(orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
