/*
 * Shows BookInfo results as rows with a cover image, title, publisher, price and author. Covers
 * load through one FinalBitmap created with the adapter, and a bundled bitmap is passed as the
 * last display argument. Row views are reused through a ViewHolder in the view tag, and every
 * field is rebound on each getView call.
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
import com.mellevia.tsg123.model.BookInfo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BarcodeSelectionAdapter extends BaseAdapter {

	class ViewHolder {
		private ImageView imageView_photo;
		private TextView bookname;
		private TextView bookconcern;
		private TextView bookprice;
		private TextView author;
	}

	private Context _context;
	private LayoutInflater _inflater;
	String img_server;
	FinalBitmap fb;

	private List<BookInfo> list;

	public BarcodeSelectionAdapter(Context context, List<BookInfo> list,
			String img_serve) {
		_inflater = LayoutInflater.from(context);
		this._context = context;
		this.list = list;
		this.img_server = img_serve;

		// Created once per adapter and reused for every row's cover.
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
			convertView = _inflater.inflate(
					R.layout.view_barcodescanningbyselect_list, null);
			holder.imageView_photo = (ImageView) convertView
					.findViewById(R.id.imageView_photo);
			holder.bookname = (TextView) convertView
					.findViewById(R.id.textView_bookname);
			holder.bookconcern = (TextView) convertView
					.findViewById(R.id.textView_bookconcern);
			holder.bookprice = (TextView) convertView
					.findViewById(R.id.textView_bookprice);
			holder.author = (TextView) convertView
					.findViewById(R.id.textView_author);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cover URL comes straight from each book's img_url. The default picture is decoded
		// from resources on every bind.
		fb.display(holder.imageView_photo, list.get(position).getImg_url(),
				null, BitmapFactory.decodeResource(_context.getResources(),
						R.drawable.pic));

		holder.bookname.setText(list.get(position).getBook_name());
		holder.bookconcern.setText(list.get(position).getPublisher());
		// Price and author get fixed Chinese labels, and the price is wrapped in a currency symbol
		// and unit; a price of 25.00 shows as 原价：￥25.00元.
		holder.bookprice.setText("原价：￥" + list.get(position).getPrice() + "元");
		holder.author.setText("作者：" + list.get(position).getAuthor());
		return convertView;
	}
}
