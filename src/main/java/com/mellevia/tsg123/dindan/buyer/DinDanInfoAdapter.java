/*
 * Shows the goods lines of one order in a list view, one activity_dindan_info_item row per
 * DetailInfoEntity. getView reuses rows through a ViewHolder tag and fills in the image, name and
 * unit price. It then branches on goods_type to set the trade label and the middle amount line,
 * and works out a subtotal formatted to two decimals. Prices, counts and discounts arrive as text
 * and are parsed on every call, so malformed values throw during list layout.
 */
package com.mellevia.tsg123.dindan.buyer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.dindan.DetailInfoEntity;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DinDanInfoAdapter extends BaseAdapter {

	private Context _context;

	FinalBitmap fb;

	private LayoutInflater _inflater;

	List<DetailInfoEntity> list;

	public DinDanInfoAdapter(Context context, List<DetailInfoEntity> list) {
		_inflater = LayoutInflater.from(context);
		_context = context;
		fb = FinalBitmap.create(context);
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.activity_dindan_info_item, null);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_img);

			holder.goodsTvName = (TextView) convertView.findViewById(R.id.item_goods_name);
			holder.goodsTvPrice = (TextView) convertView.findViewById(R.id.item_goods_seller);
			holder.goodsTvNum = (TextView) convertView.findViewById(R.id.item_goods_num);
			holder.goodsTvYajin = (TextView) convertView.findViewById(R.id.item_goods_yajin);
			holder.goodsTvType = (TextView) convertView.findViewById(R.id.item_goods_type);
			holder.goodsTvXiaoji = (TextView) convertView.findViewById(R.id.item_goods_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		fb.display(holder.goodsImg, list.get(position).getGoods_img(), null,
				BitmapFactory.decodeResource(_context.getResources(), R.drawable.pic));

		holder.goodsTvName.setText(list.get(position).getGoods_name());
		holder.goodsTvPrice.setText("单价：" + list.get(position).getShop_price());
		// String.equals on a null is_pic_trade throws NullPointerException. Any value other than
		// "0" hides the quantity but keeps its space in the layout.
		if (list.get(position).getIs_pic_trade().equals("0")) {
			holder.goodsTvNum.setVisibility(View.VISIBLE);
			holder.goodsTvNum.setText("数量：" + list.get(position).getGoods_number());
		} else {
			holder.goodsTvNum.setVisibility(View.INVISIBLE);
		}

		// Both parses run for every row, so goods_type and goods_number must be integer text even
		// when the quantity line is hidden.
		int goodtype = Integer.parseInt(list.get(position).getGoods_type());
		int num = Integer.parseInt(list.get(position).getGoods_number());
		String price = list.get(position).getShop_price();
		DecimalFormat df = new DecimalFormat("0.00");
		if (goodtype == 1) {
			holder.goodsTvType.setText("自由交易");
			holder.goodsTvYajin.setText("￥0.00");

			// The test is an exact string match, so "0" or "0.0" counts as a nonzero discount and
			// shows the line.
			if (list.get(position).getDiscount().equals("0.00")) {
				holder.goodsTvYajin.setVisibility(View.INVISIBLE);
			} else {
				holder.goodsTvYajin.setVisibility(View.VISIBLE);
				holder.goodsTvYajin.setText("优惠：" + list.get(position).getDiscount());
			}

			// The discount is added, not subtracted: two items at "10.00" with discount "0.00"
			// give 20.00. With discount "5.00" the same items give 25.00.
			double totalprice=(double) num *Double.parseDouble(price) * 1 + Double.parseDouble(list.get(position).getDiscount());
			holder.goodsTvXiaoji.setText("￥" + df.format(totalprice));
		} else {
			holder.goodsTvType.setText("分红交易");
			// The deposit is 10% of quantity times unit price: two items at 10.00 give 2.00.
			double yajin = (double) num *  Double.parseDouble(price) *0.1;
			holder.goodsTvYajin.setVisibility(View.VISIBLE);
			holder.goodsTvYajin.setText("押金：￥" + df.format(yajin));
			// The subtotal is the goods value plus that 10% deposit: two items at 10.00 give
			// 22.00, shown as "￥22.00".
			double totalprice=(double) num *  Double.parseDouble(price) * 1.1;
			holder.goodsTvXiaoji.setText("￥" + df.format(totalprice));
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView goodsImg;
		private TextView goodsTvName;
		private TextView goodsTvPrice;
		private TextView goodsTvNum;
		private TextView goodsTvYajin;
		private TextView goodsTvType;
		private TextView goodsTvXiaoji;
	}
}
