/*
 * Paged list of school-gate entry and exit records for one student, with the student's photo in
 * the header. The student ID and photo path arrive as intent extras. An ID of "0" closes the
 * screen right after the header is set up, before the list or any request exists. Records are
 * fetched ten at a time from an offset equal to the adapter's item count and appended, and
 * loadfinish blocks a new load-more request while one is running.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.InOutAdapter;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.InOutBean;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//校门进出
public class InOutActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private InOutAdapter adapter;
	private XListView listView;
	private List<InOutBean> mList;
	/**
	 * Both values come from the launching intent under the keys stuid and sphoto; studentid must
	 * be non-null, since equals is called on it.
	 */
	private String studentid,stuphoto;
	private ImageView photo;
	private TextView title;
	private static final String TAG = "InOutActivity";

	/**
	 * This activity, used as the context for server-message toasts.
	 */
	private Activity mContext = this;
	private boolean loadfinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_out);
		studentid = getIntent().getStringExtra("stuid");
		stuphoto = getIntent().getStringExtra("sphoto");
		// Title runs before the ID check, so the header photo load starts even when the screen
		// then closes at once.
		Title();
		if (studentid.equals("0")) {
			finish();
			return;
		}
		initListVIew();
	}

	public void Title(){
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.in_out));
		photo = (ImageView) findViewById(R.id.photo_head);
        // The photo extra is a path appended to the server's base address.
        ImageLoader.getInstance().displayImage("http://203.0.113.10:9999/" + stuphoto,
                photo, ImageLoadOptions.getHeaderOptions());
        initTitle();
	}
	
	// 初始化ListView
	private void initListVIew() {
		listView = (XListView) findViewById(R.id.listView1);
		mList = new ArrayList<InOutBean>();
		adapter = new InOutAdapter(InOutActivity.this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.startLoadMore();
	}

	private void loadData() {
		// Start is the number of records already listed, so 10 shown gives Start=10, Count=10 for
		// the second page.
		String url = "http://203.0.113.10:9999/api/SchoolAttendance/GetSchoolAttendanceByStudentID?StudentID="
				+ studentid
				+ "&Start=" + adapter.getCount() + "&Count=10";
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// Failures are only logged; the list keeps what it has, and onFinish still
				// re-enables paging.
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String str) {
				TypeToken<DataPackage<List<InOutBean>>> token = new TypeToken<DataPackage<List<InOutBean>>>() {
				};
				DataPackage<List<InOutBean>> dataPackage = GSONUtils.fromJson(
						str, token);
				if (dataPackage.State == 1) {
					// An empty page adds nothing and shows no message.
					if (CollectionUtils.isNotEmpty(dataPackage.Body)) {
						adapter.addAll(dataPackage.Body);
					}
				} else {
					AppToast.toastShortMessage(mContext,
							dataPackage.CustomMessage);
				}
			}

			@Override
			public void onStart() {
				loadfinish = false;
			}

			@Override
			public void onFinish() {
				// This runs after either outcome, stopping the footer indicator and allowing the
				// next load-more.
				listView.stopLoadMore();
				loadfinish = true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is pending, so repeated scroll triggers cannot fetch the same
		// offset twice.
		if (loadfinish) {
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Result code 1 clears the records and fetches the first page again from offset zero.
		case 1:
			adapter.list.clear();
			loadData();
			break;
		}
	}
}
