/*
 * Shows a seller's order-editing screen. It reads the order JSON from the launching intent, splits
 * it into base info, item details and delivery address, and hands these, with a header and a
 * footer view, to ModifyOrderView. The static showBuyerPay and showSellerPay recompute the two
 * totals from the base amounts, the postage field and each item's adjustment, and ModifyOrderView
 * calls them after every edit. They write to static views, so getViewById must run before initView
 * or any recalculation.
 */
package com.mellevia.tsg123.dindan.seller;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.about.AboutInfo;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.dindan.BaseInfoEntity;
import com.mellevia.tsg123.dindan.DeliveryAddressEntity;
import com.mellevia.tsg123.dindan.DetailInfoEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.text.DecimalFormat;
import java.util.List;

public class ModifyOrder extends BaseActivity{

	/**
	 * Holds the latest created screen so ModifyOrderView can close it after a successful submit.
	 */
	public static ModifyOrder instance=null;

	/**
	 * Static so the static total methods can read the postage field and write the total labels;
	 * each getViewById call replaces them with the current screen's views.
	 */
	private static EditText expressEt;
	public static TextView buyerPayTv,sellerPayTv;

	private View headView,footView;
	private ScrollView scrollview;
	private Button submit;
	private TextView text;
	private TextView helpTv;
	
	private Gson gson=new Gson();
	private ResultUtil rmsult;

	private TsgApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		instance=this;
		initContent(R.layout.activity_modify_order,null,true,R.string.title_activity_modify_order);

		application=(TsgApplication) this.getApplication();
		// After the process is recreated, the user id and token come back from the saved bundle
		// into the application object, which the submit request reads.
		if (savedInstanceState != null) {
			String user_id=savedInstanceState.getString("user_id");
			String token=savedInstanceState.getString("token");

			application.setUser_id(user_id);
			application.setToken(token);

		}

		getViewById();
		initView();
	}

	@Override
	public void onClick(View v) 
	{
		finish();
	}

	public void getViewById()
	{
		scrollview=(ScrollView) this.findViewById(R.id.scrollview);
		headView=ViewHelper.getViewFromResourse(this, R.layout.activity_modify_order_headview);
		text=(TextView) headView.findViewById(R.id.modify_order_text);
		expressEt=(EditText) headView.findViewById(R.id.express_et);

		footView=ViewHelper.getViewFromResourse(this, R.layout.activity_modify_order_footview);
		buyerPayTv=(TextView) footView.findViewById(R.id.buyer_pay_tv);
		sellerPayTv=(TextView) footView.findViewById(R.id.seller_pay_tv);
		
		helpTv=(TextView) footView.findViewById(R.id.help_tv);
		// Underlines the help text so it reads as a link; tapping it opens AboutInfo with the info
		// extra set to 4.
		helpTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent help=new Intent(ModifyOrder.this, AboutInfo.class);
				help.putExtra("info", 4);
				startActivity(help);
				
			}
		});
		
		submit=(Button) footView.findViewById(R.id.submit);
	}

	public void initView()
	{

		String res=this.getIntent().getStringExtra("object");
		rmsult=new ResultUtil(res);
		if (rmsult.IsSuccess) {
			BaseInfoEntity bie=gson.fromJson(rmsult.getEntityString("baseinfo"), new TypeToken<BaseInfoEntity>(){}.getType());
			List<DetailInfoEntity> list_die=gson.fromJson(rmsult.getEntityString("detail_info"), new TypeToken<List<DetailInfoEntity>>(){}.getType());
			DeliveryAddressEntity entity=gson.fromJson(rmsult.getEntityString("delivery_address"), new TypeToken<DeliveryAddressEntity>(){}.getType());
			
			// Self-pickup orders hide the postage field and show a fixed pickup label; otherwise
			// the field starts at the current postage, so the first totals are unchanged.
			if (bie.getIs_self().equals("1")) {
				expressEt.setVisibility(View.GONE);
				text.setText("快递：自取");
			}else {
				expressEt.setText(bie.getPostage());
			}
			
			// A ScrollView holds only one child, so the layout's own content is cleared first.
			scrollview.removeAllViews();
			scrollview.addView(new ModifyOrderView(this, list_die, bie, expressEt, submit, application, headView, footView));
			
			ModifyOrder.showBuyerPay(bie, list_die);
			ModifyOrder.showSellerPay(bie, list_die);
		}
	}
	
	/**
	 * Buyer total = real outlay − stored postage + postage field + sum of (adjustment − discount).
	 * Example: outlay 100, postage 10, field 15, one item with discount 5 and adjustment −3:
	 * spread −8, total 97.00. An unparsable discount or adjustment returns early and leaves the
	 * label as it was.
	 */
	public static void showBuyerPay(BaseInfoEntity bie,List<DetailInfoEntity> list)
	{
		double fei = 0.0;
		double yuanjia=Double.parseDouble(bie.getReal_outlay());
		
		double spread=0.0;
		try {
			for (int i = 0; i < list.size(); i++) {
				spread=spread-Double.parseDouble(list.get(i).getDiscount())+Double.parseDouble(list.get(i).getXiugai_price());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		// An empty field or a lone "." counts as zero postage, since neither parses.
		if (expressEt.getText().toString().equals("")||expressEt.getText().toString().equals(".")) {
			fei=yuanjia-Double.parseDouble(bie.getPostage())+fei+spread;
		}else {
			fei=yuanjia-Double.parseDouble(bie.getPostage())+Double.parseDouble(expressEt.getText().toString())+spread;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		buyerPayTv.setText("买家实付：￥"+df.format(fei));
	}
	
	/**
	 * Same sum from the real income, but only 95% of the item spread reaches the seller: with
	 * income 90 and the figures above, 90 − 10 + 15 + 0.95 × (−8) = 87.40.
	 */
	public static void showSellerPay(BaseInfoEntity bie,List<DetailInfoEntity> list)
	{
		double fei = 0.0;
		double yuanjia=Double.parseDouble(bie.getReal_income());
		
		double spread=0.0;
		try {
			for (int i = 0; i < list.size(); i++) {
				spread=spread-Double.parseDouble(list.get(i).getDiscount())+Double.parseDouble(list.get(i).getXiugai_price());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		if (expressEt.getText().toString().equals("")||expressEt.getText().toString().equals(".")) {
			fei=yuanjia-Double.parseDouble(bie.getPostage())+fei+0.95*spread;
		}else {
			fei=yuanjia-Double.parseDouble(bie.getPostage())+Double.parseDouble(expressEt.getText().toString())+0.95*spread;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		sellerPayTv.setText("卖家实收：￥"+df.format(fei));
	}
}
