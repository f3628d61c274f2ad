/*
 * Shows one day's timetable for a class the logged-in user belongs to. onCreate picks the user's
 * first class, sets the displayed day to today and loads it. The previous and next buttons move
 * curDate by one day and reload. A successful reply is split into a morning column and an
 * afternoon column by setData. Tapping the title opens ClzssSelectActivity, and a returned class
 * with a different ID replaces curClzss and triggers a reload.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.CourseBean;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class CourseActivity extends BaseActivity {
	private TextView date_text, week_text, time1_text, course1_text,
			time2_text, course2_text, notice;
	/**
	 * Produces the yyyy-MM-dd text that onSuccess puts into date_text.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	/**
	 * The day being shown; it starts at the current moment and only setDate moves it, while
	 * loadData reads its weekday.
	 */
	private Calendar curDate = Calendar.getInstance();
	private static final String TAG = "CourseActivity";
	private Clzss curClzss;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course);
		addOnClickListener(R.id.pre, R.id.next);
		// Keys are Calendar.DAY_OF_WEEK values, from 1 for Sunday to 7 for Saturday; the map is
		// static, so each onCreate rewrites the same seven entries.
		map.put(1, "星期日");
		map.put(2, "星期一");
		map.put(3, "星期二");
		map.put(4, "星期三");
		map.put(5, "星期四");
		map.put(6, "星期五");
		map.put(7, "星期六");
		// Requires the logged-in user to have at least one class, otherwise indexing element 0
		// throws.
		curClzss = getLoginUser().Clzsses[0];
		Title();
		date_text = (TextView) findViewById(R.id.date);
		week_text = (TextView) findViewById(R.id.week);
		time1_text = (TextView) findViewById(R.id.time1);
		course1_text = (TextView) findViewById(R.id.course11);
		time2_text = (TextView) findViewById(R.id.time2);
		course2_text = (TextView) findViewById(R.id.course22);
		notice = (TextView) findViewById(R.id.notice);
		ll = (LinearLayout) findViewById(R.id.ll);
		// Must run before loadData so that date and week already hold text when onSuccess copies
		// them into the labels.
		setDate(0);
		loadData();
	}

	private LinearLayout titlelLayout;

	public void Title() {
		titlelLayout = (LinearLayout) findViewById(R.id.titlelayout);
		titlelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ClzssSelectActivity.class);
				intent.putExtra("type", 2);
				// The result comes back through onActivityResult, which reloads only when a
				// different class is chosen.
				startActivityForResult(intent, Constant.CHOOSE_CLZSS);
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText(getLoginUser().Clzsses[0].Name);
		initTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre:
			// The day is shifted first because loadData reads curDate for the request.
			setDate(-1);
			loadData();
			break;
		case R.id.next:
			setDate(1);
			loadData();
			break;
		}

	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// Maps Calendar's 1..7 onto 0..6, so Sunday (1) is sent as 0 and Wednesday (4) as 3.
		params.put("Week", curDate.get(Calendar.DAY_OF_WEEK) - 1);
		params.put("ClzssID", curClzss.ID);
		System.out.println("params = " + params);
		HttpUtil.get("http://203.0.113.10:9999/api/Course/GetCourse", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG,
								"http://203.0.113.10:9999/api/Course/GetCourse",
								throwable);
					}

					@SuppressWarnings("serial")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						TypeToken<DataPackage<CourseBean[]>> token = new TypeToken<DataPackage<CourseBean[]>>() {
						};
						DataPackage<CourseBean[]> bean = GSONUtils.fromJson(
								responseString, token);
						// The date and weekday labels are only refreshed when State is 1.
						if (bean.State == 1) {
							date_text.setText(date);
							week_text.setText(week);
							// An empty array hides the timetable block and shows the notice text
							// instead.
							if (bean.Body.length == 0) {
								ll.setVisibility(View.GONE);
								notice.setVisibility(View.VISIBLE);
								notice.setText("放假无课程安排或课程安排尚未上传！");
							} else {
								ll.setVisibility(View.VISIBLE);
								notice.setVisibility(View.GONE);
								courses = bean.Body;
								setData(bean.Body);
								LogUtil.i(TAG, responseString);
							}
						} else {
							AppToast.toastShortMessage(mContext,
									bean.CustomMessage);
							// A non-success State is first shown as a toast, then passed to
							// onFailure with a null throwable so it is logged through the same
							// path.
							onFailure(statusCode, headers, bean.CustomMessage, null);
						}

					}

					@Override
					public void onStart() {
						// dialog comes from the base class; it stays visible from onStart until
						// onFinish dismisses it.
						dialog.show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

				});
	}

	/**
	 * Holds the last non-empty timetable received.
	 */
	protected CourseBean[] courses;
	private LinearLayout ll;

	/**
	 * Builds times and names as parallel newline-joined strings so that each time lines up with
	 * its course name in the two side-by-side views.
	 */
	protected void setData(CourseBean[] body) {
		if (body.length == 0)
			return;
		String s1 = "", s11 = "";
		String s2 = "", s22 = "";
		for (int i = 0; i < body.length; i++) {
			// courses starting before 12 o'clock go to the morning block
			if (Integer.parseInt(body[i].ClzssTime.substring(0, 2)) < 12) {
				s1 = s1 + body[i].ClzssTime + "\n";
				s11 = s11 + body[i].Name + "\n";

			} else {
				s2 = s2 + body[i].ClzssTime + "\n";
				s22 = s22 + body[i].Name + "\n";
			}
		}
		// An empty block is cleared explicitly so that entries from the previously shown day do
		// not remain.
		if (s1.length() == 0 || s11.length() == 0) {
			time1_text.setText("");
			course1_text.setText("");

		} else {
			// Drops the trailing newline, so "08:00\n10:00\n" becomes "08:00\n10:00".
			time1_text.setText(s1.substring(0, s1.length() - 1));
			course1_text.setText(s11.substring(0, s11.length() - 1));
		}
		if (s2.length() == 0 || s22.length() == 0) {
			time2_text.setText("");
			course2_text.setText("");

		} else {
			time2_text.setText(s2.substring(0, s2.length() - 1));
			course2_text.setText(s22.substring(0, s22.length() - 1));
		}

	}

	String date, week;

	private static Map<Integer, String> map = new HashMap<>();

	private void setDate(int i) {
		// Calendar.add rolls over month and year boundaries, so stepping forward from the last day
		// of a month lands on the 1st of the next month.
		curDate.add(Calendar.DATE, i);
		date = formatter.format(curDate.getTime());
		week = map.get(curDate.get(Calendar.DAY_OF_WEEK));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case Constant.CHOOSE_CLZSS:
			Clzss clzss = (Clzss) data.getSerializableExtra("Clzss");
			// Choosing the class that is already shown changes nothing and sends no request.
			if (clzss.ID != curClzss.ID) {
				curClzss = clzss;
				title.setText(curClzss.Name);
				loadData();
			}
			break;
		default:
			break;
		}
	}

	int i = 0;

}
