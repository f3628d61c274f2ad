package com.lanmelio.jyt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 缩略图最长边
	 */
	private static final int MAX_SIDE = 1024;

	private static final int QUALITY = 80;

	/**
	 * 把 src 图片缩小后以JPEG写入 dest（src 与 dest 可以相同）
	 */
	public static void getPicThumbnail(String src, String dest) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片: " + src);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest > MAX_SIDE) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width * MAX_SIDE / longest, height * MAX_SIDE / longest, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File destFile = new File(dest);
		File parent = destFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(destFile);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
				throw new IOException("图片压缩失败: " + dest);
			}
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
