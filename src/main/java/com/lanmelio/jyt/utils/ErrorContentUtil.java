/*
 * Overlays two hidden, centered text views on an activity's content, one for loading and one for
 * failure. The caller's loading code drives them through start, success and fail. A tap on the
 * failure text hides it and calls the reload callback again.
 */
package com.lanmelio.jyt.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 详情页的加载状态：加载中、加载失败（点击重新加载）。
 * 创建时即调用一次 reloadCallBack 开始加载。
 */
public class ErrorContentUtil {

	public interface ReloadCallBack {
		void reloadCallBack();
	}

	private TextView loadingView;

	private TextView failView;

	public ErrorContentUtil(Activity activity, final ReloadCallBack reloadCallBack) {
		loadingView = addView(activity, "正在加载...");
		failView = addView(activity, "加载失败，点击重新加载");
		failView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The failure text is hidden before reloading, so the callback starts from a clean
				// state.
				failView.setVisibility(View.GONE);
				reloadCallBack.reloadCallBack();
			}
		});
		// This first load runs inside the constructor, so a caller field meant to hold this object
		// is still unassigned during this call.
		reloadCallBack.reloadCallBack();
	}

	/**
	 * 居中于页面之上、先不显示的文字
	 */
	private static TextView addView(Activity activity, String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.WHITE);
		// Padding of 20 dp is converted to pixels by PixelUtil.
		int padding = PixelUtil.dp2px(20);
		view.setPadding(padding, padding, padding, padding);
		view.setVisibility(View.GONE);
		// The views are added on top of the existing content, centered by the FrameLayout gravity,
		// so they cover the page.
		activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return view;
	}

	/**
	 * 开始加载
	 */
	public void start() {
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载成功
	 */
	public void success() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 加载失败，显示可点击的失败提示
	 */
	public void fail() {
		loadingView.setVisibility(View.GONE);
		failView.setVisibility(View.VISIBLE);
	}
}
