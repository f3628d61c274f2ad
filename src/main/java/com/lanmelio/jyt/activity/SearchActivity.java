/*
 * Searches the locally stored contacts by the text typed into the search field, and opens a chat
 * with the contact that is tapped. Pressing the action view replaces the adapter's list with the
 * results of SQLiteDataController.listContact. Text that StringUtils.isNotEmptyAll rejects leaves
 * the previous results in place. A tapped row passes that contact's IMID to ChatActivity as
 * "userId".
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.SearchAdapter;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.db.SQLiteDataController;
import com.lanmelio.jyt.imhx.activity.ChatActivity;
import com.lanmelio.jyt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private EditText searchValue;
	private ListView listView;
	private SearchAdapter adapter;
	private List<Contact> msgList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initTitle();
		initListView();
		searchValue = (EditText) findViewById(R.id.editText1);
		addOnClickListener(R.id.action);
	}
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		
		msgList = new ArrayList<Contact>();
		adapter = new SearchAdapter(mContext, msgList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			String value = searchValue.getText().toString();
			if(StringUtils.isNotEmptyAll(value)){
				adapter.setList(SQLiteDataController.listContact(this, value));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
        // No header is added to this ListView, so the position indexes the adapter directly.
        intent.putExtra("userId", ((Contact)adapter.getItem(position)).IMID);
        startActivity(intent);
	}
}
