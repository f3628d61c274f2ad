/*
 * Builds the post-login main screen on the deprecated TabActivity. Each of the two tabs hosts a
 * whole activity started from an Intent, and four header buttons share one click handler that
 * opens the other screens.
 */
package com.lanmelio.jyt.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.AddressbookActivity;
import com.lanmelio.jyt.activity.KindergartenActivity;
import com.lanmelio.jyt.activity.MoreActivity;
import com.lanmelio.jyt.activity.NoticeActivity;
import com.lanmelio.jyt.activity.SearchActivity;
import com.lanmelio.jyt.constant.Constant;

/**
 * 登录后的主界面：幼儿园、通讯录两个标签，顶栏打开公告、搜索和更多
 */
@SuppressWarnings("deprecation")
public class MainTabHostActivity extends TabActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_host);
		TabHost tabHost = getTabHost();
		// The tag strings identify the tabs; the indicator is the visible label.
		tabHost.addTab(tabHost.newTabSpec("kindergarten").setIndicator("幼儿园")
				.setContent(new Intent(this, KindergartenActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("addressbook").setIndicator("通讯录")
				.setContent(new Intent(this, AddressbookActivity.class)));
		findViewById(R.id.platformnotice).setOnClickListener(this);
		findViewById(R.id.schoolnotice).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is filled in per button. The two notice buttons open the same NoticeActivity
		// and differ only in the "id" extra.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.platformnotice:
			intent.setClass(this, NoticeActivity.class);
			intent.putExtra("id", Constant.NOTICE_FLAT);
			break;
		case R.id.schoolnotice:
			intent.setClass(this, NoticeActivity.class);
			intent.putExtra("id", Constant.NOTICE_SCHOOL);
			break;
		case R.id.search:
			intent.setClass(this, SearchActivity.class);
			break;
		case R.id.more:
			intent.setClass(this, MoreActivity.class);
			break;
		default:
			// Returning here for unknown views means an Intent with no target class is never
			// started.
			return;
		}
		startActivity(intent);
	}
}
