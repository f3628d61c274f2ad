/*
 * Adapter for a checkable list of children in which each row shows a photo, a name and a checkbox.
 * The checkbox state is kept in the item's state field, so selections survive row recycling while
 * scrolling.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.bean.BabyListBean;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.List;

public class BabyListAdapter extends BaseListAdapter<BabyListBean> {
	
	/**
	 * Pixel size read from the photo_dp dimension and passed to the header image options for every
	 * row's photo.
	 */
	private int dp = (int) mContext.getResources().getDimension(R.dimen.photo_dp);

	public BabyListAdapter(Context context, List<BabyListBean> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		final BabyListBean item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType(R.layout.baby_list_item);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
		ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/" + item.Photo, image,
				ImageLoadOptions.getHeaderOptions(dp));
		TextView username = (TextView) convertView.findViewById(R.id.textView1);
		username.setText(item.Name);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.checkBox1);
		// The recycled view's old listener is removed first; otherwise setChecked would fire it
		// and write this row's state into the item the view showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.state);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Writes back into the list's own item, so code holding the same list sees the
				// current selection.
				item.state = isChecked;
			}
		});
		return convertView;
	}

}
