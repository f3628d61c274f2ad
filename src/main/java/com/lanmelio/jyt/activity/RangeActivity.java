/*
 * Small chooser screen that returns a visibility range to its caller. "all" sends range 1 and
 * "simi" sends range 0, both with result code Constant.CHOOSE_RANGE. Cancel, or any touch that
 * reaches the activity itself, closes the screen without setting a result.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.constant.Constant;

public class RangeActivity extends BaseActivity{
	
	private Button all;
	private Button simi;
	private Button cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.range);
		
		all = (Button) findViewById(R.id.all);
		all.setOnClickListener(this);
		simi = (Button) findViewById(R.id.simi);
		simi.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.all:
			intent = new Intent();
			intent.putExtra("range", 1);
			setResult(Constant.CHOOSE_RANGE, intent);
			finish();
			break;
		case R.id.simi:
			intent = new Intent();
			intent.putExtra("range", 0);
			setResult(Constant.CHOOSE_RANGE, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
