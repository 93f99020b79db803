/*
 * A LinearLayout that hides the soft keyboard whenever the layout itself is clicked. Both
 * constructors install the click listener, so the behaviour holds whether the view is built in
 * code or inflated from XML.
 */
package com.mellevia.tsg123.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public class IvanLinearLayout extends LinearLayout {
	
	public IvanLinearLayout(Context context) {
		super(context);
		hideSoftInputFromWindow(context);
	}
	public IvanLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideSoftInputFromWindow(context);
	}
	
	/**
	 * This replaces any click listener set earlier, and a later setOnClickListener call removes
	 * this behaviour. The captured context supplies the input method service when the click
	 * happens.
	 */
	public void hideSoftInputFromWindow(final Context context){
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				Log.d("IvanLinearLayout", "hideSoftInputFromWindow");
			}
		});
	}
}
