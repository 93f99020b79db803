/*
 * Inflates a layout resource with no parent, so the caller attaches the returned view.
 */
package com.mellevia.tsg123.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewHelper {
	public static View getViewFromResourse(Context c,int resource){
			LayoutInflater inflater = LayoutInflater.from(c);
			return inflater.inflate(resource, null);
	}
}
