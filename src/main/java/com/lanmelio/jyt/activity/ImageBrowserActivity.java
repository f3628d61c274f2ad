package com.lanmelio.jyt.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.utils.ImageLoadOptions;
import com.lanmelio.jyt.view.photoview.PhotoView;

import java.util.ArrayList;

/**
 * 全屏浏览聊天图片："photos"（本地文件路径），从第 "position" 张开始；点图片关闭
 */
public class ImageBrowserActivity extends BaseActivity {

	private ArrayList<String> photos;
	private TextView index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		photos = getIntent().getStringArrayListExtra("photos");
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);
		if (position < 0 || position >= photos.size()) {
			position = 0;
		}
		index = (TextView) findViewById(R.id.image_browser_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_browser_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		index.setText(photos.isEmpty() ? "没有图片" : (position + 1) + "/" + photos.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			String path = photos.get(position);
			String uri = path == null || path.contains("://") ? path : "file://" + path;
			ImageLoader.getInstance().displayImage(uri, photoView, ImageLoadOptions.getPhotoOptions());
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
