/*
 * Shows each album as a cover image with its name and photo count, reusing recycled row views.
 * bindView inflates album_item only when no view is recycled, then setData fills the row. add
 * inserts at a given index and refreshes the list.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.List;

public class AlbumAdapter extends BaseListAdapter<AlbumBean> {

	/**
	 * location must lie between 0 and the list size inclusive, as List.add requires.
	 */
	public void add(AlbumBean e, int location) {
		list.add(location, e);
		notifyDataSetChanged();
	}

	public AlbumAdapter(Context context, List<AlbumBean> msgList) {
		super(context, msgList);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		AlbumBean item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType(R.layout.album_item);
		}
		setData(item, convertView);
		return convertView;
	}

	private void setData(AlbumBean item, View convertView) {
		ImageView photo = ViewHolder.get(convertView, R.id.imageView1);
		TextView album_title = ViewHolder.get(convertView, R.id.album_title);
		String str = item.Name.trim();
		// Trimmed names longer than seven characters are cut: "Spring Outing" becomes "Spring
		// ...", and with Count 5 the title reads "Spring ...(5)".
		if (str.length() > 7) {
			str = str.substring(0, 7) + "...";
		}
		album_title.setText(str + "(" + item.Count + ")");
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:9999/" + item.Photo, photo,
				ImageLoadOptions.getDefaultOptions());
	}

}
