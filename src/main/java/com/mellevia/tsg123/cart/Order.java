/*
 * Confirms an order before submission. onCreate reads cart_id, from, goods_name and goods_number
 * from the intent, inflates the address header, then getData posts confirm_goods_info. The reply's
 * first receive_address fills the header. A DinDanView is built with the books_info list, the
 * submit button, the header, the price label and an address id ("0" when there is none).
 * setAddress opens address selection with request 100, and onActivityResult refills the header and
 * rebuilds DinDanView with the chosen address. A failed request closes the screen.
 */
package com.mellevia.tsg123.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.DeliveryaddressActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.booksinfo;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Order extends BaseActivity {

	private final String TAG = Order.class.getSimpleName();// 打印标签
	/** The order screen shown; onDestroy clears it. */
	public static Order instance = null;
	private Gson gson = new Gson();
	private TsgApplication application;
	private ScrollView container;
	private ProgressBar progressBar;
	private String cart_id;// 购物车id，直接购买时为商品id
	private String from;// 购买方式
	private String goods_name;// 商品名称
	private TextView orderTvAddr;
	private TextView orderTvAddrDel;
	private TextView orderTvName;
	private TextView orderTvZipCode;
	private TextView orderTvTel;
	private TextView orderTvPrice;
	private View headView;// 订单页的上部
	private Button submitBtn;// 提交订单button
	private String goods_number;// 商品数量

	private ResultUtil rmsult;// 自定义
	private List<DinDanAddressEntity> list_ddae = new ArrayList<DinDanAddressEntity>();// 地址信息
	private List<booksinfo> list_bi = new ArrayList<booksinfo>();// 商品信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_order, null, true, R.string.title_activity_order);// 初始化标题栏等
		instance = this;
		application = (TsgApplication) getApplication();// 获得全局变量对象
		if (savedInstanceState != null) {// 为全局变量赋值
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		container = (ScrollView) findViewById(R.id.scrollview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// For a direct purchase this carries the goods id, not a cart id (see getData).
		cart_id = getIntent().getStringExtra("cart_id");// 接收前一个页面传递的值cart_id
		from = getIntent().getStringExtra("from");// 购买方式
		goods_name = getIntent().getStringExtra("goods_name");//商品名称
		goods_number = getIntent().getStringExtra("goods_number");//商品数量
		getViewById();
		// getViewById must run first, because the response handler fills the header fields and
		// passes headView, submitBtn and orderTvPrice to DinDanView.
		getData();
	}

	@Override
	public void onClick(View arg0) {
		finish();
	}

	/**
	 * @函数名 getViewById
	 * @功能 获得View对象
	 * @返回 void
	 */
	public void getViewById() {
		// Inflates a new, unattached header on every call; DinDanView receives it and is
		// responsible for placing it.
		headView = ViewHelper.getViewFromResourse(this, R.layout.activity_order_headview);
		orderTvAddr = (TextView) headView.findViewById(R.id.order_address);
		orderTvAddrDel = (TextView) headView.findViewById(R.id.order_address_detail);
		orderTvName = (TextView) headView.findViewById(R.id.order_name);
		orderTvZipCode = (TextView) headView.findViewById(R.id.order_zipcode);
		orderTvTel = (TextView) headView.findViewById(R.id.order_tel);
		// Unlike the header fields, these two views come from the activity layout itself.
		orderTvPrice = (TextView) findViewById(R.id.order_price);// 总的价格
		submitBtn = (Button) findViewById(R.id.submit);//提交订单

	}

	/**
	 * @函数名 initView
	 * @功能 赋值
	 * @参数 @param list
	 * @返回 void
	 */
	private void initView(List<DinDanAddressEntity> list) {
		// Only the first address is shown. A null or empty list puts the add-address prompt in the
		// area field and leaves the other fields blank.
		if (list != null) {
			if (list.size() > 0) {
				orderTvAddr.setText(list.get(0).getArea_name());
				orderTvAddrDel.setText(list.get(0).getAddress());
				orderTvName.setText(list.get(0).getTrue_name());
				orderTvZipCode.setText(list.get(0).getZipcode());
				orderTvTel.setText(list.get(0).getTel());
			} else {
				orderTvAddr.setText("点击添加收货地址");
			}
		} else {
			orderTvAddr.setText("点击添加收货地址");
		}

	}

	/**
	 * @函数名 setAddress
	 * @功能 跳转到收货地址选择页面
	 * @参数 @param v
	 * @返回 void
	 */
	public void setAddress(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DeliveryaddressActivity.class);
		// 100 is the request code onActivityResult handles.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if this screen is still the one referenced, so a newer Order does not lose
		// its reference when an older one is destroyed.
		if (instance == this)
			instance = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Any reply carrying data is applied, whatever resultCode is. Each listed extra must
			// be present, since toString is called on it.
			if (data != null) {
				// Inflates a fresh header so the fields set below belong to the view handed to the
				// new DinDanView.
				getViewById();// 初始化组件对象
				String address_id = data.getStringExtra("address_id");
				orderTvAddr.setText(data.getStringExtra("area_name").toString());
				orderTvAddrDel.setText(data.getStringExtra("address").toString());
				orderTvName.setText(data.getStringExtra("true_name").toString());
				orderTvZipCode.setText(data.getStringExtra("zipcode").toString());
				orderTvTel.setText(data.getStringExtra("tel").toString());
				container.removeAllViews();
				// Rebuilt with list_bi from the last successful getData, and the selected address
				// id replacing the one from the server.
				container.addView(new DinDanView(this, list_bi, submitBtn, application, address_id,
						 from, headView, orderTvPrice));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * @函数名 getData
	 * @功能 获得数据
	 * @返回 void
	 */
	public void getData() {
		HashMap<String, String> hp = new HashMap<String, String>();// 传递参数
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// Requires the "from" extra, since equals is called on it. For "direct_buy", cart_id is
		// sent as goods_id along with the quantity; otherwise it is sent as cart_id.
		if(from.equals("direct_buy")){
			hp.put("goods_id", cart_id);
			hp.put("goods_number", goods_number);
			// goods_name is added only when it is non-null and non-empty.
			if(goods_name != null && !goods_name.equals("")){
				hp.put("goods_name", goods_name);
			}
		}else{
			hp.put("cart_id", cart_id);
		}
		hp.put("from", from);
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp,// 传递的参数
				"confirm_goods_info",// 访问接口名
				true,
				new HttpUtil.CallBack() {// 回调函数

					@Override
					public void execute(Object t) {
						// Hidden on any response, before the success flag is checked.
						progressBar.setVisibility(View.GONE);
						rmsult = new ResultUtil(t.toString());// 解析返回数据
						if (rmsult.IsSuccess) {// 访问成功
							list_ddae = gson.fromJson(rmsult.getEntityString("receive_address"),
									new TypeToken<List<DinDanAddressEntity>>() {
									}.getType());
							initView(list_ddae);
							list_bi = gson.fromJson(rmsult.getEntityString("books_info"),
									new TypeToken<List<booksinfo>>() {
									}.getType());
							container.removeAllViews();
							// No address on file is passed to DinDanView as address id "0".
							if (list_ddae.size() == 0) {
								container.addView(new DinDanView(Order.this, list_bi, submitBtn, application, "0", 
										 from, headView, orderTvPrice));
							} else {
								container.addView(new DinDanView(Order.this, list_bi, submitBtn, application, list_ddae.get(0)
										.getAddress_id(), from ,headView, orderTvPrice));
							}
						}
					}

					@Override
					public void error() {
						// The screen closes on a failed request, so no partial order can be
						// submitted from it.
						finish();
					}
				}, null, 0, false);
	}

}
