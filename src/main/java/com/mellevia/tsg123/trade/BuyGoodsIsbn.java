/*
 * Shows one book passed in through the launching Intent's extras and lets the user pick a quantity
 * before ordering it. onCreate must read the extras first, then bind the views, then fill them,
 * because initview reads both the fields and the views. Add and Reduce change goodsBuyNum, mirror
 * it in the quantity text view and recompute the total through getPrice, using a multiplier chosen
 * by goodsType. Submit reads the quantity back from that text view. When from is "direct_buy" it
 * opens Order directly; otherwise it posts an add_cart request and closes the screen on success.
 */
package com.mellevia.tsg123.trade;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.cart.Order;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 购买图书(isbn搜索)
 */
public class BuyGoodsIsbn extends BaseActivity {
	private ImageView goodsImg;
	private TextView goodsTvName;
	private TextView goodsTvPrice;
	private TextView goodsTvNum;
	private TextView goodsTvType;
	private Button goodsBtnAdd;
	private Button goodsBtnReduce;
	private TextView goodsTvBuyNum;
	private TextView goodsTvTotalPrice;
	private String goodsPicUri = "";
	private String goodsName = "";
	private String goodsPrice = "";
	private String goodsNum = "";
	private String goodsId = "";
	private String goodsType = "";
	/**
	 * Quantity chosen; starts at 1, Add never raises it past the stock value and Reduce never
	 * lowers it below 0.
	 */
	private int goodsBuyNum = 1;
	private TsgApplication application;
	@SuppressWarnings("unused")
	private final String TAG = BuyGoodsIsbn.class.getSimpleName();
	/**
	 * Multiplier applied to the total when goodsType is anything other than "1"; freeRate is used
	 * for "1".
	 */
	private final double sharedRate = 1.1;
	private final double freeRate = 1.0;
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_buy_goods_isbn, null, true,
				R.string.title_activity_buy_goods_isbn);
		getIntentValue();
		getViewById();
		initview();

		// Assigned after initview, which does not need it; Submit reads user_id and token from it.
		application = (TsgApplication) getApplication();
		// When the activity is recreated, copies user_id and token from the saved state back into
		// the application object so Submit still sends them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}

	}

	@Override
	public void onClick(View arg0) {
		finish();
	}

	/**
	 * 获取intent值
	 */
	public void getIntentValue() {
		goodsPicUri = getIntent().getStringExtra("goodsPicUri");
		goodsName = getIntent().getStringExtra("goodsName");
		goodsPrice = getIntent().getStringExtra("goodsPrice");
		goodsNum = getIntent().getStringExtra("goodsNum");
		goodsId = getIntent().getStringExtra("goodsId");
		goodsType = getIntent().getStringExtra("goodsType");
		from = getIntent().getStringExtra("from");
	}

	/**
	 * 获得控件
	 */
	public void getViewById() {
		goodsImg = (ImageView) findViewById(R.id.buy_goods_isbn_img);
		goodsTvName = (TextView) findViewById(R.id.buy_goods_isbn_tv_name);
		goodsTvPrice = (TextView) findViewById(R.id.buy_goods_isbn_tv_price);
		goodsTvNum = (TextView) findViewById(R.id.buy_goods_isbn_tv_num);
		goodsTvType = (TextView) findViewById(R.id.buy_goods_isbn_tv_type);
		goodsBtnAdd = (Button) findViewById(R.id.buy_goods_isbn_btn_add);
		goodsBtnReduce = (Button) findViewById(R.id.buy_goods_isbn_btn_reduce);
		goodsTvBuyNum = (TextView) findViewById(R.id.buy_goods_isbn_tv_buynum);
		goodsTvTotalPrice = (TextView) findViewById(R.id.buy_goods_isbn_tv_totalprice);
	}

	/**
	 * 计算总价格
	 */
	public void getPrice(double t) {
		// Total is quantity × unit price × rate, e.g. 3 × "12.5" × 1.1 = 41.25, shown as "￥41.25";
		// goodsPrice must parse as a double or this throws NumberFormatException.
		double totalprice = (double) goodsBuyNum * Double.parseDouble(goodsPrice) * t;
		DecimalFormat df = new DecimalFormat("0.00");
		goodsTvTotalPrice.setText("￥" + df.format(totalprice));
	}

	/**
	 * 初始化相关控件显示信息
	 */
	public void initview() {
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(goodsImg, goodsPicUri, null,
				BitmapFactory.decodeResource(getResources(), R.drawable.pic));
		goodsTvName.setText(goodsName);
		goodsTvPrice.setText("价格：￥" + goodsPrice);
		goodsTvNum.setText("库存：" + goodsNum + "件");
		goodsTvBuyNum.setText(String.valueOf(goodsBuyNum));
		// goodsType "1" shows the 自由交易 label and prices at rate 1.0; any other value shows the
		// 分红交易 label at rate 1.1.
		if (goodsType.equals("1")) {
			goodsTvType.setText("自由交易");
			getPrice(freeRate);
		} else {
			goodsTvType.setText("分红交易");
			getPrice(sharedRate);
		}
	}

	/**
	 * 添加数量
	 * 
	 * @param v
	 */
	public void Add(View v) {
		// The stock string is parsed on each click; with stock "5" the count can rise from 1 to 5
		// but no further.
		if (goodsBuyNum < Integer.parseInt(goodsNum)) {
			goodsBuyNum++;
			goodsTvBuyNum.setText(String.valueOf(goodsBuyNum));
			if (goodsType.equals("1")) {
				getPrice(freeRate);
			} else {
				getPrice(sharedRate);
			}
		}

	}

	/**
	 * 减少数量
	 * 
	 * @param v
	 */
	public void Reduce(View v) {
		// Allows the count to reach 0; Submit then refuses to order and shows a toast.
		if (goodsBuyNum > 0) {
			goodsBuyNum--;
			goodsTvBuyNum.setText(String.valueOf(goodsBuyNum));
			if (goodsType.equals("1")) {
				getPrice(freeRate);
			} else {
				getPrice(sharedRate);
			}
		}
	}

	/**
	 * 立即购买，加入购物车
	 * 
	 * @param v
	 */
	public void Submit(View v) {
		// Quantity is taken from the text view, which Add and Reduce keep equal to goodsBuyNum, so
		// it is compared against the string "0".
		final String goods_number = goodsTvBuyNum.getText().toString();
		if (goods_number.equals("0")) {
			Toast.makeText(this, "数量不能为0", Toast.LENGTH_SHORT).show();
		} else {
			// direct_buy skips the cart: goodsId is passed to Order as cart_id along with the
			// quantity, and this screen closes.
			if (from.equals("direct_buy")) {
				Intent intent = new Intent(this, Order.class);
				intent.putExtra("from", "direct_buy");
				intent.putExtra("cart_id", goodsId);
				intent.putExtra("goods_number", goods_number);
				startActivity(intent);
				finish();
			} else {
				HashMap<String, String> hp = new HashMap<String, String>();
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				hp.put("goods_id", goodsId);
				hp.put("goods_name", goodsName);
				hp.put("goods_number", goods_number);

				final HttpUtil httpUtil = new HttpUtil(BuyGoodsIsbn.this);
				// Adds the book to the cart on the server with the current credentials; on success
				// the server message is toasted and the screen closes, while on error nothing
				// happens and the user stays here.
				httpUtil.httpPost(hp, "add_cart", true, new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						Toast.makeText(BuyGoodsIsbn.this,
								httpUtil.getSuccessInfo(t),
								Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void error() {

					}
				}, null, 0, true);
			}
		}
	}
}
