/*
 * Shows the photo albums of one class as a grid, paging ten albums per request and reloading when
 * a child screen reports a change. onCreate picks the login user's first class that has class
 * photos and builds the adapter over msgList. It puts the grid into a layout that becomes the
 * header of a pull-to-load XListView. onLoadMore calls loadItems only while no request is running.
 * The adapter's current count is the paging offset, so every reload path clears adapter.list
 * before calling loadItems and so starts again from the first album.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.AlbumAdapter;
import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.GridViewNoScrollBars;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private AlbumAdapter adapter;
	private Clzss curClzss;
	private LinearLayout titlelLayout;
	private XListView listView;
	private GridViewNoScrollBars gridView;
	private View layout;
	private List<AlbumBean> msgList;
	/**
	 * True while no request is in flight: onStart clears it and onFinish sets it again, so pulls
	 * made during a load are ignored.
	 */
	private boolean loadFinish = true;
	private TextView title ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		// Expects HasClassPhoto to hold at least one class; an empty list throws here.
		curClzss = getLoginUser().HasClassPhoto.get(0);
		// The album grid lives in this separate layout, which initListVIew adds as the list
		// header, so the albums scroll with the list.
		layout = inflateView(R.layout.listview_item_gridview);
		gridView = (GridViewNoScrollBars) layout.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		msgList = new ArrayList<AlbumBean>();
		adapter = new AlbumAdapter(this, msgList);
		gridView.setAdapter(adapter);
		Title();
		initListVIew();
	}

	private TextView action;

	/*
	 * 加载题目
	 */
	public void Title() {
		String TITLE = getResources().getString(R.string.new_album);
		titlelLayout = (LinearLayout) findViewById(R.id.titlelayout);
		titlelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ClzssSelectActivity.class);
				intent.putExtra("type",3);
				startActivityForResult(intent, Constant.CHOOSE_CLZSS);

			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(curClzss.Name);
		action = (TextView) findViewById(R.id.action);
		action.setText(TITLE);
		action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlbumActivity.this,
						AddAlbumActivity.class);
				startActivityForResult(intent, Constant.CREATE_ALBUM);

			}
		});
		initTitle();
	}

	private void initListVIew() {
		listView = (XListView) findViewById(R.id.listView);
		listView.setAdapter(null);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.addHeaderView(layout);
		listView.startLoadMore();
	}

	/**
	 * Start is the number of albums already shown, so each call asks for the next ten: with 20
	 * shown, the query ends Start=20&Count=10, and after a clear it ends Start=0&Count=10.
	 */
	private void loadItems() {
		String url = "http://203.0.113.10:9999/"
				+ "api/SchoolAlbum/GetSchoolAlbumList?ClzssID="
				+ curClzss.ID
				+ "&Start=" + adapter.getCount() + "&Count=10";
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(url, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<List<AlbumBean>>> token = new TypeToken<DataPackage<List<AlbumBean>>>() {
				};
				DataPackage<List<AlbumBean>> dataPackage = GSONUtils.fromJson(
						data, token);
				// State 1 means success. An empty page still notifies the adapter, so a list that
				// was cleared before the reload is redrawn empty. Any other state shows the
				// server's CustomMessage.
				if (dataPackage.State == 1) {
					if (CollectionUtils.isNotEmpty(dataPackage.Body)) {
						adapter.addAll(dataPackage.Body);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					AppToast.toastShortMessage(mContext,
							dataPackage.CustomMessage);
				}

			}

			@Override
			public void onStart() {
				loadFinish = false;
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the footer always stops and
				// loading is re-enabled.
				listView.stopLoadMore();
				loadFinish = true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, AlbumDetailActivity.class);
		intent.putExtra("item", ((AlbumBean) adapter.getItem(position)));
		startActivityForResult(intent, Constant.REFRESH);

	}

	/**
	 * Pull-to-refresh is turned off in initListVIew, so nothing calls for work here.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (loadFinish)
			loadItems();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on the result code, not the request code. AlbumDetailActivity returns REFRESH
		// from its back button and after deleting an album. Each case clears the list so the
		// reload starts at offset zero.
		switch (resultCode) {
		case Constant.CREATE_ALBUM:
			adapter.list.clear();
			loadItems();
			break;
		case Constant.REFRESH:
			adapter.list.clear();
			loadItems();
			break;
		case Constant.CHOOSE_CLZSS:
			Clzss Clzss = (Clzss) data.getSerializableExtra("Clzss");
			// Choosing the class already shown changes nothing; a different class replaces
			// curClzss, retitles the screen and reloads its first page.
			if (Clzss.ID != curClzss.ID) {
				curClzss = Clzss;
				title.setText(curClzss.Name);
				adapter.list.clear();
				loadItems();
			}
			break;
		}
	}
}
