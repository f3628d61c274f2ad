package com.lanmelio.jyt.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：标题、内容、确定按钮，可带"取消"按钮
 */
public class DialogTips {

	private Context mContext;
	private String title;
	private String message;
	private String okText;
	private boolean hasCancel;
	private boolean cancelable;
	private DialogInterface.OnClickListener onSuccessListener;

	public DialogTips(Context context, String title, String message, String okText, boolean hasCancel,
			boolean cancelable) {
		// 作为TabActivity的子页面时，对话框须挂在父页面上才能显示
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		this.mContext = context;
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.hasCancel = hasCancel;
		this.cancelable = cancelable;
	}

	/**
	 * 点"确定"时调用
	 */
	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		onSuccessListener = listener;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, onSuccessListener)
				.setCancelable(cancelable);
		if (hasCancel) {
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}
}
