/*
 * Profile screen that shows the logged-in user's phone, photo, name, birthday and post. Tapping
 * the password row opens the change-password screen. The finish button logs out, starts the login
 * screen and closes all activities.
 */
package com.lanmelio.jyt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppApplication;
import com.lanmelio.jyt.app.AppManager;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.text.SimpleDateFormat;

public class MineActivity extends BaseActivity {
	private RelativeLayout psdlayout;

	private ImageView head_image;

	private TextView phone_text, name_text, birthday_text, job_text, backtext;

	private Button finish;

	private String phone, head, job, name, birthday;

	@SuppressLint("SimpleDateFormat") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);

		psdlayout = (RelativeLayout) findViewById(R.id.psdlayout);
		psdlayout.setOnClickListener(this);

		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(this);
		initTitle();
		Title();
		// These fields are filled before initTextView, which reads them.
		phone = getLoginUser().Tel;
		head = getLoginUser().Photo;
		job = getLoginUser().Post;
		name = getLoginUser().Name;
		// The pattern zero-pads the month and day, for example single digits become 01 to 09.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		birthday = sdf.format(getLoginUser().Birthday);
		initTextView();
	}

	public void Title() {
		backtext = (TextView) findViewById(R.id.title);
		backtext.setText(getResources().getString(R.string.mine));
	}

	public void initTextView() {
		phone_text = (TextView) findViewById(R.id.phone);

		phone_text.setText(phone);

		head_image = (ImageView) findViewById(R.id.headimage);
		ImageLoader.getInstance()
				.displayImage("http://203.0.113.10:9999/" + head, head_image, ImageLoadOptions.getHeaderOptions());

		name_text = (TextView) findViewById(R.id.name);
		name_text.setText(name);

		birthday_text = (TextView) findViewById(R.id.birthday);
		birthday_text.setText(birthday);

		job_text = (TextView) findViewById(R.id.job);
		job_text.setText(job);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.psdlayout:
			intent.setClass(this, SetNewPsdActivity.class);
			startActivity(intent);
			break;
		case R.id.finish:
			// The logout call is made with a null argument. The login screen is started before the
			// other activities are closed.
			AppApplication.getInstance().logout(null);
			startAnimActivity(LoginActivity.class);
			AppManager.getAppManager().finishAllActivity();
			break;
		default:
			break;
		}
	}
}
