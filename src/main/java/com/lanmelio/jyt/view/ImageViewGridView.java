/*
 * A square frame holding one center-cropped ImageView that fills it, sized from the width its
 * parent offers.
 */
package com.lanmelio.jyt.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 网格中的正方形图片格子，宽度未定时取屏幕宽度的三分之一
 */
public class ImageViewGridView extends FrameLayout {

	private ImageView image;
	private int side;

	public ImageViewGridView(Context context, int screenWidth) {
		super(context);
		// This is the fallback side: with screenWidth 1080 it is 360.
		side = screenWidth / 3;
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getImage() {
		return image;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the parent gives no width limit, a third of the screen is used; otherwise the
		// offered width is used.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? side
				: MeasureSpec.getSize(widthMeasureSpec);
		// Passing the same EXACTLY spec for both axes makes the height equal the width.
		int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}
}
