/*
 * Lists experts page by page in an XListView, where pulling to load more fetches ten entries at a
 * time. Each page begins at the number of rows the adapter already holds. The loadfinish flag,
 * cleared in onStart and set again in onFinish, keeps a second page request from starting while
 * one is in flight. Tapping a row opens CropDetailActivity with that expert's ID.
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
import com.lanmelio.jyt.adapter.CropAdapter;
import com.lanmelio.jyt.bean.CropBean;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CropActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private TextView title;
	/**
	 * Shadows the base class's context field with this activity; it is used for toasts.
	 */
	private Activity mContext = this;
	private XListView listView;
	private List<CropBean> mList;
	private CropAdapter adapter;
	private static final String TAG = "CropActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop);
		initListView();
		Title();
	}

	public void Title() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.crop));
		initTitle();
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.listView1);
		mList = new ArrayList<CropBean>();
		adapter = new CropAdapter(this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Only loading more is enabled, and refresh is off; startLoadMore begins the first load
		// through the listener instead of a direct loadData call.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.startLoadMore();
	}

	@SuppressWarnings("serial")
	private void loadData() {
		// The offset is the adapter's current row count, so with 20 rows shown the request asks
		// for Start=20&Count=10.
		String url = "http://203.0.113.10:9999/api/Expert/GetExpertList?Start="
				+ adapter.getCount() + "&Count=10";
		HttpUtil.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				TypeToken<DataPackage<List<CropBean>>> token = new TypeToken<DataPackage<List<CropBean>>>() {
				};
				DataPackage<List<CropBean>> bean = GSONUtils.fromJson(responseString,
						token);
				if (bean.State == 1) {

					// A null or empty page adds nothing.
					if (CollectionUtils.isNotEmpty(bean.Body)) {
						adapter.addAll(bean.Body);
					}
				} else {
					AppToast.toastShortMessage(mContext, bean.CustomMessage);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the footer is always reset and
				// further loads are allowed again.
				listView.stopLoadMore();
				loadfinish = true;
			}

			@Override
			public void onStart() {
				loadfinish = false;
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CropDetailActivity.class);
		// position is one ahead of the index into mList, so the first data row is read at index 0.
		intent.putExtra("cropid", mList.get(position - 1).ID);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * True while no page request is running; onLoadMore is ignored while it is false.
	 */
	private boolean loadfinish = true;

	@Override
	public void onLoadMore() {
		if (loadfinish) {
			loadData();
		}
	}

}
