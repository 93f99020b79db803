/*
 * Binds a list of AddressInfo records to rows that show an area name, a marker text and a check
 * image. A parallel list of strings, indexed like the records, decides whether each row's check is
 * shown, so the caller must keep both lists the same length. Rows reuse inflated views through a
 * ViewHolder kept in the view's tag.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAdapter extends BaseAdapter {

	class ViewHolder {
		private TextView addrTv;
		private TextView morenTv;
		private ImageView imageView;
	}

	private Context _context;
	private LayoutInflater _inflater;

	List<AddressInfo> list;

	/**
	 * The constructor always replaces this empty list with the caller's list; entries are compared
	 * against "0".
	 */
	List<String> listIsGou = new ArrayList<String>();

	public AddressBookAdapter(Context context, List<AddressInfo> list,
			List<String> listIsGou) {
		_inflater = LayoutInflater.from(context);
		this._context = context;

		this.list = list;

		this.listIsGou = listIsGou;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the record, so callers must index list themselves.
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
			convertView = _inflater.inflate(R.layout.view_addresslist_list,
					null);
			holder.addrTv = (TextView) convertView.findViewById(R.id.addr_tv);
			holder.morenTv = (TextView) convertView
					.findViewById(R.id.textView_moren);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_gou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.addrTv.setText(list.get(position).getArea_name());
		
		// area_type is parsed as a float and then truncated, so "17" and "17.9" both show the
		// marker. A non-numeric string throws NumberFormatException, and null throws
		// NullPointerException.
		if ((int) Float.parseFloat(list.get(position).getArea_type()) == 17) {
			holder.morenTv.setVisibility(View.VISIBLE);
		}else {
			holder.morenTv.setVisibility(View.INVISIBLE);
		}

		// Only the exact string "0" hides the check; any other value shows it. Both branches set
		// visibility because a recycled row keeps its last state.
		if (listIsGou.get(position).equals("0")) {
			holder.imageView.setVisibility(View.INVISIBLE);
		}else {
			holder.imageView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
