/*
 * Callback run when a left button is clicked, given its view.
 */
package com.mellevia.tsg123.util;

import android.view.View;

public interface onLeftBtnOnClickListener {
	public abstract void leftBtnOnClick(View view);
}
