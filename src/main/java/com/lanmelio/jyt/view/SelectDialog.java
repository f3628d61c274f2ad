/*
 * A titled list dialog for picking an action on one object. setData fills the list with plain text
 * rows. show(data) remembers the object and opens the dialog. A tap on a row hands the row view,
 * its position and that object to the listener given at construction. The dialog stays open after
 * a pick until hide is called.
 */
package com.lanmelio.jyt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelio.jyt.R;

/**
 * 带标题的选项对话框；show(data) 记下本次操作的对象，点选项时连同位置一起交给监听器
 */
public class SelectDialog {

	private Dialog mDialog;
	private ListView mListView;
	/**
	 * The object from the latest show call; each show replaces it, so one dialog can serve many
	 * rows.
	 */
	private Object mData;

	public SelectDialog(Context context, String title, final OnItemClickListener listener) {
		mDialog = new Dialog(context);
		// This must come before setContentView, because window features are fixed once content is
		// set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.select_dialog);
		mDialog.setCanceledOnTouchOutside(true);
		TextView titleView = (TextView) mDialog.findViewById(R.id.select_dialog_title);
		titleView.setText(title);
		mListView = (ListView) mDialog.findViewById(R.id.select_dialog_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mData is read when the click happens, so the listener gets the object from the
				// most recent show.
				listener.onItemClick(view, position, mData);
			}
		});
	}

	public void setData(String[] items) {
		mListView.setAdapter(new ArrayAdapter<String>(mDialog.getContext(),
				android.R.layout.simple_list_item_1, items));
	}

	public void show(Object data) {
		mData = data;
		mDialog.show();
	}

	public void hide() {
		mDialog.dismiss();
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position, Object data);
	}
}
