/*
 * Shows a paged list of notices of one category for the logged-in user's school, and opens a
 * notice's detail when it is tapped. The category comes from the "id" intent extra. onCreate sets
 * the title for that category, then builds the XListView with load-more on and pull-to-refresh
 * off. Each load-more event goes through onLoadMore to loadData, which requests the next ten
 * notices starting at the adapter's current count and appends what comes back. The loadfinish flag
 * is cleared when a request starts and set again when it finishes, so at most one page request
 * runs at a time.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.NoticeAdapter;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.NoticeBean;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.db.SQLiteDataController;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "NoticeActivity";

	private List<NoticeBean> mList;

	/**
	 * Notice category read from the "id" extra; 0 means no category was passed.
	 */
	private int Type;

	private XListView listView;

	private NoticeAdapter adapter;

	private TextView title;

	private Activity mContext = this;

	/**
	 * True while no page request is running; onLoadMore checks it before starting another.
	 */
	private boolean loadfinish = true;

	private Long schoolID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		schoolID = getLoginUser().SchoolID;
		Type = getIntent().getIntExtra("id", 0);
		if (Type == 0) {
			finish();
		}
		initTitle();
		Title();
		initListView();
	}

	/**
	 * Only the two known categories set a title and call initNoticeCount for that category; any
	 * other value falls through with no change.
	 */
	public void Title() {
		switch (Type) {
		case Constant.NOTICE_FLAT:
			title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.platformnotice));
			SQLiteDataController.initNoticeCount(this, Constant.NOTICE_FLAT);
			break;
		case Constant.NOTICE_SCHOOL:
			title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.schoolnotice));
			SQLiteDataController.initNoticeCount(this, Constant.NOTICE_SCHOOL);
			break;
		}
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.notice);
		mList = new ArrayList<NoticeBean>();
		adapter = new NoticeAdapter(this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.startLoadMore();
	}

	/**
	 * Offset paging: Start is the number of rows already shown, so after two pages of 10 the third
	 * request asks for Start=20&Count=10.
	 */
	private void loadData() {
		String url = "http://203.0.113.10:9999/api/Notice/GetNoticeList?Type=" + Type + "&SchoolID=" + schoolID
				+ "&Start=" + adapter.getCount() + "&Count=10";
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onStart() {
				loadfinish = false;
			}

			@Override
			public void onFinish() {
				listView.stopLoadMore();
				loadfinish = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<List<NoticeBean>>> token = new TypeToken<DataPackage<List<NoticeBean>>>() {
				};
				DataPackage<List<NoticeBean>> dataPackage = GSONUtils
						.fromJson(data, token);

				// State 1 is success. An empty or missing Body adds nothing, so loading more past
				// the end leaves the list as it is. Any other state shows the server's
				// CustomMessage.
				if (dataPackage.State == 1) {
					if(CollectionUtils.isNotEmpty(dataPackage.Body)) {
						adapter.addAll(dataPackage.Body);
					}
				} else {
					AppToast.toastShortMessage(mContext ,dataPackage.CustomMessage);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		// The clicked position is reduced by one before indexing mList, so the row at position 1
		// opens the notice in mList.get(0).
		intent.putExtra("noticeid", mList.get(position - 1).ID);
		startActivity(intent);
		
	}

	/**
	 * Has no effect; pull-to-refresh is turned off in initListView, so only load-more fills the
	 * list.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// A load-more event that arrives while a request is still running is dropped, not queued,
		// so the same Start offset is never requested twice at once.
		if (loadfinish) {
			loadData();
		}
	}
}
