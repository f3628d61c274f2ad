/*
 * Shows one notice's title, date, school, text and optional photo, fetched by the notice ID passed
 * in the "noticeid" extra. onCreate binds the views and builds an ErrorContentUtil whose reload
 * callback is the only shown caller of loadData. loadData reports each request's progress to that
 * helper: start when the request begins, success once setData has filled the views, and fail on a
 * network error or on a non-success State.
 */
package com.lanmelio.jyt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.NoticeDetailBean;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.ErrorContentUtil;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;

public class NoticeDetailActivity extends BaseActivity {
	private static final String TAG = "NoticeDetailActivity";

	private long id;

	private TextView title;

	private SimpleDateFormat sdf;

	private TextView noticetitle;

	private TextView date;

	private TextView school;

	private TextView content;

	private ImageView photo;

	private ErrorContentUtil errorContent;
	
	/**
	 * The last notice loaded successfully, kept after setData has shown it.
	 */
	protected NoticeDetailBean detail;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_detail);
		noticetitle = (TextView) findViewById(R.id.noticetitle);
		date = (TextView) findViewById(R.id.date);
		school = (TextView) findViewById(R.id.school);
		content = (TextView) findViewById(R.id.content);
		photo = (ImageView) findViewById(R.id.imageView1);
		// Formats notice dates as year-month-day only, using the device locale.
		sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

		initTitle();
		Title();
		id = getIntent().getLongExtra("noticeid", -1);
		if (id == 0) {
			finish();
		}
		errorContent = new ErrorContentUtil(mContext,
				new ErrorContentUtil.ReloadCallBack() {

					@Override
					public void reloadCallBack() {
						loadData();
					}
				});
	}

	public void Title() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.notice_detail));
	}

	private void loadData() {
		String url = "http://203.0.113.10:9999/api/Notice/GetNoticeDetail/" + id;
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
				errorContent.fail();
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<NoticeDetailBean>> token = new TypeToken<DataPackage<NoticeDetailBean>>() {
				};
				DataPackage<NoticeDetailBean> dataPackage = GSONUtils
						.fromJson(data, token);

				// A non-success State is passed on to onFailure with a null throwable, after the
				// server message is toasted. The error helper then shows its failure state just as
				// it does for a network error.
				if (dataPackage.State == 1) {
					detail = dataPackage.Body;
					setData(dataPackage.Body);
					errorContent.success();
				} else {
					AppToast.toastShortMessage(mContext,dataPackage.CustomMessage);
					onFailure(statusCode, headers, dataPackage.CustomMessage, null);
				}
			}

			@Override
			public void onStart() {
				errorContent.start();
			}
			
		});
	}

	/**
	 * Does nothing for a null body. The photo is requested only when the notice asks for it, from
	 * the server root joined with the relative Photo path. A null or empty SchoolName falls back
	 * to a fixed platform name.
	 */
	protected void setData(NoticeDetailBean body) {
		if(body != null){
			if(body.IsShowPhotoInDetail){
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10:9999/" + body.Photo, photo, ImageLoadOptions.getEmptyOptions());
			}
			noticetitle.setText(body.Title);
			// SimpleDateFormat.format needs Date to be a Date or a Number; any other type throws
			// IllegalArgumentException.
			date.setText(sdf.format(body.Date));
			if(body.SchoolName != null && !body.SchoolName.equals("")){
				school.setText(body.SchoolName);
			}else{
				school.setText("幼教智慧云平台");
			}
			content.setText(body.Content);
		}
	}

	/**
	 * Overrides the base click handler with no action.
	 */
	@Override
	public void onClick(View v) {
	}

}
