/*
 * Adapter listing the books a user is reading. Each row shows the cover, name and price from a
 * UserReadBookEntity. Rows reuse a ViewHolder kept in the view tag. Covers load through
 * FinalBitmap and fall back to the generic book picture. Rows set no click handler.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.model.UserReadBookEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 用户在读的书
 */
public class UserAdapterBuy extends BaseAdapter {

	/**
	 * Caches the row's three views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView bookImg;
		private TextView booknameTv;
		private TextView bookpriceTv;
	}

	private Context _context;
	private LayoutInflater _inflater;

	List<UserReadBookEntity> list;

	FinalBitmap fb;

	public UserAdapterBuy(Context context, List<UserReadBookEntity> list) {
		_inflater = LayoutInflater.from(context);
		this._context = context;

		this.list = list;

		fb = FinalBitmap.create(context);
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

			convertView = _inflater.inflate(R.layout.view_readingbook_list, null);

			holder.bookImg = (ImageView) convertView
					.findViewById(R.id.imageView_photo);
			holder.booknameTv = (TextView) convertView
					.findViewById(R.id.textView_bookname);
			holder.bookpriceTv = (TextView) convertView
					.findViewById(R.id.textView_bookprice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The fallback picture is decoded from resources again for every bound row.
		fb.display(holder.bookImg, list.get(position).getGoods_img(), null,
				BitmapFactory.decodeResource(_context.getResources(), R.drawable.pic));
		holder.booknameTv.setText(list.get(position).getGoods_name());
		// Wraps the raw price string; for example, 12.5 gives "价格：￥12.5元".
		holder.bookpriceTv.setText("价格：￥"
				+ list.get(position).getShop_price() + "元");
		return convertView;
	}

}
