package com.lanmelio.jyt.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 详情页的加载状态：加载中、加载失败（点击重新加载）。
 * 创建时即调用一次 reloadCallBack 开始加载。
 */
public class ErrorContentUtil {

	public interface ReloadCallBack {
		void reloadCallBack();
	}

	private Activity mContext;

	private ReloadCallBack reloadCallBack;

	private View loadingView;

	private TextView failView;

	public ErrorContentUtil(Activity activity, ReloadCallBack callBack) {
		this.mContext = activity;
		this.reloadCallBack = callBack;

		LinearLayout loading = new LinearLayout(mContext);
		loading.setOrientation(LinearLayout.HORIZONTAL);
		loading.setGravity(Gravity.CENTER_VERTICAL);
		loading.addView(new ProgressBar(mContext));
		TextView loadingText = new TextView(mContext);
		loadingText.setText("正在加载...");
		loading.addView(loadingText);
		loading.setVisibility(View.GONE);
		loadingView = loading;

		failView = new TextView(mContext);
		failView.setText("加载失败，点击重新加载");
		failView.setGravity(Gravity.CENTER);
		failView.setBackgroundColor(Color.WHITE);
		int padding = PixelUtil.dp2px(20);
		failView.setPadding(padding, padding, padding, padding);
		failView.setVisibility(View.GONE);
		failView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				failView.setVisibility(View.GONE);
				reloadCallBack.reloadCallBack();
			}
		});

		mContext.addContentView(loadingView, centered());
		mContext.addContentView(failView, centered());

		reloadCallBack.reloadCallBack();
	}

	private static FrameLayout.LayoutParams centered() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	/**
	 * 开始加载
	 */
	public void start() {
		failView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载成功
	 */
	public void success() {
		loadingView.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
	}

	/**
	 * 加载失败，显示可点击的失败提示
	 */
	public void fail() {
		loadingView.setVisibility(View.GONE);
		failView.setVisibility(View.VISIBLE);
	}
}
