/*
 * Shows one attendance row per InOutBean: the date string, its weekday, arrival and departure
 * times with coloured markers, and optional arrival and departure photos. bindView inflates
 * in_out_item when no row is recycled, and setData fills it. Tapping a shown photo opens that
 * photo alone in PhotoActivity.
 */
package com.lanmelio.jyt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.InOutBean;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @category 宝宝出勤适配器
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class InOutAdapter extends BaseListAdapter<InOutBean>{

	// Parses the Date string, which must match year/month/day with slashes; sdf1 then renders the
	// parsed date as a short weekday name in the default locale.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat sdf1 = new SimpleDateFormat("E");
	public InOutAdapter(Context context, List<InOutBean> msgList) {
		super(context, msgList);
	}
	
	// Inflates without a parent, so the layout root's own layout parameters are not applied at
	// this point.
	private View createViewByType(){
		return mInflater.inflate(R.layout.in_out_item, null);
	}
	
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		final InOutBean item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType();
		}
		setData(item, convertView);
		return convertView;
	}
	/**
	* @Description: 设置数据
	* @param item
	* @param convertView 
	*/
	private void setData(final InOutBean item, View convertView) {
		ImageView inimage = ViewHolder.get(convertView, R.id.image2);
		ImageView outimage = ViewHolder.get(convertView, R.id.image1);
		TextView date = ViewHolder.get(convertView, R.id.date);
		TextView week = ViewHolder.get(convertView, R.id.week);
		TextView in = ViewHolder.get(convertView, R.id.in);
		TextView out = ViewHolder.get(convertView, R.id.out);
		ImageView inImage = ViewHolder.get(convertView, R.id.inImage);
		ImageView outImage = ViewHolder.get(convertView, R.id.outImage);
		
		// If Date does not parse, the weekday view is set to empty text, so a recycled row shows
		// no leftover day.
		try {
			week.setText(sdf1.format(sdf.parse(item.Date)));
		} catch (ParseException e) {
			week.setText("");
			e.printStackTrace();
		}
		date.setText(item.Date);
		// When StringUtils.isEmptyAll is true, the raw OutTime is shown with pic_color1. Otherwise
		// the row shows the time, two tabs and the departure label with pic_color2. The arrival
		// check below follows the same rule but uses pic_color3.
		if(StringUtils.isEmptyAll(item.OutTime)){
			out.setText(item.OutTime);
			outimage.setImageResource(R.drawable.pic_color1);
		}else{
			out.setText(item.OutTime+"\t\t"+"离园");
			outimage.setImageResource(R.drawable.pic_color2);
		}
		if(StringUtils.isEmptyAll(item.InTime)){
			in.setText(item.InTime);
			inimage.setImageResource(R.drawable.pic_color1);
		}else{
			in.setText(item.InTime+"\t\t"+"入园");
			inimage.setImageResource(R.drawable.pic_color3);
		}
		// A missing photo makes its view INVISIBLE rather than GONE, so the row keeps its space
		// and alignment.
		if(!StringUtils.isEmptyAll(item.InPhoto) ){
			inImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/"+item.InPhoto, 
					inImage, ImageLoadOptions.getPhotoOptions());
		}else{
			inImage.setVisibility(View.INVISIBLE);
		}
		if(!StringUtils.isEmptyAll(item.OutPhoto) ){
			outImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/"+item.OutPhoto, 
					outImage, ImageLoadOptions.getPhotoOptions());
		}else{
			outImage.setVisibility(View.INVISIBLE);
		}
		// The click handler repeats the photo check because the listener is set even when the view
		// is hidden. A single Photo carrying only Path is passed under "Photos", the same extra
		// GrowingAdapter sends to PhotoActivity.
		inImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmptyAll(item.InPhoto)){
					Intent intent = new Intent();
					Photo photo = new Photo();
					photo.Path = item.InPhoto;
					Photo[] photos = new Photo[]{photo};
					intent.putExtra("Photos", photos);
					intent.setClass(mContext, PhotoActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		outImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmptyAll(item.OutPhoto)){
					Intent intent = new Intent();
					Photo photo = new Photo();
					photo.Path = item.OutPhoto;
					Photo[] photos = new Photo[]{photo};
					intent.putExtra("Photos", photos);
					intent.setClass(mContext, PhotoActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
