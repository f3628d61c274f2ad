/*
 * Shows each class by its name in a class_select_item row, inflating a row only when none is
 * recycled.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.Clzss;

import java.util.List;

public class ClzssAdapter extends BaseListAdapter<Clzss> {
	
	public ClzssAdapter(Context context, List<Clzss> msgList) {
		super(context, msgList);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		Clzss item = list.get(position);
		if (convertView == null) {
			// The same row layout backs StateSelectActivity's list; the name goes into R.id.clzss
			// in both.
			convertView = createViewByType(R.layout.class_select_item);
		}
		setData(item, convertView);
		return convertView;
	}

	private void setData(Clzss item, View convertView) {
		TextView clzss = ViewHolder.get(convertView,R.id.clzss) ;
		clzss.setText(item.Name) ;
	}

}
