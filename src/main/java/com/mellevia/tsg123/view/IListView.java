/*
 * Makes the list lay out every row instead of scrolling internally, so an enclosing ScrollView
 * handles all scrolling.
 */
package com.mellevia.tsg123.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes its full height, for use inside a ScrollView.
 */
public class IListView extends ListView {

	public IListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 is needed because a MeasureSpec keeps its mode in the top two bits, so
		// Integer.MAX_VALUE >> 2 is the largest size it can hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
