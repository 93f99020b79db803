/*
 * Shows nearby books for sale with cover, name, seller, price, listing date, trade-type label and
 * postage label. Tapping a row opens one of two detail screens, chosen by the types value given to
 * the constructor, and passes the row's goods_id. The same types value also decides how goods_type
 * 2 is labelled. Covers load through one FinalBitmap per adapter, and rows reuse views through a
 * ViewHolder in the tag.
 */
package com.mellevia.tsg123.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.BookDActivity;
import com.mellevia.tsg123.BookbearbyDetailActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.model.NearBookInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NearBookAdapterPic extends BaseAdapter {

	class ViewHolder {
		public ImageView bookImg;
		public TextView booknameTv;
		public TextView booksellerTv;
		public TextView bookpriceTv;
		public TextView booktimeTv;
		public TextView typeTv;
		public TextView isPostageTv;

	}

	/**
	 * Overwritten on each getView call, so it only ever holds the current row's postage flag.
	 */
	String isPostage = "";

	FinalBitmap fb;

	private Context _context;
	private LayoutInflater _inflater;

	List<NearBookInfo> list;

	// 1 opens BookbearbyDetailActivity, otherwise BookDActivity
	int types = 1;

	public NearBookAdapterPic(Context context, List<NearBookInfo> list,
			int type) {
		_inflater = LayoutInflater.from(context);
		this._context = context;

		this.list = list;

		this.fb = FinalBitmap.create(context);

		this.types = type;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.view_booknearby_list, null);

			holder.bookImg = (ImageView) convertView
					.findViewById(R.id.imageView_photo);
			holder.booknameTv = (TextView) convertView
					.findViewById(R.id.textView_bookname);
			holder.bookpriceTv = (TextView) convertView
					.findViewById(R.id.textView_bookprice);
			holder.booksellerTv = (TextView) convertView
					.findViewById(R.id.textView_owner);
			holder.booktimeTv = (TextView) convertView
					.findViewById(R.id.textView_groundingtime);
			holder.isPostageTv = (TextView) convertView
					.findViewById(R.id.textview_ispostage);
			holder.typeTv = (TextView) convertView
					.findViewById(R.id.textView_Transactiontype);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Reset on every bind, so a recycled view's click uses this row's position rather than the
		// one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (types == 1) {
					intent.setClass(_context, BookbearbyDetailActivity.class);
				} else {
					intent.setClass(_context, BookDActivity.class);
				}
				intent.putExtra("goods_id", list.get(position).getGoods_id());
				_context.startActivity(intent);
			}
		});

		String uri = list.get(position).getGoods_img();
		fb.display(holder.bookImg, uri, null, BitmapFactory.decodeResource(
				_context.getResources(), R.drawable.pic));
		holder.booknameTv.setText(list.get(position).getGoods_name());
		holder.booksellerTv.setText("书主：" + list.get(position).getSeller_name());
		holder.bookpriceTv.setText("价格：￥"
				+ list.get(position).getShop_price() + "元");
		// add_time holds seconds, so it is multiplied by 1000 for the millisecond Date
		// constructor; 1500 becomes 1,500,000 ms. Long.valueOf throws NumberFormatException on a
		// non-integer string, and the date is formatted in the device's default time zone.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
		long lcc_time = Long.valueOf(list.get(position).getAdd_time());
		holder.booktimeTv.setText("上架时间：" + simpledateformat.format(new Date(lcc_time * 1000L)));

		// recycled rows may have been hidden before
		holder.typeTv.setVisibility(View.VISIBLE);
		// goods_type is parsed as a float and then truncated, so "2.0" becomes 2. Types 3 and 4
		// get the same label as type 2. For type 2, an adapter types of 1 shows the label and 2
		// hides it. Any other goods_type hides the label.
		int type = (int) Float.parseFloat(list.get(position).getGoods_type());
		if (type == 1) {
			holder.typeTv.setText("自由交易");
		} else if (type == 2) {
			if (types == 1) {
				holder.typeTv.setText("分红交易");
			} else if (types == 2) {
				holder.typeTv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 3) {
			holder.typeTv.setText("分红交易");
		} else if (type == 4) {
			holder.typeTv.setText("分红交易");
		} else {
			holder.typeTv.setVisibility(View.INVISIBLE);
		}

		isPostage = list.get(position).getIs_assume_postage();
		// The postage label shows only for exactly "1". Null or any other value hides it, and both
		// states are set because rows are recycled.
		if (isPostage != null) {
			if (isPostage.equals("1")) {
				holder.isPostageTv.setVisibility(View.VISIBLE);
			} else {
				holder.isPostageTv.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.isPostageTv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
