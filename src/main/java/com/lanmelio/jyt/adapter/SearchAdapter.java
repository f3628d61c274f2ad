/*
 * List adapter that shows each Contact found by a search as a row with an avatar and a name,
 * inflated from addressbook_child_item. Each bindView call reuses the recycled row when one is
 * given and fills it again through setData.
 */
package com.lanmelio.jyt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.List;

@SuppressLint("InflateParams")
public class SearchAdapter extends BaseListAdapter<Contact> {

	public SearchAdapter(Context context, List<Contact> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		View view = mInflater.inflate(R.layout.addressbook_child_item, null);
		return view;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		Contact item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType();
		}
		setData(item, convertView);
		return convertView;
	}

	private void setData(Contact item, View convertView) {
		ImageView photo = ViewHolder.get(convertView, R.id.header);
		TextView username = ViewHolder.get(convertView, R.id.name);
		// Avatars use the header display options, and the image address is a fixed base URL with
		// the contact's stored server path appended.
		ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/" + item.Photo, photo, ImageLoadOptions.getHeaderOptions());
		username.setText(item.Name);
	}
}
