/*
 * Binds each SellEntity of the published-goods tab to a view_booknearby_list row and holds the
 * caller's list by reference, so MySell can append rows and call notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept in the view's tag. The visibility of the name, seller, type
 * and postage views is set on every bind, so a reused row keeps none of these states from the item
 * it showed before.
 */
package com.mellevia.tsg123.sell;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我卖的ListView
 * 
 */
public class SellAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	private Context _context;
	private List<SellEntity> list;
	private FinalBitmap fb;

	public SellAdapter(Context context, List<SellEntity> list) {
		_inflater = LayoutInflater.from(context);
		_context = context;
		this.list = list;
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity; MySell reads its own list_se instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder stored
		// in its tag spares the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.view_booknearby_list, null);
			holder.bookImg = (ImageView) convertView.findViewById(R.id.imageView_photo);
			holder.booknameTv = (TextView) convertView.findViewById(R.id.textView_bookname);
			holder.bookpriceTv = (TextView) convertView.findViewById(R.id.textView_bookprice);
			holder.booksellerTv = (TextView) convertView.findViewById(R.id.textView_owner);
			holder.booktimeTv = (TextView) convertView.findViewById(R.id.textView_groundingtime);
			holder.isPostageTv = (TextView) convertView.findViewById(R.id.textview_ispostage);
			holder.typeTv = (TextView) convertView.findViewById(R.id.textView_Transactiontype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String uri = list.get(position).getGoods_img();
		// The pic drawable is decoded on each bind and handed to FinalBitmap along with the image
		// URL.
		fb.display(holder.bookImg, uri, null, BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.pic));

		// An empty name hides the title view; a non-empty name makes it visible again on a
		// recycled row.
		if (list.get(position).getGoods_name().equals(""))
			holder.booknameTv.setVisibility(View.GONE);
		else
			holder.booknameTv.setVisibility(View.VISIBLE);
		holder.booknameTv.setText(list.get(position).getGoods_name());

		holder.booksellerTv.setVisibility(View.GONE);// 卖书没有卖家
		// Example: a shop_price of "12.5" gives "价格：￥12.5元".
		holder.bookpriceTv.setText("价格：￥" + list.get(position).getShop_price() + "元");

		// Parsed as a float, then truncated, so "2" and "2.0" both give 2, and "2.7" also gives 2.
		int type = (int) Float.parseFloat(list.get(position).getGoods_type());// type表示交易类型
		holder.typeTv.setVisibility(View.VISIBLE);
		// The label is shown only for is_pic_trade "0" with type 1 to 4; otherwise INVISIBLE hides
		// it but keeps its space, unlike the GONE used for seller and postage.
		if (list.get(position).getIs_pic_trade().equals("0")) {
			if (type == 1) {
				holder.typeTv.setText("自由交易");
			} else if (type == 2) {
				holder.typeTv.setText("分红交易");
			} else if (type == 3) {
				holder.typeTv.setText("转租");
			} else if (type == 4) {
				holder.typeTv.setText("个人分享");
			} else {
				holder.typeTv.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.typeTv.setVisibility(View.INVISIBLE);
		}

		// 卖书详情中隐藏邮费
		holder.isPostageTv.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		public ImageView bookImg;
		public TextView booknameTv;
		public TextView bookpriceTv;
		public TextView booksellerTv;
		public TextView booktimeTv;
		public TextView isPostageTv;
		public TextView typeTv;
	}
}
