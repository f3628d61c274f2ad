/*
 * Base for the app's pages. onCreate stores the context, inflater and screen width, registers the
 * page with AppManager, and builds a loading dialog and an upload progress dialog. onDestroy
 * dismisses both dialogs and unregisters the page. Subclasses must call super.onCreate before
 * using dialog, mInflater or mScreenWidth. The page is also the click listener for views wired
 * through addOnClickListener. The default onClick ignores clicks; subclasses override it.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppManager;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.utils.GSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Activity mContext;

	protected User user;

	/**
	 * 加载中对话框
	 */
	public ProgressDialog dialog;

	/**
	 * 上传进度对话框
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Screen width in pixels, read once at creation.
	 */
	protected int mScreenWidth;

	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		AppManager.getAppManager().addActivity(this);

		// 作为TabActivity的子页面时，对话框须挂在父页面上才能显示
		Context dialogContext = getParent() != null ? getParent() : this;
		dialog = new ProgressDialog(dialogContext);
		dialog.setMessage("正在加载...");
		dialog.setCanceledOnTouchOutside(false);

		progressDialog = new ProgressDialog(dialogContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在上传...");
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from outliving its page's window.
		dialog.dismiss();
		progressDialog.dismiss();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 登录时保存的用户
	 */
	public User getLoginUser() {
		// Reads and parses the stored JSON on every call, so callers get a fresh object each time.
		return GSONUtils.fromJson(getSharedPreferences("JYT_Teacher", MODE_PRIVATE).getString("user", null), User.class);
	}

	/**
	 * 标题栏：返回键关闭当前页面
	 */
	protected void initTitle() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each id must name a view in the current layout, or setOnClickListener is called on null. The
	 * views are returned in the order of the ids.
	 */
	protected List<View> addOnClickListener(int... ids) {
		List<View> views = new ArrayList<View>();
		for (int id : ids) {
			View view = findViewById(id);
			view.setOnClickListener(this);
			views.add(view);
		}
		return views;
	}

	protected View inflateView(int layout) {
		return mInflater.inflate(layout, null);
	}

	public void startAnimActivity(Intent intent) {
		startActivity(intent);
		// Applies a fade in and out instead of the default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startAnimActivity(Class<?> cls) {
		startAnimActivity(new Intent(this, cls));
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView() {
		View focus = getCurrentFocus();
		// Does nothing when no view has focus.
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
