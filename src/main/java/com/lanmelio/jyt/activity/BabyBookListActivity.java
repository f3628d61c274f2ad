/*
 * Shows growth album entries for one of the logged-in user's classes, ten per request, as the list
 * asks for more. The first class is the default. Tapping the title opens ClzssSelectActivity, and
 * its result switches the class and reloads from the start. The loadfinish flag is cleared while a
 * request is running and set again when it ends. onLoadMore checks it, so requests from the list
 * never overlap.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.GrowingAdapter;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.GrowAlbum;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.constant.NetRequestConstant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//成长日志：家长发表的成长点滴
public class BabyBookListActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = "BabyBookListActivity";

	private XListView listView;
	private GrowingAdapter adapter;
	private TextView title;
	/**
	 * True while no request is in flight; starts true so the first load-more is accepted.
	 */
	private boolean loadfinish = true;
	private Clzss curClzss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_book_list);
		// A user with no classes gets a toast and the page closes. The return keeps setup from
		// reading Clzsses[0], which does not exist. Each getLoginUser call parses the stored user
		// again.
		if (getLoginUser().Clzsses == null || getLoginUser().Clzsses.length == 0) {
			AppToast.toastShortMessage(mContext, "对不起，您没有权限查看该内容！");
			finish();
			return;
		}
		curClzss = getLoginUser().Clzsses[0];
		Title();
		initListView();
	}

	private void Title() {
		findViewById(R.id.titlelayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ClzssSelectActivity.class);
				// Type 2 makes the selector list the user's Clzsses rather than the classes with
				// albums.
				intent.putExtra("type", 2);
				startActivityForResult(intent, Constant.CHOOSE_CLZSS);
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(curClzss.Name);
		initTitle();
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.listView1);
		adapter = new GrowingAdapter(BabyBookListActivity.this, new ArrayList<GrowAlbum>());
		listView.setAdapter(adapter);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		// Image loading keeps running during a normal scroll and pauses only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setXListViewListener(BabyBookListActivity.this);
		listView.startLoadMore();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("ClzssID", curClzss.ID);
		// The offset is the number of entries already shown. For example, with 20 loaded this asks
		// for Start 20, Count 10, which is entries 21 to 30.
		params.put("Start", adapter.getCount());
		params.put("Count", 10);
		HttpUtil.get(NetRequestConstant.GetGrowAlbumParentList, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, NetRequestConstant.GetGrowAlbumParentList, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String str) {
				TypeToken<DataPackage<List<GrowAlbum>>> token = new TypeToken<DataPackage<List<GrowAlbum>>>() {
				};
				DataPackage<List<GrowAlbum>> dataPackage = GSONUtils.fromJson(str, token);
				// State 1 means success, and an empty Body adds nothing. Any other state shows the
				// server's CustomMessage.
				if (dataPackage.State == 1) {
					if (CollectionUtils.isNotEmpty(dataPackage.Body)) {
						adapter.addAll(dataPackage.Body);
					}
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}

			@Override
			public void onStart() {
				loadfinish = false;
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the footer always stops and new
				// load-more requests are accepted again.
				listView.stopLoadMore();
				loadfinish = true;
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (loadfinish) {
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, and ClzssSelectActivity sets it when a class is picked.
		// Picking the current class again changes nothing. Clearing the list first makes the next
		// Start 0, so the new class loads from its first entry.
		if (resultCode == Constant.CHOOSE_CLZSS) {
			Clzss clz = (Clzss) data.getSerializableExtra("Clzss");
			if (!clz.ID.equals(curClzss.ID)) {
				curClzss = clz;
				title.setText(curClzss.Name);
				adapter.list.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		}
	}
}
