/*
 * Binds each SellBookEntity of the in-progress or finished orders tab to an item_my_cart row. The
 * caller's list is held by reference and rows are recycled through a ViewHolder, as in
 * SellAdapter. Each row shows the goods image, the order's user name, the seller's real income and
 * a label for the order status.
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
 * 交易中、已完成订单Adapter
 * 
 */
public class SellBookAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	private Context _context;
	private List<SellBookEntity> list;
	private FinalBitmap fb;

	public SellBookAdapter(Context context, List<SellBookEntity> list) {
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
		// Returns the position rather than the entity; MySell reads order_sn from list_dde
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_my_cart, null);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_img);
			holder.goodsTvName = (TextView) convertView.findViewById(R.id.item_name);
			holder.goodsTvPrice = (TextView) convertView.findViewById(R.id.item_price);
			holder.goodsTvType = (TextView) convertView.findViewById(R.id.item_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		fb.display(holder.goodsImg, list.get(position).getGoods_img(), null,
				BitmapFactory.decodeResource(_context.getResources(), R.drawable.pic));

		// The name slot shows the order's user_name, not the goods name.
		holder.goodsTvName.setText(list.get(position).getUser_name());

		// Example: a seller_real_income of "12.00" is shown as "￥：12.00".
		holder.goodsTvPrice.setText("￥：" + list.get(position).getSeller_real_income());

		// Statuses 0 to 3 get a label; any other value sets no text, so a recycled row keeps the
		// label of the item it showed before.
		int order_status = Integer.parseInt(list.get(position).getOrder_status());
		switch (order_status) {
		case 0:
			holder.goodsTvType.setText("等待买家付款");
			break;
		case 1:
			holder.goodsTvType.setText("等待卖家发货 ");
			break;
		case 2:
			holder.goodsTvType.setText("卖家已发货");
			break;
		case 3:
			holder.goodsTvType.setText("交易成功");
			break;
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView goodsImg;
		private TextView goodsTvName;
		private TextView goodsTvPrice;
		private TextView goodsTvType;
	}
}
