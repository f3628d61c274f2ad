/*
 * Shows a fixed three-row list of attendance states and returns the tapped row's position to the
 * caller. onCreate inflates the layout, and initListView binds getData's rows through a
 * SimpleAdapter. The adapter maps each row map's "content" key onto the R.id.clzss text view of
 * the class_select_item layout. Tapping a row puts its index (0, 1 or 2) in the result intent
 * under "num" and finishes. A touch that no view consumes finishes without a result.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class StateSelectActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private ListView listView ;
	private SimpleAdapter adapter ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_select);
		initListView() ;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view handled, such as taps outside
		// the list, so these close the screen without setting a result.
		finish() ;
		return true ;
	}
	private void initListView() {
		listView = (ListView) findViewById(R.id.listView1) ;
		adapter = new SimpleAdapter(this, getData(), R.layout.class_select_item, new String[]{"content"}, new int[]{R.id.clzss}) ;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	/**
	 * Builds the fixed list of attendance states.
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		// Order matters because the caller reads the row index: the first, second and third maps
		// must stay at positions 0, 1 and 2.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>() ;
		HashMap<String, Object> tempHashMap = new HashMap<String, Object>() ;
		tempHashMap.put("content", "全部") ;
		HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>() ;
		tempHashMap1.put("content", "在园") ;
		HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>() ;
		tempHashMap2.put("content", "不在园") ;
		arrayList.add(tempHashMap) ;
		arrayList.add(tempHashMap1) ;
		arrayList.add(tempHashMap2) ;
		return arrayList;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent() ;
		// position is the row's index in getData's list, so tapping the first entry returns 0.
		intent.putExtra("num", position) ;
		// StudentListActivity dispatches on this result code, so it must stay Constant.STATE_SELECT.
		setResult(Constant.STATE_SELECT, intent) ;
		finish() ;
	}
}
