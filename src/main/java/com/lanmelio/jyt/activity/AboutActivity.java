/*
 * Shows the app's label and version name, and opens the feedback page when the suggestion view is
 * tapped.
 */
package com.lanmelio.jyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppApplication;

/**
 * 关于：应用名称、版本，以及意见反馈入口
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title text is set before initTitle, which only wires the back button; the suggestion
		// view must be in this layout, or the listener setup fails on a null view.
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.title)).setText("关于");
		initTitle();
		((TextView) findViewById(R.id.app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.version))
				.setText("版本 " + AppApplication.getInstance().getPackageInfo().versionName);
		addOnClickListener(R.id.suggestion);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.suggestion) {
			startAnimActivity(SuggestActivity.class);
		}
	}
}
