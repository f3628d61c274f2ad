/*
 * Common base for list adapters. It holds the caller's list as the public list field, so the page
 * and the adapter share one list. getView delegates to bindView. The helpers change that list and
 * then call notifyDataSetChanged.
 */
package com.lanmelio.jyt.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：list 即页面传入的列表，增删后刷新
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected LayoutInflater mInflater;

	public List<T> list;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// A non-null list is kept as the same object, not copied, so outside changes to it show
		// after the next refresh; null becomes a new empty list.
		this.list = list != null ? list : new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);

	protected View createViewByType(int layout) {
		return mInflater.inflate(layout, null);
	}

	/**
	 * 追加数据
	 */
	public void addAll(List<T> data) {
		// Null data adds nothing but still triggers a refresh.
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * 替换全部数据
	 */
	public void setList(List<T> data) {
		// Clears first, so null or empty data leaves the adapter empty.
		list.clear();
		addAll(data);
	}

	public void remove(T item) {
		list.remove(item);
		notifyDataSetChanged();
	}
}
