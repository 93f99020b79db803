/*
 * Feeds a list of DinDanEntity orders into a list view, one row per entry. getView inflates an
 * item_my_cart row only when no recycled row is offered and keeps its views in a ViewHolder tag.
 * It then fills in the image through FinalBitmap, the seller name, the price with a currency
 * prefix, and a status label chosen from the numeric order_status. The constructor keeps a
 * reference to the caller's list, so the list's current size decides the row count at each
 * getCount call.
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
import com.mellevia.tsg123.cart.DinDanEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DinDanAdapter extends BaseAdapter {

	private Context _context;

	private LayoutInflater _inflater;

	private FinalBitmap fb;

	private List<DinDanEntity> list;

	public DinDanAdapter(Context context, List<DinDanEntity> list) {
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
		// Returns the position itself, boxed as an Integer, rather than the entity, so code that
		// needs the row's data must index the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up once; on reuse, the tag gives them back without calling findViewById again.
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

		// Decodes the pic drawable on every call and passes it along with the entity's image URL.
		fb.display(holder.goodsImg, list.get(position).getGoods_img(), null,
				BitmapFactory.decodeResource(_context.getResources(), R.drawable.pic));

		holder.goodsTvName.setText(list.get(position).getSeller_name());
		holder.goodsTvPrice.setText("￥：" + list.get(position).getBuyer_real_outlay());
		// parseInt throws NumberFormatException if order_status is null or not a plain integer,
		// for example "1.0". That exception ends the row build, so the entity must hold integer
		// text.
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
		// Codes outside 0–3 clear the label, so a recycled row shows no earlier order's status.
		default:
			holder.goodsTvType.setText("");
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
