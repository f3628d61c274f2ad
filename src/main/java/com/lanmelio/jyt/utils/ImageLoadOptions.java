/*
 * Builds DisplayImageOptions for the image loader from one shared builder. The variants differ
 * only in placeholder drawable, loading behaviour and rounded corners.
 */
package com.lanmelio.jyt.utils;

import android.graphics.Bitmap;

import com.lanmelio.jyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载配置
 */
public class ImageLoadOptions {

	/**
	 * 加载中、没有地址、加载失败时都显示占位图 pic
	 */
	private static DisplayImageOptions.Builder builder(int pic) {
		// Memory and disk caching are on. EXIF orientation is honoured. RGB_565 drops alpha to use
		// half the memory of ARGB_8888.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(pic)
				.showImageForEmptyUri(pic)
				.showImageOnFail(pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * 普通图片
	 */
	public static DisplayImageOptions getDefaultOptions() {
		return builder(R.drawable.pic_color1).build();
	}

	/**
	 * 加载前不显示占位图，没有或失败时显示占位图
	 */
	public static DisplayImageOptions getEmptyOptions() {
		// Passing 0 cancels the loading placeholder set by builder. Resetting the view clears a
		// recycled view's old image before the new one loads.
		return builder(R.drawable.pic_color3).showImageOnLoading(0).resetViewBeforeLoading(true).build();
	}

	/**
	 * 头像
	 */
	public static DisplayImageOptions getHeaderOptions() {
		return builder(R.drawable.pic_head).build();
	}

	/**
	 * 圆角头像，dp 为圆角半径（像素）
	 */
	public static DisplayImageOptions getHeaderOptions(int dp) {
		// The value is passed unconverted as the corner radius.
		return builder(R.drawable.pic_head).displayer(new RoundedBitmapDisplayer(dp)).build();
	}

	/**
	 * 照片
	 */
	public static DisplayImageOptions getPhotoOptions() {
		return builder(R.drawable.pic_color2).build();
	}
}
