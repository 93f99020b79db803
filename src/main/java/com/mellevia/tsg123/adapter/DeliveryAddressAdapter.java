/*
 * Binds DeliveryAddressModel records to the same row layout that AddressBookAdapter uses, filling
 * the text with a multi-line address block. A marker is shown when area_type is 3. A check image
 * is driven by a parallel string list indexed like the records, so both lists must be the same
 * length. Views are reused through a ViewHolder stored in the tag.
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
import com.mellevia.tsg123.model.DeliveryAddressModel;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressAdapter extends BaseAdapter {

	class ViewHolder {
		private TextView addrTv;
		private TextView morenTv;
		private ImageView imageView;
	}

	private Context _context;
	private LayoutInflater _inflater;

	List<DeliveryAddressModel> list;
	
	List<String> listIsGou = new ArrayList<String>();

	public DeliveryAddressAdapter(Context context,
			List<DeliveryAddressModel> list, List<String> listIsGou) {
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

		// Builds four lines: the area, the street address, the name and zip code separated by two
		// spaces, then the phone. A null getter result appears as the text "null".
		holder.addrTv.setText(list.get(position).getArea_name() + "\n"
				+ list.get(position).getAddress() + "\n"
				+ list.get(position).getTrue_name() + "  "
				+ list.get(position).getZipcode() + "\n"
				+ list.get(position).getTel());
		
		// Parsed as a float and then truncated, so "3" and "3.0" both match, while non-numeric
		// input throws NumberFormatException. Both visibility states are set because rows are
		// recycled.
		if ((int) Float.parseFloat(list.get(position).getArea_type()) == 3) {
			holder.morenTv.setVisibility(View.VISIBLE);
		}else {
			holder.morenTv.setVisibility(View.INVISIBLE);
		}
		
		// Only the exact string "0" hides the check image; any other value shows it.
		if (listIsGou.get(position).equals("0")) {
			holder.imageView.setVisibility(View.INVISIBLE);
		}else {
			holder.imageView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
