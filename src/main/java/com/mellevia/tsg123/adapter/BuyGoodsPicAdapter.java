/*
 * Lists the goods chosen for purchase, each row with a name and a close image that removes it. A
 * removal edits the list in place and writes it into BuyGoodsPic's static list_pre_buy. It then
 * refreshes BuyGoodsPic's static adapter and calls BuyGoodsPic.getPrice with the new count and a
 * factor picked from goodsType. Those static members of BuyGoodsPic must be set before any close
 * is tapped.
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
import com.mellevia.tsg123.model.PicRentedEntity;
import com.mellevia.tsg123.trade.BuyGoodsPic;

import java.util.ArrayList;
import java.util.List;

public class BuyGoodsPicAdapter extends BaseAdapter {

	private List<PicRentedEntity> list = new ArrayList<PicRentedEntity>();
	private Context mContext;
	private LayoutInflater _inflater;
	private String goodsType;

	public BuyGoodsPicAdapter(Context c, List<PicRentedEntity> list,
			String goodsType) {
		this.mContext = c;
		this._inflater = LayoutInflater.from(mContext);
		this.list = list;
		this.goodsType = goodsType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(
					R.layout.activity_buy_goods_pic_buy_item, null);
			holder.goodsTvName = (TextView) convertView
					.findViewById(R.id.buy_goods_pic_buy_item_tv_name);
			holder.imgClose = (ImageView) convertView.findViewById(R.id.close);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.goodsTvName.setText(list.get(position).getGoods_name());

		// The listener is set on every bind so it captures the current position. The refresh that
		// follows a removal rebinds the rows, so later rows get their shifted positions.
		holder.imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				list.remove(position);
				// Assigns the same list object, so after a removal BuyGoodsPic and this adapter
				// share one list.
				BuyGoodsPic.list_pre_buy = BuyGoodsPicAdapter.this.list;
				BuyGoodsPic.bgpAdapter.notifyDataSetChanged();

				// goodsType "1" passes 1.0 and any other value passes 1.1; with three items left
				// the call is getPrice(3, 1.0) or getPrice(3, 1.1).
				if (goodsType.equals("1")) {
					BuyGoodsPic.getPrice(BuyGoodsPic.list_pre_buy
							.size(), 1.0);
				} else {
					BuyGoodsPic.getPrice(BuyGoodsPic.list_pre_buy
							.size(), 1.1);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		private ImageView imgClose;
		private TextView goodsTvName;
	}

}
