/*
 * Makes the grid lay out every row instead of scrolling internally, so an enclosing ScrollView
 * handles all scrolling.
 */
package com.mellevia.tsg123.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes its full height, for use inside a ScrollView.
 */
public class IGridview extends GridView {

	public IGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 is needed because a MeasureSpec keeps its mode in the top two bits, so
		// Integer.MAX_VALUE >> 2 is the largest size it can hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
