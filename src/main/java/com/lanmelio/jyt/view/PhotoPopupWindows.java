/*
 * A bottom popup offering camera, gallery or cancel, shown as soon as it is constructed. The
 * constructor inflates the layout and gives the same click handler to all three buttons. It then
 * shows the window at the bottom of parent's window. Callers set the camera and choose listeners
 * on the returned object before the user taps. Every tap dismisses the popup first.
 */
package com.lanmelio.jyt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanmelio.jyt.R;

/**
 * 底部弹出的选图菜单：拍照 / 从相册选择 / 取消。创建即显示在 parent 所在窗口底部。
 */
public class PhotoPopupWindows extends PopupWindow {

	private View.OnClickListener cameraOnclick;
	private View.OnClickListener chooseOnclick;

	public PhotoPopupWindows(Context context, View parent) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.photo_popup, null);
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Cancel matches neither id, so that tap only dismisses.
				if (v.getId() == R.id.photo_popup_camera) {
					cameraOnclick.onClick(v);
				} else if (v.getId() == R.id.photo_popup_choose) {
					chooseOnclick.onClick(v);
				}
			}
		};
		view.findViewById(R.id.photo_popup_camera).setOnClickListener(click);
		view.findViewById(R.id.photo_popup_choose).setOnClickListener(click);
		view.findViewById(R.id.photo_popup_cancel).setOnClickListener(click);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background set let a touch outside the menu, or
		// the back key, dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Taps are handled on the main thread after the constructor returns, so listeners set
		// right after construction are in place before any tap.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setCameraOnclick(View.OnClickListener listener) {
		cameraOnclick = listener;
	}

	public void setChooseOnclick(View.OnClickListener listener) {
		chooseOnclick = listener;
	}
}
