/*
 * Lists the chat groups the current user has joined; tapping one opens ChatActivity in group mode.
 * The list is fetched again on every resume, and the same list feeds both the displayed labels and
 * the click lookup, so list positions and groups always line up.
 */
package com.lanmelio.jyt.imhx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊：当前用户所在的聊天群组，点击进入群聊
 */
public class GroupsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<EMGroup> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups);
		initTitle();
		listView = (ListView) findViewById(R.id.listView);
		// The empty view is shown in place of the list when the user has joined no groups.
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		groups = EMGroupManager.getInstance().getJoinedGroups();
		List<String> names = new ArrayList<String>();
		for (EMGroup group : groups) {
			// Each label is the group name followed by its member count, e.g. a group with 12
			// members reads "Name（12人）".
			names.add(group.getGroupName() + "（" + group.getMembers().size() + "人）");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// Only the group ID is passed; ChatActivity looks up the group name itself.
		intent.putExtra(ChatActivity.EXTRA_GROUP_ID, groups.get(position).getGroupId());
		startActivity(intent);
	}
}
