/*
 * Binds a list of AddressModel entries to a spinner using the platform's dropdown item layout.
 * Unlike the row adapters, getItem returns the entry itself, so a selection listener can read the
 * chosen AddressModel. getDropDownView is not overridden, and BaseAdapter's default calls getView,
 * so the open list uses the same layout.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellevia.tsg123.model.AddressModel;

import java.util.List;

/**
 * Spinner rows showing each entry's area_name.
 */
public class SpinnerAdapter extends BaseAdapter {

	private List<AddressModel> list;
	private LayoutInflater _inflater;

	public SpinnerAdapter(List<AddressModel> list, Context context) {
		this.list = list;
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with parent and false so layout params come from the parent without
			// attaching. The cast below relies on this layout's root being a TextView.
			convertView = _inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getArea_name());
		return convertView;
	}
}
