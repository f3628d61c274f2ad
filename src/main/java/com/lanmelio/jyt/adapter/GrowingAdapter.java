/*
 * Lists growth album entries, each row showing the year, month and day, an alternating footprint
 * icon, a visibility line, a photo count and a cover image. Tapping the cover opens the entry's
 * photos in PhotoActivity. A long press opens one confirmation dialog, built in the constructor
 * and shared by all rows. Confirming checks the entry's creator against the logged-in user of the
 * hosting GrowingActivity, so the context must be one. deleteAlbum then sends the request and
 * removes the entry on success.
 */
package com.lanmelio.jyt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.GrowingActivity;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.GrowAlbum;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * @category 成长点滴适配器
 */
public class GrowingAdapter extends BaseListAdapter<GrowAlbum>{

	/**
	 * Year and month/day are formatted separately; for example, a date on the fifth of March gives
	 * "03/05" from sdf.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy",Locale.getDefault());
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd",Locale.getDefault());
	private SelectDialog dialog;
	public GrowingAdapter(Context context, List<GrowAlbum> msgList) {
		super(context, msgList);
		// One dialog serves every row: the long-pressed GrowAlbum comes back here as data, and
		// position is the index of the option chosen from the array passed to setData.
		dialog = new SelectDialog(context, "是否删除该成长点滴？", new SelectDialog.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position, final Object data) {
				dialog.hide();
				switch (position) {
				case 0://确定
					// Deletion starts only when CreatePersonType is 2 and CreatePersonID equals
					// the logged-in user's ID. The break then skips the permission toast, which
					// every other case reaches.
					if( ((GrowAlbum)data).CreatePersonType == 2){
						Long id1 = ((GrowAlbum) data).CreatePersonID;
						Long id2 = ((GrowingActivity) mContext).getLoginUser().ID;
						if(id1.equals(id2)){
							deleteAlbum((GrowAlbum) data);
							break;
						}
					}
					AppToast.toastShortMessage(mContext, "对不起，您没有权限删除该成长点滴！");
					break;

				default:
					break;
				}
			}
		});
		dialog.setData(new String[]{"确定","取消"});
	}
	@Override
	public View bindView(int position, View convertView, ViewGroup parent)  {
		final GrowAlbum item = list.get(position);

		if (convertView == null) {
			convertView = createViewByType(R.layout.growing_item);	
		}
		ImageView foot = ViewHolder.get(convertView, R.id.foot);
		// Even positions get the first footprint image and odd positions get the second.
		if(position%2 == 0){
			foot.setImageResource(R.drawable.pic_footprint1);
		}else{
			foot.setImageResource(R.drawable.pic_footprint2);
		}
		setData(item, convertView);
		return convertView;	
	}
	private void setData(final GrowAlbum item, View convertView) {
		//封面同时作为项的点击事件
		ImageView photo = ViewHolder.get(convertView, R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Photos", item.Photos);
				intent.setClass(mContext, PhotoActivity.class);
				mContext.startActivity(intent);
			}
		});
		//长按删除
		photo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				dialog.show(item);
				return true;
			}
		});
		TextView year = ViewHolder.get(convertView, R.id.year);
		TextView mouth_day = ViewHolder.get(convertView, R.id.mouth_day);
		TextView content = ViewHolder.get(convertView, R.id.content);
		TextView count = ViewHolder.get(convertView, R.id.num);
		
		year.setText(sdf1.format(item.Date));
		mouth_day.setText(sdf.format(item.Date));
		content.setText("@");
		if(item.VisibleRange == 1)
			content.append("全部");
		else
			content.append(createNames(item.Students));
		content.append("\n"+item.Name);
		
		// Concatenating makes a String, because setText with a bare int would be read as a
		// resource ID.
		count.setText(""+item.Count);
		//设置封面
		if(item.Count>0){
			// Only the first photo's SmallPath is used as the cover; loading null otherwise resets
			// the cover image on a recycled row.
			ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/" + item.Photos[0].SmallPath, 
					photo, ImageLoadOptions.getDefaultOptions());
		}else{
			ImageLoader.getInstance().displayImage(null, photo, ImageLoadOptions.getDefaultOptions());
		}
	}
	/** 拼装游离可见相关联学生的姓名（姓名之间以逗号隔开）*/
	private String createNames(String[] students) {
		int iTemp = 0;
		String value = "";
		for (String student : students) {
			if(iTemp == 2)
				value += student;
			if(iTemp<2)
				value += student+",";
			iTemp++;
		}
		// Up to three names are joined: [A,B,C,D] gives "A,B,C等4人", and [A,B] builds "A,B," which
		// is trimmed to "A,B". An empty array gives an empty string.
		if(students.length>0){
			if(value.endsWith(","))
				value = value.substring(0, value.length()-1);
			if(students.length>3)
				value += "等"+students.length+"人";
		}
		return value;
	}
	
	/** 删除成长点滴*/
	private void deleteAlbum(final GrowAlbum data){
		final String url = "http://203.0.113.10:9999/api/GrowAlbum/GetDeleteGrowAlbum/"+data.ID;
		HttpUtil.get(url, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(url, throwable);
				((GrowingActivity) mContext).dialog.hide();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// State 1 removes the entry from this adapter, and any other state shows
				// CustomMessage. Both paths, like onFailure, hide the progress dialog that onStart
				// showed.
				Message msg = GSONUtils.fromJson(responseString, Message.class);
				if(msg.State == 1){
					GrowingAdapter.this.remove(data);
				}else{
					AppToast.toastShortMessage(mContext, msg.CustomMessage);
				}
				((GrowingActivity) mContext).dialog.hide();	
			}

			@Override
			public void onStart() {
				((GrowingActivity) mContext).dialog.show();
			}
		} );
	}
}
