/*
 * Binds each line item of an order to a row in the seller's order detail list. The constructor
 * keeps the item list and one order-level entity, and getView inflates a row only when no recycled
 * view is given. It caches that row's widgets in a ViewHolder stored as the view's tag, then fills
 * them from the item at the position. The goods type decides whether a row shows a 5% fee, a
 * subtotal after that fee or a rebate, and the order entity supplies the rate for rebates.
 */
package com.mellevia.tsg123.dindan.seller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.dindan.BaseInfoEntity;
import com.mellevia.tsg123.dindan.DetailInfoEntity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @Function:订单详细列表适配器
 */

public class DinDanInfoAdapterSeller extends BaseAdapter {
    private LayoutInflater _inflater;
    private Context _context;
    /**
     * One loader is created per adapter and reused for every row's image.
     */
    FinalBitmap fb;
    List<DetailInfoEntity> list;
    /**
     * Order-level data, read only for its seller level percent in type 3 rows.
     */
    BaseInfoEntity bie;

    public DinDanInfoAdapterSeller(Context context,
                                   List<DetailInfoEntity> list, BaseInfoEntity bie) {

        _inflater = LayoutInflater.from(context);
        this._context = context;
        fb = FinalBitmap.create(context);
        this.list = list;
        this.bie = bie;

    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the boxed position, not the entity, so callers needing the item must index the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder tag lets recycled rows skip the findViewById lookups below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = _inflater.inflate(R.layout.activity_dindan_info_item_seller,
                    null);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_img);
            holder.goodsTvName = (TextView) convertView
                    .findViewById(R.id.item_goods_name);
            holder.goodsTvPrice = (TextView) convertView
                    .findViewById(R.id.item_goods_seller);
            holder.goodsTvNum = (TextView) convertView
                    .findViewById(R.id.item_goods_num);
            holder.goodsTvYajin = (TextView) convertView
                    .findViewById(R.id.item_goods_yajin);
            holder.goodsTvType = (TextView) convertView
                    .findViewById(R.id.item_goods_type);
            holder.goodsTvXiaoji = (TextView) convertView
                    .findViewById(R.id.item_goods_price);
            holder.goodsTvFanli = (TextView) convertView
                    .findViewById(R.id.item_goods_fanli);
            holder.goodsTvDiscount = (TextView) convertView
                    .findViewById(R.id.item_goods_discount);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The pic drawable is decoded again on every bind and handed to the loader with the item's
        // image URL.
        fb.display(holder.goodsImg, list.get(position).getGoods_img(), null,
                BitmapFactory.decodeResource(_context.getResources(),
                        R.drawable.pic));
        holder.goodsTvName.setText(list.get(position).getGoods_name());
        holder.goodsTvPrice.setText("单价：" + list.get(position).getShop_price());
        // 非图片交易时显示数量

        if (list.get(position).getIs_pic_trade().equals("0")) {
            holder.goodsTvNum.setText("数量：" + list.get(position).getGoods_number());
            holder.goodsTvNum.setVisibility(View.VISIBLE);
        } else {
            holder.goodsTvNum.setVisibility(View.INVISIBLE);
        }

        // Both parse calls throw NumberFormatException on non-numeric text. A type outside 1 to 4
        // sets none of the type, fee or subtotal texts, so a recycled row keeps what it last
        // showed there.
        int goodtype = Integer.parseInt(list.get(position).getGoods_type());
        int num = Integer.parseInt(list.get(position).getGoods_number());
        String price = list.get(position).getShop_price();
        DecimalFormat df = new DecimalFormat("0.00");
        // This formatter rounds down, so fees are floored, while df uses the default half-even
        // rounding; a fee of 0.129 shows as 0.12.
        DecimalFormat mFormat= new DecimalFormat("0.00");
        mFormat.setRoundingMode(RoundingMode.FLOOR);

        // Recycled rows keep their old visibility, so these are reset on every bind. Type 3 then
        // hides the fee and shows the rebate, and a type 1 discount shows its label.
        holder.goodsTvFanli.setVisibility(View.INVISIBLE);
        holder.goodsTvYajin.setVisibility(View.VISIBLE);
        holder.goodsTvDiscount.setVisibility(View.INVISIBLE);

        if (goodtype == 1) {
            holder.goodsTvType.setText("自由交易");
            // The fee is 5% of quantity times unit price: 2 items at 10.00 give 1.00.
            double yajin = num * Double.parseDouble(price) * 0.05;
            holder.goodsTvYajin.setText("手续费：￥" + mFormat.format(yajin));
            // The subtotal is the amount less the fee plus 95% of the discount: 2 at 10.00 with
            // discount 4.00 gives 20 - 1 + 3.8 = 22.80.
            double totalprice = num * Double.parseDouble(price)
                    - num * Double.parseDouble(price) * 0.05 + Double.parseDouble(list.get(position).getDiscount()) * 0.95;
            holder.goodsTvXiaoji.setText("￥" + df.format(totalprice));
            // The check compares text, so only the exact string "0.00" hides the label; "0" would
            // still show it.
            if (!list.get(position).getDiscount().equals("0.00")) {
                holder.goodsTvDiscount.setText("优惠：" + list.get(position).getDiscount());
                holder.goodsTvDiscount.setVisibility(View.VISIBLE);
            }
        } else if (goodtype == 2) {
            holder.goodsTvType.setText("分红交易");
            double yajin = num * Double.parseDouble(price) * 0.05;
            holder.goodsTvYajin.setText("手续费：￥" + mFormat.format(yajin));
            // Types 2 and 4 use the same formula with no discount term: 2 at 10.00 gives 19.00.
            double totalprice = num * Double.parseDouble(price)
                    - num * Double.parseDouble(price) * 0.05;
            holder.goodsTvXiaoji.setText("￥" + df.format(totalprice));
        } else if (goodtype == 3) {
            holder.goodsTvType.setText("转租");
            holder.goodsTvYajin.setVisibility(View.INVISIBLE);
            // The seller percent is used as a fraction, so 2 at 10.00 with 0.1 gives a rebate of
            // 2.00, which is also shown as the subtotal.
            double fanli = num * Double.parseDouble(price)
                    * Double.parseDouble(bie.getSeller_level_percent());
            holder.goodsTvFanli.setVisibility(View.VISIBLE);
            holder.goodsTvFanli.setText("返利：￥" + df.format(fanli));
            holder.goodsTvXiaoji.setText("￥" + df.format(fanli));
        } else if (goodtype == 4) {
            holder.goodsTvType.setText("共享交易");
            double yajin = num * Double.parseDouble(price) * 0.05;
            holder.goodsTvYajin.setText("手续费：￥" + mFormat.format(yajin));
            double totalprice = num * Double.parseDouble(price)
                    - num * Double.parseDouble(price) * 0.05;
            holder.goodsTvXiaoji.setText("￥" + df.format(totalprice));
        }
        return convertView;
    }

    /**
     * Holds one row's widgets so they are found once per inflated view.
     */
    class ViewHolder {
        private ImageView goodsImg;
        private TextView goodsTvName;
        private TextView goodsTvPrice;
        private TextView goodsTvNum;
        private TextView goodsTvYajin;
        private TextView goodsTvType;
        private TextView goodsTvXiaoji;
        private TextView goodsTvFanli;
        private TextView goodsTvDiscount;
    }
}
