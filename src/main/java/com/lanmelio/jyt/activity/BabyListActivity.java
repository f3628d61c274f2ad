/*
 * Lets the user pick students of a class to @-mention. It fetches the class roster, shows it with
 * per-row tick state in BabyListAdapter, and returns the ticked names and IDs. The roster request
 * shows the shared loading dialog while it runs. onClick then reads the ticks from adapter.list.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.BabyListAdapter;
import com.lanmelio.jyt.bean.BabyListBean;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.constant.NetRequestConstant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择被@的宝贝：返回 "value"（选中姓名，以逗号隔开）和 "ids"（选中学生ID）
 */
public class BabyListActivity extends BaseActivity {
	private static final String TAG = "BabyListActivity";

	private BabyListAdapter adapter;
	private Clzss curClzss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_list);
		// The caller must pass a Clzss under "clz"; loadData reads its ID.
		curClzss = (Clzss) getIntent().getSerializableExtra("clz");
		initTitle();
		findViewById(R.id.action).setOnClickListener(this);
		adapter = new BabyListAdapter(this, new ArrayList<BabyListBean>());
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("ClzssID", curClzss.ID);
		HttpUtil.get(NetRequestConstant.GETSTUDENTSBYCLASSID, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, NetRequestConstant.GETSTUDENTSBYCLASSID, throwable);
				AppToast.toastShortMessage(mContext, "网络连接失败，请检查当前网络！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<List<BabyListBean>>> token = new TypeToken<DataPackage<List<BabyListBean>>>() {
				};
				DataPackage<List<BabyListBean>> dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.State == 1) {
					if (CollectionUtils.isNotEmpty(dataPackage.Body)) {
						// 适配器用 state 记录勾选，进园状态不作为勾选
						for (BabyListBean bean : dataPackage.Body) {
							bean.state = false;
						}
						// setList replaces any earlier roster, so a reload never duplicates rows.
						adapter.setList(dataPackage.Body);
					}
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}

			@Override
			public void onStart() {
				// The dialog is created in BaseActivity.onCreate, which has already run here.
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action:
			String value = "";
			List<Object> ids = new ArrayList<Object>();
			// Names are joined in list order, with a comma before every name but the first. For
			// example, ticking A and C gives value "A,C" and ids [A.ID, C.ID].
			for (BabyListBean bean : adapter.list) {
				if (bean.state) {
					value += (ids.isEmpty() ? "" : ",") + bean.Name;
					ids.add(bean.ID);
				}
			}
			// With nothing ticked, the page stays open and returns no result.
			if (ids.isEmpty()) {
				AppToast.toastShortMessage(mContext, "你还没有选择被@宝贝");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("value", value);
			// The IDs go back as an Object array extra under "ids".
			intent.putExtra("ids", ids.toArray());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
