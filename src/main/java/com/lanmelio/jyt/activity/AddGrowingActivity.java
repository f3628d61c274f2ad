/*
 * Builds and posts a growth entry made of a text thought, photos, a visibility range and, for
 * private entries, a set of tagged children. Picked images are copied as thumbnails on a
 * background thread into drr, which both drives the photo grid and lists the files uploaded;
 * imagePaths keeps the picker's own selection so it can be handed back when picking again. Range
 * and child choices come back through onActivityResult, and saveData checks text, photos, range
 * and tagged children in that order before sending a multipart request. Thumbnails under
 * PhotoFileUtils.SDPATH are deleted when the activity is destroyed.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.PhotoGridAdapter;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.GrowAlbumAdd;
import com.lanmelio.jyt.bean.GrowAlbumAttrAdd;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.gallery.SelectPictureActivity;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.BitmapUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.JSONUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.PhotoFileUtils;
import com.lanmelio.jyt.utils.StringUtils;
import com.lanmelio.jyt.view.GridViewNoScrollBars;
import com.lanmelio.jyt.view.PhotoPopupWindows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * @功能描述: 发表成长
 */
public class AddGrowingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PhotoGridAdapter.OnRemoveItemListener {

	/**
	 * Directory for the camera's temporary capture file; onCreate creates it if it does not exist.
	 */
	protected static String tempFileDic = Environment.getExternalStorageDirectory() + File.separator + "youyun_teacher/temp/graw/";
	private EditText comment_content, idea;
	private TextView title, nextaction, range, baby;
	private View rl2;
	/**
	 * drr holds paths of the generated thumbnails that are shown and uploaded, while imagePaths
	 * holds the source paths the picker returned.
	 */
	private ArrayList<String> drr = new ArrayList<String>();
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Formats the current time down to milliseconds to give each thumbnail file its name.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.getDefault());
	private GridView gridview;
	private PhotoGridAdapter adapter;
	/**
	 * Limit handed to the picker and checked before a camera shot is accepted.
	 */
	private int maxSize = 8;
	/**
	 * -1 means no range chosen, 0 is private and needs tagged children, 1 is everyone; onCreate
	 * starts it at 1.
	 */
	private int rang = -1;
	/**
	 * Child IDs returned by BabyListActivity; saveData requires them only when rang is 0.
	 */
	private Object[] ids = null;
	private Clzss curClzss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_growing);
		addOnClickListener(R.id.rl1, R.id.rl2);
		rl2 = findViewById(R.id.rl2);
		// The child row starts unclickable because the default range is everyone; choosing private
		// enables it.
		rl2.setClickable(false);
		// 评论内容
		idea = (EditText) findViewById(R.id.comment_content);
		idea.setSelected(false);
		idea.clearFocus();

		range = (TextView) findViewById(R.id.range);
		rang = 1;
		range.setText("全部");
		rl2.setClickable(false);
		baby = (TextView) findViewById(R.id.baby);
		// Class passed in by the caller; its ID goes into the request and the object is forwarded
		// to the child picker.
		curClzss = (Clzss) getIntent().getSerializableExtra("clz");
		Title();
		File file = new File(tempFileDic);
		if (!file.exists())
			file.mkdirs();
	}

	public void Title() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.add_growing));
		nextaction = (TextView) findViewById(R.id.action);
		nextaction.setText(getResources().getString(R.string.refer));
		nextaction.setOnClickListener(this);
		comment_content = (EditText) findViewById(R.id.comment_content);
		comment_content.setFocusable(true);
		comment_content.setFocusableInTouchMode(true);
		gridview = (GridViewNoScrollBars) findViewById(R.id.noScrollgridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		initTitle();
		gridviewInit();

	}

	public void gridviewInit() {
		adapter = new PhotoGridAdapter(mContext, drr);
		adapter.setSelectedPosition(0);
		adapter.setOnRemoveItemListener(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideSoftInputView();

		// Positions below drr.size() are photos and open the viewer with every photo; position
		// drr.size() is the extra cell that opens the picker, e.g. with 3 photos, position 3 opens
		// the picker.
		if (position != drr.size()) {
			Intent intent = new Intent(mContext, PhotoActivity.class);
			intent.putExtra("ID", position);
			Photo[] photos = new Photo[drr.size()];
			for (int i = 0; i < drr.size(); i++) {
				Photo photo = new Photo();
				// Each thumbnail path becomes a file URI string for the viewer.
				photo.SmallPath = Uri.fromFile(new File(drr.get(i))).toString();
				photos[i] = photo;
				Log.i("photo", photos[i].SmallPath);
			}
			intent.putExtra("Photos", photos);
			startActivity(intent);

		} else {
			String sdcardState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				Intent intent = new Intent(mContext, SelectPictureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("intent_max_num", maxSize);
				// Hands the previous selection back to the picker along with the limit.
				bundle.putSerializable("intent_selected_picture", imagePaths);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.REQUESTCODE_TAKE_LOCAL);
			} else {
				AppToast.toastShortMessage(mContext, "sdcard已拔出，不能选择照片");
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl1:
			intent = new Intent(this, RangeActivity.class);
			startActivityForResult(intent, Constant.CHOOSE_RANGE);
			break;
		case R.id.rl2:
			intent = new Intent(this, BabyListActivity.class);
			intent.putExtra("clz", curClzss);
			startActivityForResult(intent, Constant.CHOOSE_CHILD);
			break;
		case R.id.action:
			try {
				saveData();

			} catch (Exception e) {
				LogUtil.e("", e);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order so only the first missing item is reported; the request carries the
	 * entry as JSON in the data field plus each thumbnail as File0, File1 and so on.
	 */
	private void saveData() throws Exception {
		String Name = idea.getText().toString();
		if (StringUtils.isEmpty(Name)) {
			idea.setError("请输入这一刻的想法");
		} else if (drr.size() == 0) {
			AppToast.toastShortMessage(mContext, "你还没有选择照片");
		} else if (rang == -1) {
			AppToast.toastShortMessage(mContext, "你还没有选择可见范围");
		} else if (rang == 0 && ids == null) {
			AppToast.toastShortMessage(mContext, "你还没有选择被@宝贝");
		} else {
			GrowAlbumAdd GrowAlbum = new GrowAlbumAdd(new GrowAlbumAttrAdd(Name, 2, getLoginUser().ID, curClzss.ID, rang), ids);
			RequestParams prams = new RequestParams();
			prams.put("data", JSONUtil.objectToJson(GrowAlbum));
			for (int i = 0; i < drr.size(); i++) {
				prams.put("File" + i, new File(drr.get(i)));
				Log.i("File", drr.get(i));
			}

			String url = "http://203.0.113.10:9999/api/GrowAlbum/PostCreateGrowAlbum";

			HttpUtil.post(url, prams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtil.e(responseString, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String data) {
					TypeToken<DataPackage<String>> token = new TypeToken<DataPackage<String>>() {
					};
					DataPackage<String> dataPackage = GSONUtils.fromJson(data, token);
					if (dataPackage.State == 1) {
						setResult(9); // 采用setResult方式返回数据
						mContext.finish();
					} else {
						AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
					}
				}

				@Override
				public void onStart() {
					progressDialog.show();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					// Turns bytes sent into a percentage, e.g. 512 of 2048 bytes gives 512 * 100 /
					// 2048 = 25.
					progressDialog.setProgress(bytesWritten * 100 / totalSize);
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constant.REQUESTCODE_TAKE_CAMERA:

			// The camera writes to temp_uri, which is copied only on RESULT_OK and while the grid
			// is under the limit.
			if (drr.size() < maxSize && resultCode == RESULT_OK) {
				savePhotoFromFile(temp_uri);
			}
			break;
		case Constant.REQUESTCODE_TAKE_LOCAL:
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			// photopicker返回的数据
			imagePaths = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			// The picker's list replaces imagePaths as a whole; a null extra stops before anything
			// is processed.
			if (imagePaths == null)
				return;

			// Thumbnailing runs off the UI thread, and progress reaches the dialog only through
			// mHandler messages because Android views must be touched on the main thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(PROC_PHOTO_START);
					// drr is rebuilt from the full new selection rather than appended to.
					drr.clear();
					int i = 0;
					for (String path : imagePaths) {
						Uri uri = Uri.parse(path);
						Log.i("uri", uri.toString());
						savePhotoFromFile(uri);
						i++;
						Message message = new Message();
						message.what = PROC_PHOTO_PROGRESS;
						// Percent done after each file, e.g. the 2nd of 3 gives 2 * 100 / 3 = 66
						// with integer division.
						message.arg1 = i * 100 / imagePaths.size();
						mHandler.sendMessage(message);
					}
					mHandler.sendEmptyMessage(PROC_PHOTO_FINISH);

				}
			});
			thread.start();
			break;
		case Constant.CHOOSE_CHILD:
			// The child picker returns a display name for the label and the chosen IDs.
			if (data != null) {
				String username = data.getStringExtra("value");
				ids = (Object[]) data.getSerializableExtra("ids");
				baby.setText(username);
			}
			break;
		case Constant.CHOOSE_RANGE:
			if (data != null) {
				// A missing extra yields -1, which saveData rejects as no range chosen.
				rang = data.getIntExtra("range", -1);
				if (rang == 0) {
					range.setText("私密");
					rl2.setClickable(true);

				} else if (rang == 1) {
					range.setText("全部");
					rl2.setClickable(false);

				}
				// Any range change clears the shown child names.
				baby.setText(null);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Decodes a whole file into a Bitmap, returning null when the file cannot be opened or read.
	 */
	public static Bitmap getLoacalBitmap(String path) {
		Bitmap bitmap;

		try (FileInputStream fis = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Treats the URI's path as a file path and logs any failure, so one bad image is skipped while
	 * the loop goes on.
	 */
	private void savePhotoFromFile(Uri uri) {
		try {
			savePhoto(uri.getPath());
		} catch (Exception e) {
			LogUtil.e("", "", e);
		}
	}

	/**
	 * Writes a thumbnail of the source into PhotoFileUtils.SDPATH under a timestamped .JPEG name
	 * and records the new path in drr, creating the directory first if it is missing.
	 */
	private void savePhoto(String sorPath) throws Exception {
		String address = sDateFormat.format(new Date());
		if (!PhotoFileUtils.isFileExist("")) {
			PhotoFileUtils.createSDDir("");
		}
		String path = PhotoFileUtils.SDPATH + address + ".JPEG";
		BitmapUtils.getPicThumbnail(sorPath, path);
		drr.add(path);
		Log.i("path", path);
	}

	private void savePhotoFromPhoto(Uri uri) {
		try {
			String path = getPhotoPath(uri);
			savePhoto(path);
		} catch (Exception e) {
			LogUtil.e("", "", e);
		}
	}

	/**
	 * Resolves a content URI to a file path through the media store's DATA column, reading the
	 * first row.
	 */
	private String getPhotoPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询多媒体数据库
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// 获得图片路径所在列的索引
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String path = cursor.getString(column_index);
		return path;
	}

	/**
	 * Wires camera and gallery actions onto the popup; the camera action writes its result to
	 * temp_uri.
	 */
	private void showPopupWindow() {
		PhotoPopupWindows popup = new PhotoPopupWindows(mContext, gridview);
		popup.setCameraOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri);
				startActivityForResult(intent, Constant.REQUESTCODE_TAKE_CAMERA);
			}
		});
		popup.setChooseOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, Constant.REQUESTCODE_TAKE_LOCAL);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Deletes the thumbnail directory so the generated copies do not outlive the screen.
		PhotoFileUtils.deleteDir(PhotoFileUtils.SDPATH);
		drr.clear();
		super.onDestroy();
	}

	/**
	 * Message codes passed from the worker thread to mHandler.
	 */
	private final int PROC_PHOTO_START = 1;
	private final int PROC_PHOTO_PROGRESS = 2;
	private final int PROC_PHOTO_FINISH = 3;

	@Override
	public void onRemove(int position) {
		// Drops the same position from imagePaths, so the selection handed back to the picker
		// matches what remains.
		imagePaths.remove(position);
	}

	private String tempFilePath = tempFileDic + "graw_temp.jpg";
	/**
	 * Camera output target built from tempFilePath, which is declared just above so it is set
	 * first.
	 */
	private Uri temp_uri = Uri.parse("file://" + tempFilePath);
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROC_PHOTO_START:
				progressDialog.show();
				break;
			case PROC_PHOTO_PROGRESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case PROC_PHOTO_FINISH:
				// Rebuilds the adapter over the refreshed drr once every thumbnail has been
				// written.
				gridviewInit();

				progressDialog.dismiss();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
