/*
 * Phone-number and SMS-code login screen. The code button checks for an 11-character number, asks
 * the server to send a code, and on success starts a 60-second countdown that keeps the button
 * disabled. The next button checks the number and code and requests login with them. A successful
 * login sorts the user's classes into photo lists, saves the user as JSON in preferences, sets
 * HTTP basic auth from the phone and the returned password, opens the main tab host and closes the
 * open activities.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppManager;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.StringUtils;

import org.apache.http.Header;

//获取验证码登录
public class GetCaptchaActivity extends BaseActivity {

	/**
	 * Both inputs are re-read at the start of every click, so phone and captcha hold the text as
	 * it was on the latest tap.
	 */
	private EditText phone_edit,captcha_edit;
	private Button getcaptcha_btn,next;
	/**
	 * One countdown serves the whole screen; it is created in onCreate and started only after the
	 * server reports the code was sent.
	 */
	private TimeCount time;
	protected User user;
	private String phone,captcha;
	private TextView title;
	private static final String TAG = "GetCaptchaActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getcaptcha);
		// 60000 ms in 1000 ms steps gives a 60-second lockout, with the label updated once per
		// second.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		Title();
		getcaptcha_btn = (Button) findViewById(R.id.getcaptcha);
		next = (Button) findViewById(R.id.next);
		getcaptcha_btn.setOnClickListener(this);
		next.setOnClickListener(this);
		phone_edit = (EditText) findViewById(R.id.phonenum);
		captcha_edit = (EditText) findViewById(R.id.captcha);
	}
	
	public void Title(){
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.captcha_login));
		initTitle();
	}
	
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        
        @Override
        public void onFinish() {//计时完毕时触发  
            // Once the 60 seconds run out, the button becomes a clickable resend action again.
            getcaptcha_btn.setText("重新发送");
            getcaptcha_btn.setClickable(true);  
        }  
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示  
            // Clickability is turned off again on every tick, so the button stays inert for the
            // whole countdown. Integer division shows whole seconds, so 42500 ms left displays as
            // 42.
            getcaptcha_btn.setClickable(false);  
            getcaptcha_btn.setText(millisUntilFinished /1000+"秒");  
        }  
    }
	
	@Override
	public void onClick(View v) {
		phone = phone_edit.getText().toString();
		captcha = captcha_edit.getText().toString();
		switch (v.getId()) {
		case R.id.getcaptcha: {
			if (StringUtils.isEmptyAll(phone)) {
				AppToast.toastShortMessage(mContext, "请输入手机号码!");
				break;
			}
			// Only the length is checked, not the characters. Any other length marks the field
			// with an error, moves focus there and sends nothing.
			if (phone.length() != 11) {
				phone_edit.setError(getString(R.string.login_checkNull));
				phone_edit.requestFocus();
				break;
			}
			//发送验证码
			String url = "http://203.0.113.10:9999/api/User/GetCode?Type=2&Tel="+phone;
			// The dialog is shown when the request starts and dismissed on either outcome.
			HttpUtil.get(url, new TextHttpResponseHandler() {
				@Override
				public void onStart() {
					dialog.show();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					AppToast.toastShortMessage(mContext, throwable.getMessage());
					dialog.dismiss();
					LogUtil.e(TAG, url, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Message message = GSONUtils.fromJson(responseString, Message.class);
					// State 1 means the code was sent; any other state shows the server's
					// CustomMessage instead.
					AppToast.toastShortMessage(mContext, message.State == 1 ? "发送成功!" : message.CustomMessage);
					dialog.dismiss();
					// Because the countdown starts only on success, the button stays usable after
					// a failed or rejected request so the user can retry at once.
					if (message.State == 1)
						time.start();
				}
			});
			break;
		}
		case R.id.next: {
			// These are the same phone checks as for the code request; after them the code must
			// also be non-empty before the login request goes out.
			if (StringUtils.isEmptyAll(phone)) {
				AppToast.toastShortMessage(mContext, getString(R.string.login_checkNull));
				break;
			}
			if (phone.length() != 11) {
				phone_edit.setError(getString(R.string.login_checkNull));
				phone_edit.requestFocus();
				break;
			}
			if (StringUtils.isEmptyAll(captcha)) {
				AppToast.toastShortMessage(mContext, "请输入验证码!");
				break;
			}
			String url = "http://203.0.113.10:9999/api/User/GetLoginByCode?Type=2&Tel="+phone+"&Code="+captcha;
			HttpUtil.get(url, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					AppToast.toastShortMessage(mContext, throwable.getMessage());
					dialog.dismiss();
					LogUtil.e(TAG, url, throwable);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] headers, String str) {
					TypeToken<DataPackage<User>>token = new TypeToken<DataPackage<User>>(){};
					DataPackage<User> dataPackage = GSONUtils.fromJson(str, token);
					// On State 1 the body is the logged-in user; otherwise only the server's
					// message is shown and the screen stays open.
					if (dataPackage.State == 1) {
						user = dataPackage.Body;
						// Each class with HasClassPhoto is appended to user.HasClassPhoto and each
						// with HasGrowPhoto to user.HasGrowPhoto, so a class with both flags lands
						// in both lists. A null class array skips this step.
						if (user.Clzsses != null)
						for (Clzss clzss : user.Clzsses) {
							if (clzss.HasClassPhoto) {
								user.HasClassPhoto.add(clzss);
							}
							if (clzss.HasGrowPhoto) {
								user.HasGrowPhoto.add(clzss);
							}
						}
						// The user is stored after the lists are filled, so the saved JSON
						// includes them; commit writes synchronously before the next screen
						// starts.
						SharedPreferences.Editor editor = getSharedPreferences("JYT_Teacher", MODE_PRIVATE).edit();
						editor.putString("user", GSONUtils.toJson(user));
						editor.commit();
						// Later requests authenticate with the phone number and the password the
						// server returned for this user.
						HttpUtil.setBasicAuth(phone, user.Password);
						Intent intent = new Intent(mContext, MainTabHostActivity.class);
						startAnimActivity(intent);
						// finishAllActivity runs after the tab host is launched, so the login flow
						// is cleared while the main screen opens.
						AppManager.getAppManager().finishAllActivity();
					}else{
						AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
					}
				}
			});
			break;
		}
		}
	}

}
