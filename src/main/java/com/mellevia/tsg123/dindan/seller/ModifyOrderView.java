/*
 * Builds the scrollable body of the order-editing screen: the header view, one row per order item,
 * then the footer view, stacked vertically. A free-trade item's row has a price-adjustment field
 * whose listener checks the text, stores it as the item's adjustment and reruns the total
 * calculations in ModifyOrder; the postage field's watcher reruns them on postage edits. The item
 * list is shared with those calculations, so adjustments written here feed both the totals and the
 * submit request. Submitting posts the postage and every adjustment and, on success, closes the
 * hosting screen.
 */
package com.mellevia.tsg123.dindan.seller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.dindan.BaseInfoEntity;
import com.mellevia.tsg123.dindan.DetailInfoEntity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ModifyOrderView extends LinearLayout{
	private Context mContext;
	private LayoutInflater mInflater;

	private List<DetailInfoEntity> mList;
	private FinalBitmap mFb;

	private ResultUtil rmsult;

	private EditText expressEt;
	private BaseInfoEntity bie;
	private Button submit;
	private TsgApplication application;
	
	private Gson gson=new Gson();
	
	public ModifyOrderView(Context context,int i) {
		super(context);
	}

	public ModifyOrderView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public ModifyOrderView(Context context) {
		super(context);
	}

	public ModifyOrderView(Context context, List<DetailInfoEntity> list,BaseInfoEntity bie,EditText expressEt,Button submit,TsgApplication application
			,View headview,View footview) 
	{
		super(context);
		this.mContext=context;
		this.mInflater=LayoutInflater.from(context);
		this.mList=list;
		mFb=FinalBitmap.create(context);
		
		this.expressEt=expressEt;
		// The postage field and the submit button belong to the header and footer views passed in;
		// their listeners are attached before the rows are built.
		this.expressEt.addTextChangedListener(mWatcher);
		this.bie=bie;
		this.submit=submit;
		this.submit.setOnClickListener(mClickListener);
		this.application=application;
		
		InitView(context, list, bie, expressEt, submit, application, headview, footview);
	}
	
	public void InitView(Context context, List<DetailInfoEntity> list,BaseInfoEntity bie,EditText expressEt,Button submit,TsgApplication application
			,View headview,View footview)
	{
		this.setOrientation(LinearLayout.VERTICAL);

		this.addView(headview);//添加头布局

		//初始化子布局
		for(int i=0;i<mList.size();i++)
		{
			View v=mInflater.inflate(R.layout.activity_modify_order_item, null);
			ImageView goodsImg=(ImageView) v.findViewById(R.id.item_img);//商品图片
			TextView goodsTvName=(TextView) v.findViewById(R.id.item_goods_name);//商品名称
			TextView goodsTvPrice=(TextView) v.findViewById(R.id.item_goods_seller);//单价
			TextView goodsTvNum=(TextView) v.findViewById(R.id.item_goods_num);//数量
			EditText goodsEt=(EditText) v.findViewById(R.id.item_goods_et);//改价
			TextView goodsTvType=(TextView) v.findViewById(R.id.item_goods_type);//商品类型

			mFb.display(goodsImg, mList.get(i).getGoods_img(), null, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic));
			goodsTvName.setText(mList.get(i).getGoods_name());
			goodsTvPrice.setText("单价：￥"+mList.get(i).getShop_price());
			goodsTvNum.setText("数量："+mList.get(i).getGoods_number());
			// The type is parsed before the picture-trade check, so every row needs a numeric
			// goods type.
			int goodtype=Integer.parseInt(mList.get(i).getGoods_type());
			// The adjustment field stays hidden except for free-trade items (type 1 and not a
			// picture trade).
			goodsEt.setVisibility(View.INVISIBLE);
			if (mList.get(i).getIs_pic_trade().equals("1")) {
				goodsTvType.setText("分红交易");
			}
			else {
				switch (goodtype) {
				case 1:
					goodsTvType.setText("自由交易");
					goodsEt.setVisibility(View.VISIBLE);
					
					// Prefilling the field and the stored adjustment with the discount makes
					// adjustment − discount zero, so the totals start unchanged.
					goodsEt.setText(mList.get(i).getDiscount());
					mList.get(i).setXiugai_price(mList.get(i).getDiscount());//先将改价金额设为节省金额
					
					break;
				case 2:
					goodsTvType.setText("分红交易");
					break;
				case 3:
					goodsTvType.setText("转租");
					break;
				case 4:
					goodsTvType.setText("共享交易");
					break;

				default:
					break;
				}
			}

			// Each row's listeners capture its index i, which ties the field to mList.get(i).
			mTextWatcher(i,goodsEt);
			mFocusChangeListener(i,goodsEt);
			this.addView(v);
		}

		this.addView(footview);//添加底布局
	}

	public void mTextWatcher(final int i,final EditText editText)
	{

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str=editText.getText().toString();
				// Keeps the cursor at the end, also after the focus listener rewrites the text.
				editText.setSelection(str.length());

				// A "-" after the first character, as in "5-" or "-3-", resets the adjustment to
				// 0; the next branch catches the same cases, so only a single leading minus is
				// accepted.
				if (str.length()>1&&str.substring(1).contains("-")) {
					mList.get(i).setXiugai_price("0");
					ModifyOrder.showBuyerPay(bie,mList);
					ModifyOrder.showSellerPay(bie,mList);
				}else if (!str.startsWith("-")&&str.contains("-")) {
					mList.get(i).setXiugai_price("0");
					ModifyOrder.showBuyerPay(bie,mList);
					ModifyOrder.showSellerPay(bie,mList);
				}else if (str.equals("-")||str.equals("+")||str.equals(".")) 
				{
					mList.get(i).setXiugai_price("0");
					ModifyOrder.showBuyerPay(bie,mList);
					ModifyOrder.showSellerPay(bie,mList);
				}
				else if (str.equals("")) 
				{
					mList.get(i).setXiugai_price("0");
					ModifyOrder.showBuyerPay(bie,mList);
					ModifyOrder.showSellerPay(bie,mList);
				}else {
					// The raw text is stored first. When the line total (quantity × unit price)
					// plus the adjustment is below 0, a toast is shown and the adjustment is set
					// back to 0, as for the other invalid texts; the totals then refresh.
					mList.get(i).setXiugai_price(str);
					double fei=0.0;
					double price=0.0;
					try {
						// Example: unit price 20 and quantity 2 give a line total of 40; entering
						// -50 gives 40 − 50 < 0, so the adjustment resets to 0. If parsing fails,
						// both values stay 0, the raw text stays stored, and the total methods
						// return early without updating.
						fei=Double.parseDouble(str);
						price=Double.parseDouble(mList.get(i).getShop_price())*Integer.parseInt(mList.get(i).getGoods_number());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					//当改价金额与原价相加小于0时，提示重新设置
					if ((price+fei)<0) {
						Toast.makeText(mContext, "价格设置不正确！", Toast.LENGTH_LONG).show();
						mList.get(i).setXiugai_price("0");
						ModifyOrder.showBuyerPay(bie,mList);
						ModifyOrder.showSellerPay(bie,mList);
					}
					else {
						ModifyOrder.showBuyerPay(bie,mList);
						ModifyOrder.showSellerPay(bie,mList);
					}
					
				}
			}
		});
	}

	public void mFocusChangeListener(final int i,final EditText editText)
	{
		OnFocusChangeListener mFocusChangeListener=new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining and on losing focus the text is stored and written back unchanged,
				// which fires the row's text watcher and a recalculation.
				mList.get(i).setXiugai_price(editText.getText().toString());
				editText.setText(mList.get(i).getXiugai_price());
			}
		};
		editText.setOnFocusChangeListener(mFocusChangeListener);
	}

	/**
	 * Counts non-overlapping matches of key by finding the first one and recursing on the rest;
	 * "a-b-c" with "-" gives 1 + 1 = 2. An empty key recurses without end.
	 */
	public static int countStr(String str, String key) {
		int count = 0;
		if (str.indexOf(key) == -1) {
			return 0;
		}
		if (str.indexOf(key) != -1) {
			count++;
			count += countStr(str.substring(str.indexOf(key) + key.length()), key);
		}
		return count;

	}

	TextWatcher mWatcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			double fei=0.0;

			// Empty text or a lone "." counts as 0; whatever the value, both totals are then
			// recomputed from the field.
			if (!expressEt.getText().toString().equals("")
					&&!expressEt.getText().toString().equals(".")) {
				fei=Double.parseDouble(expressEt.getText().toString());
			}

			if (fei<0) {
			}else if (fei>Double.parseDouble(bie.getPostage())) {
			}

			ModifyOrder.showBuyerPay(bie,mList);	
			ModifyOrder.showSellerPay(bie,mList);	
		}
	};

	OnClickListener mClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			String postageStr=expressEt.getText().toString();
			// An empty postage field submits the order's existing postage.
			if (postageStr.equals("")) {
				postageStr=bie.getPostage();
			}
			
			String order_id="";
			String discount="";
			// Order ids and adjustments are joined with commas in list order, so the n-th
			// adjustment belongs to the n-th order id; ids 11 and 12 with adjustments 0 and -3
			// send "11,12" and "0,-3".
			for (int i = 0; i < mList.size(); i++) 
			{
				if (i==0) {
					order_id=mList.get(i).getOrder_id();
					discount=mList.get(i).getXiugai_price();
				}else {
					order_id+=","+mList.get(i).getOrder_id();
					discount+=","+mList.get(i).getXiugai_price();
				}
			}

			HashMap<String, String> hp = new HashMap<String, String>();
			hp.put("user_id", application.getUser_id());
			hp.put("token", application.getToken());
			hp.put("order_sn", bie.getOrder_sn());
			hp.put("order_id", order_id);
			hp.put("postage", postageStr);
			hp.put("discount", discount);

			final HttpUtil httpUtil=new HttpUtil(mContext);
			httpUtil.httpPost(hp, "upd_orders", true, new HttpUtil.CallBack() {

				@Override
				public void execute(Object t) 
				{
					rmsult=new ResultUtil(t.toString());

					if (rmsult.IsSuccess) 
					{
						Toast.makeText(mContext, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
						// On success the hosting screen is closed through its static instance.
						ModifyOrder.instance.finish();
					}
				}

				@Override
				public void error() 
				{

				}

			}, null, 0, true);
		}
	};

}
