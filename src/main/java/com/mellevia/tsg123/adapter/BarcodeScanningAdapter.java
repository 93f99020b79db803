/*
 * Supplies identical rows inflated from one layout. The row count is held in a package-visible
 * field that defaults to 10.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellevia.tsg123.R;

/**
 * Always reports count rows of the same inflated layout with no data bound. Item and id are just
 * the position.
 */
public class BarcodeScanningAdapter extends BaseAdapter {

	class ViewHolder {

	}

	private Context _context;
	private LayoutInflater _inflater;

	/**
	 * getCount reads this on every call, so changing it and then calling notifyDataSetChanged
	 * changes how many rows are shown.
	 */
	int count = 10;

	public BarcodeScanningAdapter(Context context) {
		_inflater = LayoutInflater.from(context);
		this._context = context;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.view_barcodescanning_list,null);
			
			// The empty holder is still stored as the tag, so reused views carry the same kind of
			// tag as fresh ones.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
}
