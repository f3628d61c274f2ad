/*
 * Binds History records to news_apply_item rows, each showing an avatar loaded from the server, a
 * time from TimeUtil, the title, a count badge and a preview line of the content.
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
import com.lanmelio.jyt.bean.History;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseListAdapter<History>{
	
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm",
			Locale.getDefault());
	public HistoryAdapter(Context mContext,
			List<History> msgList) {
		super(mContext, msgList);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		History item = list.get(position);

		if (convertView == null) {
			convertView = createViewByType(R.layout.news_apply_item);
		}
		ImageView photo = ViewHolder.get(convertView, R.id.photo);
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView content = ViewHolder
				.get(convertView, R.id.content);
		TextView date = ViewHolder.get(convertView, R.id.date);
		TextView num = ViewHolder.get(convertView, R.id.num);

		ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/"+item.Photo,
		   photo,ImageLoadOptions.getHeaderOptions());//设置头像
		
		// The date is passed to TimeUtil as the epoch milliseconds returned by getTime.
		date.setText(TimeUtil.getNewsTime(item.Date.getTime()));
		
		title.setText(item.Title);

		// The badge appears only for a positive Count and is removed from the layout otherwise.
		if(item.Count>0){
			num.setText(item.Count+"");
			num.setVisibility(View.VISIBLE);
		}else
			num.setVisibility(View.GONE);
		
		// Image and voice messages get a placeholder text instead of their content. This
		// overwrites Content on the History object itself, so later reads of that item also see
		// the placeholder. Other message types keep their Content.
		switch(item.MsgType){
		case Constant.MMS_TYPE_THUMBNAIL:
			item.Content="[图片]";
			break;
		case Constant.MMS_TYPE_VOICE:
			item.Content="[语音]";
			break;
		}
		
		content.setText(item.Content);
		return convertView;
	}

}
