/*
 * Collects a suggestion from the user and posts it to the server. Title binds the title bar and
 * both input fields and registers this activity for clicks on the action label, so it must run in
 * onCreate before any click. onClick checks the e-mail format and then that the content is not
 * empty, showing a toast and stopping at the first check that fails. When both pass, submitSuggest
 * sends a form POST with the school name, user name, a fixed Type of 2, the e-mail and the
 * content. A success state closes the screen; otherwise a message is shown and the input is kept
 * for another try.
 */
package com.lanmelio.jyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.StringUtils;

import org.apache.http.Header;

public class SuggestActivity extends BaseActivity {
	
	private TextView nextaction;
	private TextView title;
	private EditText email;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		Title();
	}
	public void Title() {
		title = (TextView) findViewById(R.id.title);
		email = (EditText) findViewById(R.id.email);
		content = (EditText) findViewById(R.id.content);
		title.setText(getResources().getString(R.string.suggestion));
		nextaction = (TextView) findViewById(R.id.action);
		nextaction.setText(getResources().getString(R.string.refer));
		nextaction.setOnClickListener(this);
		initTitle();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			// The local names shadow the fields, so this.email and this.content refer to the
			// EditTexts.
			String email = this.email.getText().toString();
			if (!StringUtils.isEmail(email)) {
				AppToast.toastShortMessage(mContext, "请输入你的邮箱");
				return;
			}
			String content = this.content.getText().toString();
			if (StringUtils.isEmptyAll(content)) {
				AppToast.toastShortMessage(mContext, "请输入你的意见");
				return;
			}
			submitSuggest(email,content) ;
			break;
		default:
			break;
		}
	}
	private void submitSuggest(String email,String content) {
		String url = "http://203.0.113.10:9999/api/Suggest/PostAddSuggest" ;
		RequestParams params = new RequestParams("SchoolName",getLoginUser().SchoolName);
		params.put("Type", 2);
		params.put("Name", getLoginUser().Name);
		params.put("E_mail", email);
		params.put("Content", content);
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				TypeToken<DataPackage<Contact>> token = new TypeToken<DataPackage<Contact>>(){} ;
				DataPackage<Contact> dataPackage = GSONUtils.fromJson(responseString, token) ;
				// Only State 1 finishes the activity; the decoded Contact body is never read.
				if(dataPackage.State == 1){
					AppToast.toastShortMessage(mContext, "提交成功,谢谢您宝贵的意见");
					SuggestActivity.this.finish() ;
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A network failure shows the throwable's message and leaves the screen open with
				// the input intact.
				AppToast.toastShortMessage(mContext, throwable.getMessage());
			}
		});
	}
}
