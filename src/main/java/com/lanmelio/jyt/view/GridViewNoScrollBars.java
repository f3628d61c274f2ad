/*
 * A grid that measures itself as tall as all its rows, so a scroll view or list header that holds
 * it shows it whole instead of giving it its own scroll.
 */
package com.lanmelio.jyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容的高度测量的网格，放在滚动视图或列表头部中使用
 */
public class GridViewNoScrollBars extends GridView {

	public GridViewNoScrollBars(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in the spec beside its two mode
		// bits. AT_MOST lets the grid grow to its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
