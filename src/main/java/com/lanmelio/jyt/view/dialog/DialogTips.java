/*
 * Builds an alert with a title, a message and a confirm button, and a cancel button when asked.
 * Both buttons only close the dialog unless a confirm listener is set before show.
 */
package com.lanmelio.jyt.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：标题、内容、确定按钮，可带"取消"按钮
 */
public class DialogTips {

	private AlertDialog.Builder builder;
	private String okText;

	public DialogTips(Context context, String title, String message, String okText, boolean hasCancel,
			boolean cancelable) {
		// The label is kept so SetOnSuccessListener can replace the positive button under the same
		// text.
		this.okText = okText;
		builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, null)
				.setCancelable(cancelable);
		if (hasCancel) {
			builder.setNegativeButton("取消", null);
		}
	}

	/**
	 * 点"确定"时调用
	 */
	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(okText, listener);
	}

	public void show() {
		// Each call builds and shows a new dialog from the builder's current settings.
		builder.show();
	}
}
