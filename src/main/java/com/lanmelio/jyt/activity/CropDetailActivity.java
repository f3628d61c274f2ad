/*
 * Displays one expert's details fetched by the ID passed in the "cropid" extra. Loading goes
 * through ErrorContentUtil: its reload callback calls loadData, and onStart, success and failure
 * report start, success and fail to it so that it can show state and offer a retry. A successful
 * reply is kept in detail and written into the name, type, phone, introduction and photo views.
 * Tapping the phone row opens a confirmation dialog that dials the number.
 */
package com.lanmelio.jyt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.CropDetailBean;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.ErrorContentUtil;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.dialog.DialogTips;

import org.apache.http.Header;

public class CropDetailActivity extends BaseActivity {
	private TextView title;
	private TextView Name, ExpertType, Tel, Introduction;
	private ImageView Photo;
	private int id;
	private ErrorContentUtil errorContent;
	/**
	 * Stays null until a successful load; the phone-row click checks it before opening the dialog.
	 */
	protected CropDetailBean detail;
	private static final String TAG = "CropDetailActivity";
	private LinearLayout li;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_detail);
		Title();
		Name = (TextView) findViewById(R.id.textView1);
		ExpertType = (TextView) findViewById(R.id.textView3);
		Tel = (TextView) findViewById(R.id.phone);
		Introduction = (TextView) findViewById(R.id.textView5);
		Photo = (ImageView) findViewById(R.id.imageView1);
		li = (LinearLayout) findViewById(R.id.l1);
		li.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 详情未加载（或加载失败）时没有号码可拨
				if (detail != null) {
					showCallDialog(detail);
				}

			}
		});
		// When the extra is absent the default is -1, and only an ID of exactly 0 closes the
		// screen.
		id = getIntent().getIntExtra("cropid", -1);// 获取传递过来的ID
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
		title.setText(getResources().getString(R.string.detail));
		initTitle();

	}

	@SuppressWarnings("serial")
	private void loadData() {
		// The ID is appended as the last path segment, for example ID 5 ends the path with
		// /GetExpertDetail/5.
		String url = "http://203.0.113.10:9999/api/Expert/GetExpertDetail/"
				+ id;
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
				// Lets ErrorContentUtil show its failure state, from which the reload callback can
				// run loadData again.
				errorContent.fail();

			}

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				TypeToken<DataPackage<CropDetailBean>> token = new TypeToken<DataPackage<CropDetailBean>>() {
				};
				DataPackage<CropDetailBean> bean = GSONUtils.fromJson(responseString,
						token);
				if (bean.State == 1) {
					// Stored before the views are filled so that a later tap on the phone row has
					// a number to use.
					detail = bean.Body;
					setData(bean.Body);
					errorContent.success();
				} else {
					AppToast.toastShortMessage(mContext, bean.CustomMessage);
					// A non-success State goes through onFailure so that it reaches
					// errorContent.fail just like a network error.
					onFailure(statusCode, headers, bean.CustomMessage, null);
				}
			}

			@Override
			public void onStart() {
				errorContent.start();
			}
		});
	}

	protected void setData(CropDetailBean body) {
		if (body != null) {
			Name.setText(body.Name);
			ExpertType.setText(body.ExpertType);
			Tel.setText(body.Tel);
			Introduction.setText(body.Introduction);
			// body.Photo is treated as a path relative to the server root and is joined onto it.
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:9999/" + body.Photo, Photo,
					ImageLoadOptions.getHeaderOptions());
		}

	}

	/**
	 * Shows the number as the dialog message and acts only on confirmation; ACTION_CALL places the
	 * call directly, which Android allows only when the CALL_PHONE permission is granted.
	 */
	public void showCallDialog(final CropDetailBean body) {

		DialogTips dialog = new DialogTips(mContext, "是否拨打电话", body.Tel, "确定",
				true, true);

		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				// A missing or empty number gives a toast instead of starting the call.
				if (body.Tel == null || body.Tel.equals("")) {

					AppToast.toastShortMessage(mContext, "电话为空,无法拨打!");
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + body.Tel));
					startActivity(intent);

				}
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {

	}

}
