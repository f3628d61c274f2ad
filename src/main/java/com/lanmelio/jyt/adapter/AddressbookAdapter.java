/*
 * Feeds an ExpandableListView with contacts grouped by map key. Group order comes from the key
 * set, copied once in setData. Children come from looking up each group's key in the same map, so
 * groups and contacts stay consistent. Tapping a contact opens a chat using its IMID. Only
 * setContacts also expands every group. The constructor registers the click handler, loads the
 * data and leaves the groups collapsed.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.imhx.activity.ChatActivity;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：分组为 map 的键，组内为该组联系人；点联系人进入与其聊天
 */
public class AddressbookAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ExpandableListView mListView;
	/**
	 * Group name to that group's contacts; each group name must map to a non-null array.
	 */
	private Map<String, Contact[]> contacts;
	/**
	 * Snapshot of the map's keys that fixes group positions; rebuilt whenever the data is
	 * replaced.
	 */
	private List<String> groups;

	public AddressbookAdapter(Context context, Map<String, Contact[]> contacts, ExpandableListView listView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListView = listView;
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Contact contact = getChild(groupPosition, childPosition);
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("userId", contact.IMID);
				mContext.startActivity(intent);
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		setData(contacts);
	}

	private void setData(Map<String, Contact[]> contacts) {
		this.contacts = contacts;
		// Groups follow the map's key order. For example, a map with keys Teachers and Parents
		// gives Teachers position 0 only if the map iterates it first.
		groups = new ArrayList<String>(contacts.keySet());
	}

	/**
	 * 换成新的联系人并展开全部分组
	 */
	public void setContacts(Map<String, Contact[]> contacts) {
		setData(contacts);
		notifyDataSetChanged();
		// Expansion runs after notifyDataSetChanged, so the list already knows the new group
		// count.
		for (int i = 0; i < groups.size(); i++) {
			mListView.expandGroup(i);
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is looked up by group key, so it always matches the array getChild indexes.
		return contacts.get(groups.get(groupPosition)).length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		return contacts.get(groups.get(groupPosition))[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is unique only within a group, which is allowed because hasStableIds reports
		// false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.addressbook_adapter_group, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.addressbook_group_name);
		// Shows the group name with its contact count, for example "Teachers (3)".
		name.setText(getGroup(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.addressbook_child_item, null);
		}
		Contact item = getChild(groupPosition, childPosition);
		ImageView photo = ViewHolder.get(convertView, R.id.header);
		TextView username = ViewHolder.get(convertView, R.id.name);
		// A contact without a photo passes a null URL to the loader. Otherwise the stored path is
		// prefixed with Constant.HTTP and then rewritten by HttpUtil.toServer.
		String url = item.Photo == null ? null : HttpUtil.toServer(Constant.HTTP + item.Photo);
		ImageLoader.getInstance().displayImage(url, photo, ImageLoadOptions.getHeaderOptions());
		username.setText(item.Name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
