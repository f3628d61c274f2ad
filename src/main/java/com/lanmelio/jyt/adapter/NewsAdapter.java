/*
 * List adapter that turns NewsBean items into rows inflated from the news_apply_item layout. It
 * uses the list and inflater inherited from BaseListAdapter, and add inserts an item at a chosen
 * position and then redraws the list.
 */
package com.lanmelio.jyt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.bean.NewsBean;

import java.util.List;

@SuppressLint("InflateParams")
public class NewsAdapter extends BaseListAdapter<NewsBean> {
	/**
	 * Inserts at the given index and moves later items down by one, then notifies the list so the
	 * new row appears.
	 */
	public void add(NewsBean e, int location) {
		list.add(location, e);
		notifyDataSetChanged();
	}

	public NewsAdapter(Context context, List<NewsBean> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		View view = mInflater.inflate(R.layout.news_apply_item, null);
		return view;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		NewsBean item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType();
			setData(item, convertView);
		}
		return convertView;
	}

	private void setData(NewsBean item, View convertView) {
	}
}
