/*
 * Lists classes for the user to pick and returns the chosen one to the caller. Which list is shown
 * depends on the "type" extra. A tap on an item sets the CHOOSE_CLZSS result with the Clzss and
 * closes. Any touch that reaches the activity itself closes it with no result.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.ClzssAdapter;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.constant.Constant;

import java.util.Arrays;

/**
 * 选择班级弹窗："type" 2 列出教师所带班级，3 列出有班级相册的班级；选中后以结果码 12 返回 "Clzss"
 */
public class ClzssSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ClzssAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clzss_select);
		listView = (ListView) findViewById(R.id.listView1);
		User user = getLoginUser();
		adapter = new ClzssAdapter(this,
				getIntent().getIntExtra("type", 2) == 3 ? user.HasClassPhoto : Arrays.asList(user.Clzsses));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that list items do not consume close the page without setting a result.
		finish();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position indexes adapter.list directly, so it matches the row the adapter showed.
		intent.putExtra("Clzss", adapter.list.get(position));
		// 调用方按结果码 12 取班级
		setResult(Constant.CHOOSE_CLZSS, intent);
		finish();
	}
}
