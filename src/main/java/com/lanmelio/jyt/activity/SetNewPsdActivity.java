/*
 * Lets the logged-in user set a new password. The button checks the two entries, then loadData
 * sends the change request along with the phone number from the login record. On success the
 * screen closes; on a rejected request the server's message is shown.
 */
package com.lanmelio.jyt.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;

import org.apache.http.Header;

public class SetNewPsdActivity extends BaseActivity{

	private static final String TAG = "SetNewPsdActivity";
	private TextView title;
	private EditText psd1_text, psd2_text;
	private Button refer;
	private String psd1, psd2;
	/**
	 * Phone number of the logged-in user, sent as the Tel parameter.
	 */
	private String TEL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_newpsd);
		TEL = getLoginUser().Tel;
		psd1_text = (EditText) findViewById(R.id.psd1);
		psd2_text = (EditText) findViewById(R.id.psd2);
		
		refer = (Button) findViewById(R.id.next);
		refer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				psd1 = psd1_text.getText().toString().trim();
				psd2 = psd2_text.getText().toString().trim();
				
				// Length is checked after trimming, and on the first entry only. For example,
				// "abcd" fails here, while "abcde" with "abcdf" passes the length check but fails
				// the match.
				if(psd1.length() >= 5 && psd1.length() <= 18){
					if(!psd1.equals(psd2)){
						psd2_text.setError("两次输入的密码不同，请重新输入!");
						psd2_text.requestFocus();
					}else{
						dialog.show();
						loadData();
					}
				}else{
					psd1_text.setError("密码长度为5-18位!");
					psd1_text.requestFocus();
				}
			}
		});
				
		Title();
	}
	
	public void Title(){
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.repsd));
		initTitle();
	}	
	
	
	private void loadData() {
		// Uri.encode escapes the password, so characters such as & or = stay inside the Password
		// value instead of splitting the query.
		String url = "http://203.0.113.10:9999/api/User/GetChangePassword?Type=2&Tel=" + TEL
				+ "&Password=" + Uri.encode(psd2);
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// 地址中含有密码，不写入日志
				Log.e(TAG, "GetChangePassword failed", throwable);
				// The null check tells real network errors apart from server rejections, which
				// onSuccess sends here with a null throwable. A rejection therefore shows only the
				// server message and not the network toast.
				if (throwable != null)
					AppToast.toastLongMessage(mContext, "网络连接失败，请检查当前网络！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				User user = GSONUtils.fromJson(data, User.class);
				// State 1 means the change was accepted.
				if(user.State == 1){
					AppToast.toastShortMessage(mContext ,"密码修改成功！");
					mContext.finish();
				}else{
					AppToast.toastShortMessage(mContext ,user.CustomMessage);
					onFailure(statusCode, headers, user.CustomMessage, null);
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}
}
