/*
 * Home grid with eight image tiles that route to feature screens. onCreate sizes the tiles so that
 * two tiles and three gaps fill the screen width. onClick opens most screens directly but checks
 * the logged-in user's class data before opening the student, course, class-album and growth-album
 * screens. The remote-monitoring tile first fetches an access token over HTTP and opens the camera
 * list only from the success callback. A back press exits only when it comes within two seconds of
 * the previous one.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.PixelUtil;
import com.videogo.androidpn.AndroidpnUtils;
import com.videogo.openapi.EzvizAPI;
import com.videogo.ui.cameralist.CameraListActivity;

import java.util.List;

import org.apache.http.Header;

public class KindergartenActivity extends BaseActivity {
	protected static final String TAG = "KindergartenActivity";
	/**
	 * Static, so the value outlives this activity instance. It starts at 0, so the first back
	 * press never exits.
	 */
	private static long firstTime; // 记录再按一次退出的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kindergarten);

		// The returned views are the same eight tiles, resized in the loop below.
		List<View> imageViews = addOnClickListener(R.id.imageView1,
				R.id.imageView2, R.id.imageView3, R.id.imageView4,
				R.id.imageView5, R.id.imageView6, R.id.imageView7,
				R.id.imageView8);

		int space = PixelUtil.dp2px(10);
		// Example: on a 1080 px wide screen where dp2px(10) gives 30, the width is (1080 - 90) / 2
		// = 495.
		int width = (mScreenWidth - 3 * space) / 2;
		// Multiplying before dividing keeps integer precision: 132 * 495 = 65340, and 65340 / 215
		// gives 303.
		int height = 132 * width / 215; // 因为背景图片尺寸是215 x 132
										// pixel，如果不是这种尺寸，可以改动这里

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// One params object is shared by every tile. With left and top margins only, the right gap
		// comes from what is left of the row.
		params.setMargins(space, space, 0, 0);
		for (View view : imageViews) {
			view.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageView1:// 学生档案

			// A user with no classes, either null or an empty array, gets the no-permission toast
			// instead of the screen.
			if (getLoginUser().Clzsses == null || getLoginUser().Clzsses.length == 0) {
				AppToast.toastShortMessage(mContext, "对不起，您没有权限查看该内容！");
			} else {
				intent.setClass(this, StudentListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.imageView2:// 课程表

			if (getLoginUser().Clzsses == null || getLoginUser().Clzsses.length == 0) {
				AppToast.toastShortMessage(mContext, "对不起，您没有权限查看该内容！");
			} else {
				intent.setClass(this, CourseActivity.class);
				intent.putExtra("id", "aa");
				startActivity(intent);
			}
			break;
		case R.id.imageView3:// 营养餐
			intent.setClass(this, FoodActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView4:// 班级相册
			// The album also needs HasClassPhoto to be non-empty. LoginActivity fills that list
			// from each class's HasClassPhoto flag.
			if (getLoginUser().Clzsses == null || getLoginUser().Clzsses.length == 0 || getLoginUser().HasClassPhoto.size()==0) {
				AppToast.toastShortMessage(mContext, "对不起，您没有权限查看该内容！");
			} else {
				intent.setClass(this, AlbumActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.imageView5:// 成长相册
			if (getLoginUser().Clzsses == null || getLoginUser().Clzsses.length == 0 || getLoginUser().HasGrowPhoto.size()==0) {
				AppToast.toastShortMessage(mContext, "对不起，您没有权限查看该内容！");
			} else {
				intent.setClass(this, GrowingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.imageView6:
			intent.setClass(this, CropActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView7:// 成长日志
			intent.setClass(this, BabyBookListActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView8:// 远程监控
			// The call is asynchronous. Navigation happens only inside the response handler.
			getGetAccessToken();
			break;
		}

	}

	/****
	 * 获取Access_Token 并跳转
	 */
	public void getGetAccessToken() {
		// The progress dialog opens in onStart and is hidden in each outcome branch. State 1 means
		// success, with the token in Body.
		HttpUtil.get("http://203.0.113.10:9999/api/VideoManager/GetAccessToken", new TextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<String>> token = new TypeToken<DataPackage<String>>() {
				};
				DataPackage<String> dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.State == 1) {
					// The token is set on the SDK before the camera list screen starts.
					EzvizAPI.getInstance().setAccessToken(dataPackage.Body);
					Intent toIntent = new Intent(mContext, CameraListActivity.class);
					toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(toIntent);
					//开启接收推送的
					AndroidpnUtils.startPushServer(mContext);
					dialog.hide();
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
					dialog.hide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://203.0.113.10:9999/api/VideoManager/GetAccessToken", throwable);
				dialog.hide();
				AppToast.toastLongMessage(mContext, "链接失败");
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Example: a press at t + 1500 ms after the last one finishes; a press at t + 2500 ms
		// shows the toast. Either way, firstTime is reset below, so each press opens a new
		// two-second window.
		if (firstTime + 2000 > System.currentTimeMillis()) {
			finish();
		} else {
			AppToast.toastShortMessage(this, "再按一次退出程序");
		}
		firstTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		int orientation = getRequestedOrientation();
		// Portrait is forced on every resume, before super.onResume runs.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
}
