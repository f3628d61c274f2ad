/*
 * Lets the user tick up to a maximum number of device images and returns their file paths. It
 * starts from a copy of any paths passed in, then asks for the read permission for this platform
 * level. Images are listed only once the permission is held. The grid adapter shares the pictures
 * list, so rows appear once loadPictures fills it. Each tap updates selected, the tick marks and
 * the "完成(n/max)" count. Done returns selected with RESULT_OK.
 */
package com.lanmelio.jyt.gallery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.BaseActivity;
import com.lanmelio.jyt.adapter.base.BaseListAdapter;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.view.ImageViewGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图片中勾选至多 "intent_max_num" 张；"intent_selected_picture" 为已选的文件路径。
 * 点"完成"以 RESULT_OK 返回 "intent_selected_picture"（ArrayList&lt;String&gt; 文件路径）。
 */
public class SelectPictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code passed with the permission request.
	 */
	private static final int REQUEST_READ_IMAGES = 1;

	private int maxNum;
	private ArrayList<String> selected;
	/**
	 * Also the adapter's list, since BaseListAdapter keeps a non-null list as is.
	 */
	private List<String> pictures = new ArrayList<String>();
	private PictureAdapter adapter;
	private TextView action;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picture);
		initTitle();
		maxNum = getIntent().getIntExtra("intent_max_num", 9);
		selected = (ArrayList<String>) getIntent().getSerializableExtra("intent_selected_picture");
		// The paths are copied, so ticking changes this page's own list and not the object read
		// from the intent.
		selected = selected == null ? new ArrayList<String>() : new ArrayList<String>(selected);
		action = (TextView) findViewById(R.id.action);
		action.setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.select_picture_grid);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setEmptyView(findViewById(R.id.select_picture_empty));
		grid.setOnItemClickListener(this);
		showCount();

		// From API 33 the image-read permission is READ_MEDIA_IMAGES; earlier levels use
		// READ_EXTERNAL_STORAGE.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES
				: android.Manifest.permission.READ_EXTERNAL_STORAGE;
		// Below API 23 permissions are granted at install, so images load at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, REQUEST_READ_IMAGES);
		} else {
			loadPictures();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is not checked. A denial leaves the grid empty, and the empty view
		// shows.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPictures();
		} else {
			AppToast.toastShortMessage(mContext, "没有读取手机图片的权限");
		}
	}

	/**
	 * 按加入时间从新到旧列出手机中的图片
	 */
	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(column);
				// Rows with no path are skipped, so grid positions match pictures.
				if (path != null) {
					pictures.add(path);
				}
			}
			cursor.close();
		}
		// The refresh is needed even if nothing was added.
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		// For example, 3 chosen with the default maximum shows "完成(3/9)".
		action.setText("完成(" + selected.size() + "/" + maxNum + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = pictures.get(position);
		// A ticked image is always unticked, even at the limit. At the limit, an unticked image
		// only gets a toast, and nothing is refreshed.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxNum) {
			AppToast.toastShortMessage(mContext, "最多只能选择" + maxNum + "张图片");
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action) {
			Intent data = new Intent();
			// Paths are returned in the order they were ticked, after the ones passed in.
			data.putStringArrayListExtra("intent_selected_picture", selected);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class PictureAdapter extends BaseListAdapter<String> {

		PictureAdapter() {
			super(SelectPictureActivity.this, pictures);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ImageViewGridView cell = (ImageViewGridView) convertView;
			if (cell == null) {
				// Cells are sized from the screen width. The checkbox cannot be clicked or
				// focused, so taps reach the grid's item click listener.
				cell = new ImageViewGridView(mContext, mScreenWidth);
				CheckBox check = new CheckBox(mContext);
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				// The checkbox is kept in the cell's tag, so a reused cell finds it without a
				// search.
				cell.setTag(check);
			}
			String path = pictures.get(position);
			((CheckBox) cell.getTag()).setChecked(selected.contains(path));
			ImageLoader.getInstance().displayImage("file://" + path, cell.getImage(),
					ImageLoadOptions.getDefaultOptions());
			return cell;
		}
	}
}
