/*
 * Shrinks an image by a power-of-two sample size and writes it back out as JPEG.
 */
package com.lanmelio.jyt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 缩略图最长边
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 把 src 图片缩小（按2的倍数，最长边不超过 MAX_SIDE）后以JPEG写入 dest（src 与 dest 可以相同）
	 */
	public static void getPicThumbnail(String src, String dest) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		// If the file cannot be decoded, both sizes are -1, the loop is skipped, and the second
		// decode returns null, which raises the IOException below.
		int side = Math.max(options.outWidth, options.outHeight);
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: a longest side of 3000 gives 3000 > 1024 then 1500 > 1024, stopping at 4 with
		// 750.
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片: " + src);
		}
		// The whole bitmap is in memory before dest is opened, which is why dest may equal src.
		FileOutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
