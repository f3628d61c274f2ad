/*
 * A grid of chosen local images followed by one extra "add" cell. Item positions below list.size()
 * are images, and position list.size() is the add cell. A chosen position is shown with the theme
 * colour. The remove button drops that image, refreshes the grid, and then reports the removed
 * index to the listener.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.ArrayList;

/**
 * 已选图片（本地文件路径）网格，最后一格（位置 == 图片数）为"添加"格；点图片上的"删除"移除该图并通知监听器
 */
public class PhotoGridAdapter extends BaseListAdapter<String> {

	/**
	 * -1 highlights no cell, since positions start at 0.
	 */
	private int selectedPosition = -1;
	private OnRemoveItemListener onRemoveItemListener;

	public PhotoGridAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setOnRemoveItemListener(OnRemoveItemListener listener) {
		onRemoveItemListener = listener;
	}

	@Override
	public int getCount() {
		// One more than the image count, for the add cell; an empty list still shows the add cell.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so this returns null there.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createViewByType(R.layout.photo_grid_adapter_item);
		}
		ImageView image = ViewHolder.get(convertView, R.id.photo_grid_image);
		TextView add = ViewHolder.get(convertView, R.id.photo_grid_add);
		TextView remove = ViewHolder.get(convertView, R.id.photo_grid_remove);
		convertView.setBackgroundColor(position == selectedPosition
				? mContext.getResources().getColor(R.color.theme) : Color.TRANSPARENT);
		// For example, with 3 images, positions 0 to 2 show images and position 3 shows only the
		// add text.
		boolean isAdd = position == list.size();
		add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		image.setVisibility(isAdd ? View.GONE : View.VISIBLE);
		remove.setVisibility(isAdd ? View.GONE : View.VISIBLE);
		if (!isAdd) {
			ImageLoader.getInstance().displayImage("file://" + list.get(position), image,
					ImageLoadOptions.getDefaultOptions());
			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is the one captured when the cell was bound. The listener is
					// called after the list and grid have changed, and it must be set before any
					// removal.
					list.remove(position);
					notifyDataSetChanged();
					onRemoveItemListener.onRemove(position);
				}
			});
		}
		return convertView;
	}

	public interface OnRemoveItemListener {
		void onRemove(int position);
	}
}
