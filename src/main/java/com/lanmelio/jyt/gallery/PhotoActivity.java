/*
 * Shows photos one per page in a ViewPager, starting at the "ID" index, with the title showing the
 * current position. Each page is built with a PhotoView when it is created and removed when the
 * pager drops it. Its image URL comes from getUrl.
 */
package com.lanmelio.jyt.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.BaseActivity;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.utils.StringUtils;
import com.lanmelio.jyt.view.photoview.PhotoView;

/**
 * 逐张查看照片："Photos"（Photo 数组），从第 "ID" 张开始。
 * 有 Path 显示 Path，否则显示 SmallPath；服务器上的路径加上服务器地址，file:// 等带协议的地址原样使用。
 */
public class PhotoActivity extends BaseActivity {

	private TextView title;
	/**
	 * Read as Object[] from the extra, and each element is cast to Photo when its page is built.
	 */
	private Object[] photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		initTitle();
		title = (TextView) findViewById(R.id.title);
		photos = (Object[]) getIntent().getSerializableExtra("Photos");
		// A missing extra gives zero pages and the title "没有照片".
		if (photos == null) {
			photos = new Object[0];
		}
		int start = getIntent().getIntExtra("ID", 0);
		ViewPager pager = (ViewPager) findViewById(R.id.photo_activity_pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(start);
		// Called directly because setCurrentItem does not report a page change for the first page.
		// For example, a start of 0 with 5 photos shows "1/5".
		showIndex(start);
	}

	private void showIndex(int position) {
		title.setText(photos.length == 0 ? "没有照片" : (position + 1) + "/" + photos.length);
	}

	private String getUrl(Photo photo) {
		// Path is used if not empty, otherwise SmallPath; both empty gives a null URL.
		String path = StringUtils.isEmptyAll(photo.Path) ? photo.SmallPath : photo.Path;
		if (StringUtils.isEmptyAll(path)) {
			return null;
		}
		if (path.contains("://")) {
			return path;
		}
		// A path without a scheme, such as upload/a.jpg, is prefixed with Constant.HTTP and passed
		// through HttpUtil.toServer.
		return HttpUtil.toServer(Constant.HTTP + path);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(getUrl((Photo) photos[position]), photoView,
					ImageLoadOptions.getPhotoOptions());
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
