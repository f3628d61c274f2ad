/*
 * Shows expert entries, each with a photo, a name and an expert type. A crop_item row is inflated
 * by the adapter's own helper only when none is recycled, and setData fills it.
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
import com.lanmelio.jyt.bean.CropBean;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.List;

public class CropAdapter extends BaseListAdapter<CropBean> {

	public CropAdapter(Context context, List<CropBean> msgList) {
		super( context, msgList);
	}

	/**
	 * This no-argument helper is separate from the layout-taking createViewByType that the other
	 * adapters call, and it always inflates crop_item with no parent.
	 */
	private View createViewByType() {
		return mInflater.inflate(R.layout.crop_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		CropBean item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType();
		}
		setData(item, convertView);
		return convertView;
	}

	private void setData(CropBean item, View convertView) {
		ImageView Photo = ViewHolder.get(convertView, R.id.imageView1);
		TextView Name = ViewHolder.get(convertView, R.id.name);
		TextView ExpertType = ViewHolder.get(convertView, R.id.experttype);
		
		Name.setText(item.Name);
		ExpertType.setText(item.ExpertType);
		// The photo path is appended to the server root, and the header options are used here
		// without the size argument that BabyListAdapter passes.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:9999/" + item.Photo, Photo,
				ImageLoadOptions.getHeaderOptions());
	}

}
