/*
 * Paged list of growth albums for one of the teacher's classes, starting with the first class of
 * the logged-in user. Each load-more request asks for ten albums beginning at the adapter's
 * current item count and appends whatever comes back. The loadfinish flag is cleared when a
 * request starts and set when it ends, which keeps load-more from sending a second request while
 * one is in flight. Tapping the title picks another class, which clears and reloads the list; the
 * action button opens the add screen for the current class.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.GrowingAdapter;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.GrowAlbum;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//成长相册
public class GrowingActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private XListView listView;
	private List<GrowAlbum> mList;
	private GrowingAdapter adapter;
	private TextView title;
	private TextView nextaction;
	private LinearLayout titlelLayout;
	/**
	 * True while no album request is running; the loadData handler turns it off at start and back
	 * on at finish.
	 */
	private boolean loadfinish=true;
	/**
	 * Class whose albums are listed. Its ID goes into every request and is compared with any newly
	 * picked class.
	 */
	private Clzss curClzss;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growing);
		curClzss = getLoginUser().Clzsses[0];
		Title();
		initListView();
	}
	
	public void Title(){
		titlelLayout = (LinearLayout) findViewById(R.id.titlelayout);
		titlelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ClzssSelectActivity.class);
				// Type 3 is passed to the picker; the chosen class comes back under the extra key
				// Clzss with result code CHOOSE_CLZSS.
				intent.putExtra("type", 3);
				startActivityForResult(intent, Constant.CHOOSE_CLZSS);
			}

		});
		title = (TextView) findViewById(R.id.title);
		title.setText(getLoginUser().Clzsses[0].Name);
		nextaction = (TextView) findViewById(R.id.action);
		nextaction.setText(getResources().getString(R.string.appear));
		nextaction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("clz", curClzss);
				intent.setClass(GrowingActivity.this, AddGrowingActivity.class);
				// onActivityResult switches on the result code, where 9 clears the list and
				// restarts loading.
				startActivityForResult(intent, 9);
			}
		});
		initTitle();
	}
	
	private void initListView(){
		listView = (XListView) findViewById(R.id.listView1);
		mList = new ArrayList<GrowAlbum>();
		adapter = new GrowingAdapter(GrowingActivity.this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		listView.setPullLoadEnable(true);
		// Only bottom paging is used, and onRefresh is empty, so pull-to-refresh stays disabled.
		listView.setPullRefreshEnable(false);
		// With these flags, image loading keeps running during normal scrolling and pauses only
		// while the list is flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setXListViewListener(GrowingActivity.this);
		listView.startLoadMore();
		registerForContextMenu(listView);
	}
	
	private void loadData(){
		// The offset is the number of albums already shown. With 20 loaded, the next call asks for
		// Start=20, Count=10, and the results are appended as items 20 to 29.
		String url = "http://203.0.113.10:9999/api/GrowAlbum/GetGrowAlbumTeacherList?ID="+getLoginUser().ID+"&ClzssID="+curClzss.ID+"&Start="+adapter.getCount()+"&Count=10";
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(responseString, throwable);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String str) {
				TypeToken<DataPackage<List<GrowAlbum>>>token = new TypeToken<DataPackage<List<GrowAlbum>>>(){};
				DataPackage<List<GrowAlbum>>dataPackage = GSONUtils.fromJson(str, token);
				if (dataPackage.State == 1) {
					// An empty or missing page adds nothing, so the list stays as it is once the
					// end is reached.
					if (CollectionUtils.isNotEmpty(dataPackage.Body)) {
						adapter.addAll(dataPackage.Body);
					}
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}

			@Override
			public void onStart() {
				loadfinish = false;
			}
			
			@Override
			public void onFinish() {
				// This runs after success and failure alike, so the footer spinner stops and
				// paging is re-enabled even when a request fails.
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
		// Calls made while a page is still loading are ignored, not queued.
		if(loadfinish){
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 9:
			// Emptying the list resets the offset to zero, so loading starts again from the first
			// page.
			adapter.list.clear();
			listView.startLoadMore();
			break;
		case Constant.CHOOSE_CLZSS:
			Clzss clz = (Clzss) data.getSerializableExtra("Clzss");
			// Picking the class already shown does nothing. A different class replaces curClzss,
			// clears the list with a redraw and fetches its first page.
			if (clz.ID != curClzss.ID) {
				curClzss = clz;
				title.setText(curClzss.Name);
				adapter.list.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
