/*
 * List adapter for student attendance rows: each Student shows an avatar, a name, a time and a
 * status badge. bindView reuses the recycled row or inflates student_list_item, and then setData
 * chooses which time to show from the status text. add inserts a student at a position and redraws
 * the list.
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
import com.lanmelio.jyt.bean.Student;
import com.lanmelio.jyt.utils.ImageLoadOptions;

import java.util.List;

public class StudentAdapter extends BaseListAdapter<Student> {

	public void add(Student e, int location) {
		list.add(location, e);
		notifyDataSetChanged();
	}

	public StudentAdapter(Context context, List<Student> mList) {
		super(context, mList);
	}

	private View createViewByType() {
		View view = mInflater.inflate(R.layout.student_list_item, null);
		return view;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		Student item = list.get(position);
		if (convertView == null) {
			convertView = createViewByType();
		}
		setData(item, convertView);
		return convertView;
	}

	private void setData(Student item, View convertView) {
		ImageView headimage = ViewHolder.get(convertView, R.id.imageView1);
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView intime = ViewHolder.get(convertView, R.id.datetime);
		TextView state = ViewHolder.get(convertView, R.id.state);
		username.setText(item.Name);
		// Status is matched against two fixed labels. The entered label shows InTime and the left
		// label shows OutTime, both on the theme background. Any other value clears the time and
		// uses the hint colour. Status must not be null here.
		if (item.Status.equals("已进园")) {
			intime.setText(item.InTime);
			state.setBackgroundResource(R.color.theme);
		} else if (item.Status.equals("已离园")) {
			intime.setText(item.OutTime);
			state.setBackgroundResource(R.color.theme);
		} else {
			intime.setText("");
			state.setBackgroundResource(R.color.hint);
		}
		state.setText(item.Status);
		ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/" + item.Photo, headimage, ImageLoadOptions.getHeaderOptions());
	}
}
