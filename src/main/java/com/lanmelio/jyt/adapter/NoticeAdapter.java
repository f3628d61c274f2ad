/*
 * List adapter that shows each NoticeBean as a row with a picture, a title and a formatted date.
 * bindView inflates notice_item only when no recycled row is passed in, and it calls setData on
 * every call, so a reused row never keeps the previous notice's text or image.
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
import com.lanmelio.jyt.bean.NoticeBean;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NoticeAdapter extends BaseListAdapter<NoticeBean> {

	/**
	 * One formatter is shared by every row; it renders minutes on a 24-hour clock in the device
	 * locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public NoticeAdapter(Context context, List<NoticeBean> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		View view = mInflater.inflate(R.layout.notice_item, null);
		return view;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		NoticeBean item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType();
		}
		setData(item, convertView);
		return convertView;
	}

	private void setData(NoticeBean item, View convertView) {
		ImageView Photo = ViewHolder.get(convertView, R.id.imageView1);
		TextView Title = ViewHolder.get(convertView, R.id.title);
		TextView Date = ViewHolder.get(convertView, R.id.date);

		// A notice without a date gets an empty label, which also clears any text left over on a
		// recycled row.
		Date.setText((null == item.Date) ? "" : sdf.format(item.Date));
		Title.setText(item.Title);

		// Photo holds a server-relative path that is appended to a fixed base URL, and the image
		// loader fetches it in the background with the default display options.
		ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/" + item.Photo, Photo, ImageLoadOptions.getDefaultOptions());

	}
}
