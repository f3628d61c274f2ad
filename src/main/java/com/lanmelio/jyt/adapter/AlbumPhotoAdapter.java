/*
 * Grid adapter that shows each photo's small image in an ImageViewGridView, which is built from
 * the screen width passed in at construction.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.view.ImageViewGridView;

import java.util.List;

public class AlbumPhotoAdapter extends BaseListAdapter<Photo> {

	private int mScreenWidth;

	public AlbumPhotoAdapter(Context context, List<Photo> msgList,
			int mScreenWidth) {
		super(context, msgList);
		this.mScreenWidth = mScreenWidth;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		Photo item = list.get(position);
		// New cells are built in code from the screen width and recycled ones are reused, so the
		// cast below relies on every view in this grid being an ImageViewGridView.
		if (convertView == null) {
			convertView = new ImageViewGridView(mContext, mScreenWidth);
		}
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:9999/" + item.SmallPath,
				((ImageViewGridView) convertView).getImage(),
				ImageLoadOptions.getDefaultOptions());
		return convertView;
	}

}
