/*
 * Binds ExpressEntity names to a spinner. The closed spinner uses the platform's
 * simple_spinner_item layout and the open list uses the dropdown layout, both filled by the shared
 * bind method. getItem returns the ExpressEntity itself, so a selection can read its express_code.
 */
package com.mellevia.tsg123.dindan.seller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Courier names for the ship dialog's spinner; positions match the list indexes.
 */
public class ExpressAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	List<ExpressEntity> list;

	public ExpressAdapter(List<ExpressEntity> list, Context context) {
		_inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Inflates the given layout only when no view is recycled, then sets the courier name. The
	 * cast relies on both platform layouts having a TextView as root.
	 */
	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = _inflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getExpress_name());
		return convertView;
	}
}
