/*
 * Lets the user build a list of book titles for one goods record identified by goodsId, price that
 * list, and send it either to the cart or straight to Order. On start it clears the static
 * list_pre_buy and binds it to BuyGoodsPicAdapter in the upper grid. It also posts a pic_rented
 * request whose reply fills list_pre_rented and the lower grid through RentedAdapter. Send checks
 * a typed title against both lists before appending it and repricing by list size. Submit joins
 * the titles with "||" and either opens Order when from is "direct_buy" or posts add_cart.
 */
package com.mellevia.tsg123.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.adapter.BuyGoodsPicAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.cart.Order;
import com.mellevia.tsg123.model.PicRentedEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.view.IGridview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BuyGoodsPic extends BaseActivity {
	/**
	 * Static, so it outlives a single screen; onCreate clears it before binding so titles from an
	 * earlier visit never carry over.
	 */
	public static List<PicRentedEntity> list_pre_buy = new ArrayList<PicRentedEntity>();
	public static BuyGoodsPicAdapter bgpAdapter;
	private IGridview igvBuy;
	private IGridview igvRented;
	private ImageView goodsImg;
	private EditText goodsEtBuyName;
	private static TextView goodsTvTotalPrice;
	private String goodsPicUri = "";
	private String goodsName = "";
	/**
	 * Static because the static getPrice reads it; each new screen overwrites it from its Intent.
	 */
	public static String goodsPrice = "";
	private String goodsNum = "";
	private String goodsId = "";
	private String goodsType = "";
	private TsgApplication application;
	private HttpUtil httpUtil;
	private ResultUtil rmsult;
	@SuppressWarnings("unused")
	private final String TAG = BuyGoodsPic.class.getSimpleName();
	private final double sharedRate = 1.1;
	private final double freeRate = 1.0;
	private Gson gson = new Gson();
	/**
	 * Titles reported by pic_rented; empty until that reply is parsed, so Send cannot flag rented
	 * titles before then.
	 */
	private List<PicRentedEntity> list_pre_rented = new ArrayList<PicRentedEntity>();
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_buy_goods_pic, null, true,
				R.string.title_activity_buy_goods_pic);
		getIntentValue();
		getViewById();

		// Must be set, along with httpUtil, before initview, which reads user_id and token and
		// posts with httpUtil.
		application = (TsgApplication) getApplication();
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		httpUtil = new HttpUtil(this);
		list_pre_buy.clear();
		// The adapter receives the same list instance, so adding to list_pre_buy and calling
		// notifyDataSetChanged updates the upper grid.
		bgpAdapter = new BuyGoodsPicAdapter(this, list_pre_buy, goodsType);
		igvBuy.setAdapter(bgpAdapter);
		initview();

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
		goodsImg = (ImageView) findViewById(R.id.buy_goods_pic_img);
		goodsEtBuyName = (EditText) findViewById(R.id.buy_goods_pic_et);
		igvBuy = (IGridview) findViewById(R.id.buy_goods_pic_igv_buy);
		igvRented = (IGridview) findViewById(R.id.buy_goods_pic_igv_rented);
		igvBuy.setEnabled(false);
		igvRented.setEnabled(false);
		goodsTvTotalPrice = (TextView) findViewById(R.id.buy_goods_pic_tv_totalprice);
	}

	/**
	 * 发送
	 * 
	 * @param v
	 */
	public void Send(View v) {
		// Rejections come in order: blank title, title already rented, title already added; only a
		// new title is appended.
		String goodsBuyName = goodsEtBuyName.getText().toString().trim();
		if (!goodsBuyName.equals("")) {
			for (int i = 0; i < list_pre_rented.size(); i++) {
				if (goodsBuyName.equals(list_pre_rented.get(i).getGoods_name())) {
					Toast.makeText(this, "此书已租！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Matching is exact string equality, so the user must tell same-named books apart
			// themselves, as the toast explains.
			for (int i = 0; i < list_pre_buy.size(); i++) {
				if (goodsBuyName.equals(list_pre_buy.get(i).getGoods_name())) {
					Toast.makeText(this,
							"您已添加该书，不要重复添加，如果有同书名的，请用方向+数字标明；如王蒙自传左1，王蒙自传右2!",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			list_pre_buy.add(new PicRentedEntity(goodsBuyName));
			bgpAdapter.notifyDataSetChanged();
			goodsEtBuyName.setText("");
			if (goodsType.equals("1")) {
				// The total uses the list length as quantity, e.g. two titles at price "20" with
				// goodsType "2" give 2 × 20 × 1.1 = 44.00.
				getPrice(list_pre_buy.size(), freeRate);
			} else {
				getPrice(list_pre_buy.size(), sharedRate);
			}
		} else {
			Toast.makeText(this, "请填写书名！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 立即购买，加入购物车
	 * 
	 * @param v
	 */
	public void Submit(View v) {
		final int goods_number = list_pre_buy.size();
		if (goods_number != 0) {
			// Each title is prefixed with "||", so ["A","B"] yields "||A||B", and substring(2)
			// below strips the leading separator to send "A||B".
			String goods_names = "";
			for (int i = 0; i < list_pre_buy.size(); i++) {
				goods_names += "||" + list_pre_buy.get(i).getGoods_name();
			}
			// Builds the same joined string without a leading separator, for the Order screen.
			String goods_name = "";
			for (int i = 0; i < list_pre_buy.size(); i++) {
				if (i == 0) {
					goods_name = list_pre_buy.get(i).getGoods_name();
				} else {
					goods_name += "||" + list_pre_buy.get(i).getGoods_name();
				}
			}
			if (from.equals("direct_buy")) {
				Intent intent = new Intent(this, Order.class);
				intent.putExtra("from", "direct_buy");
				intent.putExtra("cart_id", goodsId);
				// Order receives quantity "1" and the joined titles rather than the list length.
				intent.putExtra("goods_number", "1");
				intent.putExtra("goods_name", goods_name);
				startActivity(intent);
				finish();
			} else {
				HashMap<String, String> hp = new HashMap<String, String>();
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				hp.put("goods_id", goodsId);
				hp.put("goods_name", goods_names.substring(2));
				// The cart request sends the title count as goods_number, e.g. "2" for two titles.
				hp.put("goods_number", String.valueOf(goods_number));

				final HttpUtil httpUtil = new HttpUtil(BuyGoodsPic.this);
				httpUtil.httpPost(hp, "add_cart", true, new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						Toast.makeText(BuyGoodsPic.this,
								httpUtil.getSuccessInfo(t),
								Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void error() {

					}
				}, null, 0, true);
			}
		} else {
			Toast.makeText(this, "请填写书名！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static so it can be called without an instance. It writes count × price × rate, formatted to
	 * two decimals, into the total view of the most recently created screen. It throws if
	 * goodsPrice is not numeric.
	 */
	public static void getPrice(int goodsBuyNum, double t) {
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
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("goods_id", goodsId);

		// The reply's pic_rented entity is parsed as a list of PicRentedEntity. On malformed JSON
		// the stack trace is printed and list_pre_rented keeps its previous contents. The rented
		// grid gets a fresh adapter either way.
		httpUtil.httpPost(hp, "pic_rented", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				rmsult = new ResultUtil(t.toString());
				try {
					list_pre_rented = gson.fromJson(
							rmsult.getEntityString("pic_rented"),
							new TypeToken<List<PicRentedEntity>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				igvRented.setAdapter(new RentedAdapter(BuyGoodsPic.this));
			}

			@Override
			public void error() {

			}
		}, null, 0, true);
	}

	/**
	 * Lists the rented titles by reading the outer list_pre_rented on each call, so it reflects
	 * whatever list the last pic_rented reply stored.
	 */
	class RentedAdapter extends BaseAdapter {
		private LayoutInflater _inflater;
		private Context mContext;

		public RentedAdapter(Context c) {
			mContext = c;
			_inflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return list_pre_rented.size();
		}

		/**
		 * Returns the position itself rather than an entity.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Reuses a recycled row when one is given, keeping its TextView in a ViewHolder stored
			// as the view's tag so findViewById runs only when a row is first inflated.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = _inflater.inflate(
						R.layout.activity_buy_goods_pic_rented_item, null);
				holder.goodsTvName = (TextView) convertView
						.findViewById(R.id.buy_goods_pic_rented_item_tv_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.goodsTvName
					.setText(list_pre_rented.get(arg0).getGoods_name());
			return convertView;
		}

		class ViewHolder {
			private TextView goodsTvName;
		}

	}

}
