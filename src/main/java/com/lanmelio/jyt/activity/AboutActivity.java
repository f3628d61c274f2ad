package com.lanmelio.jyt.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppApplication;

/**
 * 关于：应用名称、版本，以及意见反馈入口
 */
public class AboutActivity extends BaseActivity {

	private TextView title;
	private TextView appName;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		title = (TextView) findViewById(R.id.title);
		title.setText("关于");
		initTitle();
		PackageInfo info = AppApplication.getInstance().getPackageInfo();
		appName = (TextView) findViewById(R.id.app_name);
		ApplicationInfo app = info.applicationInfo != null ? info.applicationInfo : getApplicationInfo();
		appName.setText(app.loadLabel(getPackageManager()));
		version = (TextView) findViewById(R.id.version);
		version.setText("版本 " + info.versionName);
		addOnClickListener(R.id.suggestion);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion:
			startAnimActivity(SuggestActivity.class);
			break;
		default:
			break;
		}
	}
}
