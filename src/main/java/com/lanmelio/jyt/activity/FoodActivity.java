/*
 * Shows a school's menu for one weekday, either in this week or in the next week. The weekday is
 * kept as curWeek (1 for Sunday through 7 for Saturday), and IsNext records which week it belongs
 * to. The arrow buttons step the weekday by one, wrap it around, and flip IsNext when they cross
 * between Sunday and Monday. loadData sends the weekday, the user's school and IsNext, and a
 * successful reply fills four meal fields, where commas become line breaks.
 */
package com.lanmelio.jyt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.FoodBean;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("UseSparseArrays")
public class FoodActivity extends BaseActivity {

	private TextView date_text, week_text, food1_text, food2_text, food3_text,
			food4_text, notice;
	/**
	 * Never moved after creation; it is used only to tell whether the shown weekday is today.
	 */
	private Calendar curDate = Calendar.getInstance();
	private static final String TAG = "FoodActivity";
	private ScrollView sv;
	private TextView title;
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food);
		addOnClickListener(R.id.imageView1, R.id.imageView2);
		map.put(1, "星期日");
		map.put(2, "星期一");
		map.put(3, "星期二");
		map.put(4, "星期三");
		map.put(5, "星期四");
		map.put(6, "星期五");
		map.put(7, "星期六");
		Title();
		date_text = (TextView) findViewById(R.id.date);
		week_text = (TextView) findViewById(R.id.week);
		food1_text = (TextView) findViewById(R.id.food1);
		food2_text = (TextView) findViewById(R.id.food2);
		food3_text = (TextView) findViewById(R.id.food3);
		food4_text = (TextView) findViewById(R.id.food4);
		notice = (TextView) findViewById(R.id.notice);
		sv = (ScrollView) findViewById(R.id.scrollView1);
		setDate(0);
		loadData();
	}

	public void Title() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.food));
		initTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			setDate(-1);
			loadData();
			break;
		case R.id.imageView2:
			setDate(1);
			loadData();
			break;
		}

	}

	/**
	 * Starts at today's Calendar weekday, 1 for Sunday through 7 for Saturday.
	 */
	int curWeek = curDate.get(Calendar.DAY_OF_WEEK);
	/**
	 * 1 selects the this-week label and 0 the next-week label; the same value is sent to the
	 * server unchanged.
	 */
	private int IsNext = 1;

	private void setDate(int i) {
		// Wraps around the week: Sunday (1) minus one gives 0 and becomes 7, and Saturday (7) plus
		// one gives 8 and becomes 1.
		curWeek += i;
		if (curWeek < 1) {
			curWeek = curWeek + 7;
		}
		// Only 8 needs checking because the step is always -1, 0 or +1.
		if (curWeek == 8)
			curWeek = 1;

		// stepping from Sunday to Monday, or back, toggles between this week and next week
		if ((i > 0 && curWeek == 2) || (i < 0 && curWeek == 1)) {
			IsNext = IsNext == 1 ? 0 : 1;
		}
		week = map.get(curWeek);
	}

	@SuppressWarnings("serial")
	private void loadData() {
		RequestParams params = new RequestParams();
		// Sends 0 for Sunday through 6 for Saturday.
		params.put("Week", curWeek - 1);
		params.put("SchoolID", getLoginUser().SchoolID);
		params.put("IsNext", IsNext);
		HttpUtil.get("http://203.0.113.10:9999/api/CookBook/GetCookBook",
				params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG,
								"http://203.0.113.10:9999/api/CookBook/GetCookBook",
								throwable);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						TypeToken<DataPackage<FoodBean>> token = new TypeToken<DataPackage<FoodBean>>() {
						};
						DataPackage<FoodBean> bean = GSONUtils.fromJson(responseString,
								token);
						if (bean.State == 1) {
							// "Today" is shown only for today's weekday in the current week;
							// otherwise the label names the week.
							if (curDate.get(Calendar.DAY_OF_WEEK) == curWeek
									&& IsNext == 1) {

								date_text.setText("今天");
							} else {
								date_text.setText(IsNext == 1 ? "本周" : "下周");

							}
							week_text.setText(week);
							// A null body means no menu yet, so the scroll view is hidden and the
							// notice is shown.
							if (bean.Body == null) {
								sv.setVisibility(View.GONE);
								notice.setVisibility(View.VISIBLE);
								notice.setText("食谱尚未上传，敬请期待！");
							} else {
								sv.setVisibility(View.VISIBLE);
								notice.setVisibility(View.GONE);
								food = bean.Body;
								setData(bean.Body);
								LogUtil.i(TAG, responseString);
							}
						} else {
							AppToast.toastShortMessage(mContext,
									bean.CustomMessage);
							// Routes a non-success State to the failure path so that it is logged.
							onFailure(statusCode, headers, bean.CustomMessage, null);
						}

					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

				});
	}

	/**
	 * Static map filled in onCreate; a lookup for any key outside 1..7 returns null.
	 */
	private static Map<Integer, String> map = new HashMap<>();

	protected FoodBean food;

	protected void setData(FoodBean body) {
		if (body != null) {
			// Each of the four meal fields must be non-null, because replace is called on all of
			// them; a field such as "rice,egg" is shown as two lines.
			String s1 = body.Breakfast.replace(',', '\n');
			String s2 = body.Lunch.replace(',', '\n');
			String s3 = body.Soup.replace(',', '\n');
			String s4 = body.AfternoonTea.replace(',', '\n');

			food1_text.setText(s1);
			food2_text.setText(s2);
			food3_text.setText(s3);
			food4_text.setText(s4);
		}

	}

	String date, week;
}
