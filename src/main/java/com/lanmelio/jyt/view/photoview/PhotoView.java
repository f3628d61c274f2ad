/*
 * An ImageView that scales the whole picture to fit inside its bounds and keeps its aspect ratio.
 */
package com.lanmelio.jyt.view.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 完整显示整张照片的图片控件
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
