/*
 * Pages through a set of local photos for a school album, lets the user mark photos, and uploads
 * the marked ones one at a time. Each Photo's ID doubles as the mark: 1 means chosen for upload
 * and 0 means not. The check button, the page adapter and the upload chain all read and write this
 * mark. The adapter loads an image only when its page becomes the primary one, and records that
 * page in curPosition for the check button. Uploads start with the first marked photo, and each
 * finished upload moves on to the next marked photo after it.
 */
package com.lanmelio.jyt.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class PhotoPreviewActivity extends BaseActivity{
	
	private TextView title;

	private MyPageAdapter adapter;
	private ViewPager pager;
	private Button upload;
	private Button btnRemove;
	private LinearLayout llMidLayout;
	/**
	 * Index of the page the adapter last made primary; it stays -1 until the pager sets one.
	 */
	public int curPosition = -1;
	private AlbumBean item;
	private int id;
	/**
	 * Photo objects from the "Photos" extra. The adapter holds the same array, so marks set here
	 * are seen by its pages.
	 */
	private Object[] Photos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		item = (AlbumBean) getIntent().getSerializableExtra("item");
		// Page to open first; it also sets the counter shown by Title.
		id = getIntent().getIntExtra("ID", 0);
		Photos = (Object[]) getIntent().getSerializableExtra("Photos");
		pager = (ViewPager) findViewById(R.id.viewpager);
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(this);
		btnRemove = (Button) findViewById(R.id.check);
		btnRemove.setOnClickListener(this);
		llMidLayout = (LinearLayout) findViewById(R.id.ll_layout);
		pager.setOnPageChangeListener(pageChangeListener);

		adapter = new MyPageAdapter(Photos);
		pager.setAdapter(adapter);
		pager.setCurrentItem(id);
		Title();
	}
	
	public void Title() {
		title = (TextView) findViewById(R.id.title);
		// The counter is one-based: an id of 2 with five photos shows 3/5.
		title.setText((id + 1) + "/" + Photos.length);
		initTitle();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload:
			try {
				boolean bFound = false;
				// Only the first marked photo is started here; the onFinish of each upload chains
				// on to the next one.
				for(int i = 0; i < Photos.length; i++){
					Photo photo = (Photo) Photos[i];
					if (photo.ID == 1) { 
						bFound = true;
						uploadSchoolPhoto(i);
						break;
					}
				}
				
				if(!bFound){
					AppToast.toastShortMessage(mContext, "没有要上传的图片!!!");
				}
			} catch (FileNotFoundException e) {
				LogUtil.e("上传的文件为找到", e);
				AppToast.toastShortMessage(mContext, "照片上传失败!");
			}
			break;
		case R.id.check:
			// Toggles the mark on the page shown now, and hides llMidLayout while that photo is
			// marked.
			Photo photo = (Photo) Photos[curPosition];
			// ID 为 1 表示该图片已选中待上传
			if (btnRemove.isSelected()) {
				btnRemove.setSelected(false);
				photo.ID = 0L;
				llMidLayout.setVisibility(View.VISIBLE);
			} else {
				btnRemove.setSelected(true);
				photo.ID = 1L;
				llMidLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns at once for a photo that is no longer marked, and moves the pager to the photo being
	 * sent so the user sees it. RequestParams.put with a File throws FileNotFoundException when no
	 * file exists at SmallPath; the callers turn that into a failure toast.
	 */
	private void uploadSchoolPhoto(final int index) throws FileNotFoundException {
		final Photo photo = (Photo) Photos[index];
		if(photo.ID == 0){
			return;
		}
		pager.setCurrentItem(index);

		String url = "http://203.0.113.10:9999/api/SchoolAlbum/PostUploadSchoolPhoto";
		RequestParams prams = new RequestParams();
		prams.put("SchoolAlbumID", item.ID);
		prams.put("File", new File(photo.SmallPath));
		HttpUtil.post(url, prams, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(responseString, throwable);
				AppToast.toastShortMessage(mContext, "照片上传失败!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				Message dataPackage = GSONUtils.fromJson(data, Message.class);
				if(dataPackage.State != 1){
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				} else {
					// 已上传，不再待上传；返回时相册须重新加载
					photo.ID = 0L;
					setResult(Constant.UPLOAD);
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Integer percentage: 512 of 2048 bytes written gives 512*100/2048 = 25.
				progressDialog.setProgress(bytesWritten * 100 / totalSize);
			}
			
			@Override
			public void onStart() {
				progressDialog.show();
			}
			
			@Override
			public void onFinish() {
				progressDialog.dismiss();
				// 上传失败则停在此页，可再点上传
				if (photo.ID == 1) {
					return;
				}
				try {
					// 依次上传下一张选中的图片
					boolean bFound = false;
					// Example: with photos 1 and 3 marked out of five, the upload of photo 1
					// finishes and finds 3. When photo 3 finishes, the scan of index 4 finds
					// nothing, so the screen reports success and closes.
					for(int i = index + 1; i < Photos.length; i++){
						Photo photo = (Photo) Photos[i];
						if (photo.ID == 1) { 
							bFound = true;
							uploadSchoolPhoto(i);
							break;
						}
					}
					
					if(!bFound){
						AppToast.toastShortMessage(mContext, "照片上传成功!");
						setResult(Constant.UPLOAD);
						finish();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					AppToast.toastShortMessage(mContext, "照片上传失败!");
				}
			}
		});
	}

	/**
	 * Each page starts as an empty PhotoView; its picture is filled in later by setPrimaryItem.
	 */
	class MyPageAdapter extends PagerAdapter {
		private Object[] Photos;

		public MyPageAdapter(Object[] Photos) {
			this.Photos = Photos;
		}

		public void setListViews(Object[] Photos) {
			this.Photos = Photos;
		}

		@Override
		public int getCount() {
			return Photos == null ? 0 : Photos.length;
		}

		@Override
		public void destroyItem(ViewGroup view, final int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void setPrimaryItem(ViewGroup container, final int position,
				Object object) {
			// Runs only when the primary page changes. Each visit therefore loads the image once
			// and sets the button and llMidLayout to match that photo's mark.
			if (curPosition != position) {
				PhotoView photoView = (PhotoView) object;
				curPosition = position;
				Photo p = (Photo) Photos[position];
				ImageLoader.getInstance().displayImage(
						"file://" + p.SmallPath, photoView,
						ImageLoadOptions.getPhotoOptions());
				btnRemove.setSelected(p.ID == 1);
				llMidLayout.setVisibility(p.ID == 1 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView imageView = new PhotoView(container.getContext());
			container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own PhotoView, so a view matches its page by identity.
			return view == object;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The same one-based counter as Title, kept current as the user swipes.
			title.setText((position + 1) + "/" + Photos.length);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
