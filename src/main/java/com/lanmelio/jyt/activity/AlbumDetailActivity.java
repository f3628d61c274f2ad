/*
 * Shows one album's photos in a grid. The album's creator can delete single photos or the whole
 * album, and anyone can add pictures picked from the device. The album arrives as the "item"
 * extra, and loadData fetches its photo list into a new AlbumPhotoAdapter. Adding pictures goes
 * through SelectPictureActivity, then onActivityResult, which writes a thumbnail for each picked
 * picture into the temp directory and passes them as a Photo array to PhotoPreviewActivity. An
 * UPLOAD result from the preview reloads the list. Leaving by the back button, or after deleting
 * the album, returns REFRESH to the caller.
 */
package com.lanmelio.jyt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.AlbumPhotoAdapter;
import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.gallery.SelectPictureActivity;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.BitmapUtils;
import com.lanmelio.jyt.utils.CollectionUtils;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.PhotoFileUtils;
import com.lanmelio.jyt.view.PhotoPopupWindows;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class AlbumDetailActivity extends BaseActivity {
	/**
	 * Replaced with a new instance by each successful non-empty load, not refilled in place.
	 */
	private AlbumPhotoAdapter adapter;// 网格列表适配器
	/**
	 * Scratch directory on external storage for captures and thumbnails; onCreate creates it if it
	 * is missing.
	 */
	protected static String tempFileDic = Environment
			.getExternalStorageDirectory() + File.separator
			+ "youyun_teacher/temp/graw/";// 相片缓存文件
	/**
	 * Turns the current time, down to milliseconds, into digits used as the file name of each
	 * picked picture's thumbnail.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyyMMddhhmmssSSS", Locale.getDefault());
	/**
	 * Starts as the fixed capture file that temp_uri points at. The local-pick loop reassigns it
	 * to each new thumbnail path, but temp_uri keeps the original path.
	 */
	private String tempFilePath = tempFileDic + "graw_temp.jpg";
	private Uri temp_uri = Uri.parse("file://" + tempFilePath);
	private GridView gallery;
	private LinearLayout addphotos;
	private AlbumBean item;
	private TextView title;
	private TextView action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail);
		item = (AlbumBean) getIntent().getSerializableExtra("item");

		addphotos = (LinearLayout) findViewById(R.id.addphoto);
		addphotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sdcardState = Environment.getExternalStorageState();
				// Picking needs mounted external storage, because thumbnails are written there. At
				// most 8 pictures are requested through intent_max_num.
				if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
					Intent imageReasultIntent = new Intent(mContext,
							SelectPictureActivity.class);
					Bundle extras = new Bundle();
					extras.putInt("intent_max_num", 8);
					imageReasultIntent.putExtras(extras);
					startActivityForResult(imageReasultIntent, Constant.REQUESTCODE_TAKE_LOCAL);
				} else {
					AppToast.toastShortMessage(mContext, "sdcard已拔出，不能选择照片");
				}

			}
		});
		Title();
		gallery = (GridView) findViewById(R.id.goods_gallery);
		// Only the user who created the album gets long-press deletion of photos.
		if (item.CreatePersonID == getLoginUser().ID.longValue()) {
			gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The Photo instance taken from the adapter is the one later removed from
					// adapter.list after the server confirms.
					final Photo photo = (Photo) adapter.getItem(position);
					new AlertDialog.Builder(mContext).setTitle("")
							.setMessage("确定要删除此照片吗？")
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									deletePhoto(photo);
								}
							}).setNegativeButton("取消", null).setCancelable(true)
							.show();
					return true;
				}

			});
		}

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Passes the tapped index as "ID" and every photo of the current adapter as
				// "Photos".
				intent.putExtra("ID", position);
				intent.putExtra("Photos", adapter.list.toArray());
				intent.setClass(getApplicationContext(), PhotoActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		File file = new File(tempFileDic);
		if (!file.exists())
			file.mkdirs();
		loadData();
	}

	private void loadData() {
		// The album ID is appended as the last path segment.
		String url = "http://203.0.113.10:9999/" + "api/SchoolAlbum/GetSchoolPhotoList/" + item.ID;
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<List<Photo>>> token = new TypeToken<DataPackage<List<Photo>>>() {
				};
				DataPackage<List<Photo>> dataPackage = GSONUtils.fromJson(data,
						token);
				if (dataPackage.State == 1) {
					// If the body is empty, the previous adapter stays in place, so photos from an
					// earlier load remain visible.
					if (CollectionUtils.isNotEmpty(dataPackage.Body)) {
						adapter = new AlbumPhotoAdapter(mContext,
								dataPackage.Body, mScreenWidth);
						gallery.setAdapter(adapter);
					}
				} else {
					AppToast.toastShortMessage(mContext,
							dataPackage.CustomMessage);
				}

			}

			@Override
			public void onStart() {
				// dialog comes from BaseActivity; it is shown for the length of each request and
				// hidden in onFinish.
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.hide();
			}
		});

	}

	/*
	 * 加载题目
	 */
	public void Title() {
		title = (TextView) findViewById(R.id.title);
		action = (TextView) findViewById(R.id.action);
		title.setText(item.Name);
		action.setText(getString(R.string.delete));
		// The delete-album action shows only for the creator; INVISIBLE keeps its space in the
		// title bar.
		if (item.CreatePersonID == getLoginUser().ID.longValue()) {
			action.setVisibility(View.VISIBLE);
		} else {
			action.setVisibility(View.INVISIBLE);
		}
		initTitleButtons();
	}

	protected void initTitleButtons() {
		action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("")
						.setMessage("确定要删除此相册吗？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								deleteAlbum(item.ID);
							}
						}).setNegativeButton("取消", null).setCancelable(true)
						.show();

			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// REFRESH makes AlbumActivity clear its list and reload it.
				setResult(Constant.REFRESH);
				mContext.finish();
			}
		});

	}


	private void deleteAlbum(Long id) {
		// Album deletion calls GetDelPhoto with the album ID; photo deletion uses GetDelPhotoS
		// with the photo ID.
		String url = "http://203.0.113.10:9999/" + "api/SchoolAlbum/GetDelPhoto?ID="+id;
		Log.i("GetDelPhoto",url);
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<String>> token = new TypeToken<DataPackage<String>>() {
				};
				DataPackage<String> dataPackage = GSONUtils.fromJson(data,
						token);
				// The same response is parsed twice: DataPackage supplies State, and Message
				// supplies the CustomMessage that is shown in both outcomes.
				Message msg = GSONUtils.fromJson(data, Message.class);
				if (dataPackage.State == 1) {
					AppToast.toastShortMessage(mContext,
							msg.CustomMessage);
					// After a successful delete, the screen closes with REFRESH so the caller
					// drops the deleted album.
					setResult(Constant.REFRESH);
					mContext.finish();
				} else {
					AppToast.toastShortMessage(mContext,
							msg.CustomMessage);
				}

			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.hide();
			}
		});

	}

	private void deletePhoto(final Photo photo) {
		String url = "http://203.0.113.10:9999/" + "api/SchoolAlbum/GetDelPhotoS?ID="+photo.ID;
		Log.i("GetDelPhotoS",url);
		HttpUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<String>> token = new TypeToken<DataPackage<String>>() {
				};
				DataPackage<String> dataPackage = GSONUtils.fromJson(data,
						token);
				Message msg = GSONUtils.fromJson(data, Message.class);
				if (dataPackage.State == 1) {
					// The photo is removed locally instead of reloading the whole list from the
					// server.
					adapter.list.remove(photo);
					adapter.notifyDataSetChanged();
				} else {
					AppToast.toastShortMessage(mContext,
							msg.CustomMessage);
				}

			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.hide();
			}
		});
		
	}


	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case Constant.REQUESTCODE_TAKE_CAMERA:
			// Any other result, such as a cancelled capture, is ignored.
			if (resultCode == RESULT_OK) {
				try {
					String path = temp_uri.getPath();
					BitmapUtils.getPicThumbnail(path, tempFilePath);
					Intent addPhotoToAlbumIntent = new Intent(this,
							PhotoPreviewActivity.class);
					addPhotoToAlbumIntent.putExtra("path", tempFilePath);
					addPhotoToAlbumIntent.putExtra("item", item);
					startActivityForResult(addPhotoToAlbumIntent, Constant.UPLOAD);
				} catch (IOException e) {
					LogUtil.e("拍照", e);
				}
			}
			break;
		case Constant.REQUESTCODE_TAKE_LOCAL:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> recordList = (ArrayList<String>) data
							.getSerializableExtra("intent_selected_picture");
					// A missing or empty selection does nothing.
					if (recordList != null && recordList.size() > 0) {
						try {
							Photo[] photos = new Photo[recordList.size()];
							int i = 0;
							for (String value : recordList) {
								// Each picked picture gets its own thumbnail file, named from the
								// time it was made, and a Photo whose SmallPath points to that
								// file.
								String address = sDateFormat
										.format(new Date());
								if (!PhotoFileUtils.isFileExist(tempFileDic)) {
									PhotoFileUtils.createSDDir(tempFileDic);
								}
								tempFilePath = tempFileDic + address + ".jpg";
								BitmapUtils.getPicThumbnail(value, tempFilePath);
								Photo photo = new Photo();
								photo.SmallPath = tempFilePath;
								photo.ID = 1L;
								photos[i] = photo;
								Log.i("photo", photos[i].SmallPath);
								i++;
							}
							Intent intent = new Intent(mContext,
									PhotoPreviewActivity.class);
							Bundle extras = new Bundle();
							// The preview receives the whole array and index 0 as its starting
							// position.
							extras.putInt("ID", 0);
							extras.putSerializable("item", item);
							extras.putSerializable("Photos", photos);
							intent.putExtras(extras);
							startActivityForResult(intent, Constant.UPLOAD);
						} catch (IOException e) {
							LogUtil.e("相册返回", e);
						}
					}
				}
			}
			break;
		case Constant.UPLOAD:
			// The preview returns UPLOAD when the list should be reloaded from the server.
			if(resultCode==Constant.UPLOAD){
				loadData();
			}
			
			break;
		}
	}

	/**
	 * Looks up the file-path column for a content URI and returns its value from the first row.
	 */
	private String getPhotoPath(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	/*
	 * 弹出图片获取子菜单
	 */
	private void showPopupWindow() {
		// Camera capture writes to temp_uri and returns through REQUESTCODE_TAKE_CAMERA; the
		// gallery pick returns through REQUESTCODE_TAKE_LOCAL.
		PhotoPopupWindows popupWindows = new PhotoPopupWindows(mContext, gallery);
		popupWindows.setCameraOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照获取图片
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri);
				startActivityForResult(intent, Constant.REQUESTCODE_TAKE_CAMERA);
			}
		});
		popupWindows.setChooseOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择手机里的图片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, Constant.REQUESTCODE_TAKE_LOCAL);

			}
		});
	}

}
