/*
 * Popup-style menu with two entries, each of which opens its screen and closes the menu. Touching
 * anywhere that no view handles also closes it. Its window width is stretched to the screen on
 * each resume.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanmelio.jyt.R;

public class MoreActivity extends BaseActivity {
	private TextView mine,about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		mine = (TextView)findViewById(R.id.mine);
		about = (TextView)findViewById(R.id.about);
		mine.setOnClickListener(this);
		about.setOnClickListener(this);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent receives only touches that no view consumed, so a tap on empty space
		// dismisses the menu.
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		// Only the width is changed; the window keeps its current height.
		getWindow().setLayout(mScreenWidth, getWindow().getAttributes().height);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mine:
			intent.setClass(this, MineActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
