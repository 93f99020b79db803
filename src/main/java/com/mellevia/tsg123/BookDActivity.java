/*
 * Shows one goods item whose id arrives in the "goods_id" extra. onCreate binds the views, reads
 * the extras and posts get_goods_info; the callback parses the book, postage and seller sections
 * and fills the screen from the first entry of each. The book section stores the picture, name,
 * price, stock and type that Buy and Pay forward to BuyGoodsPic. The seller section stores the
 * phone number in the tags of the call and SMS rows and sets userName for the chat row. The click
 * handlers wired in getWidget return early until that data exists, and an "is_bad" extra disables
 * the rent and cart buttons.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.NearBookDelInfo;
import com.mellevia.tsg123.model.PostageDelBook;
import com.mellevia.tsg123.model.SellerInfo;
import com.mellevia.tsg123.trade.BuyGoodsPic;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.xmpp.ChatActivity;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BookDActivity extends BaseActivity {
	private final String TAG = "BookbearbyDetailActivity";
	TsgApplication application;
	private String goods_id;
	private HttpUtil httpUtil;
	ResultUtil rmsult;
	Gson gson = new Gson();
	FinalBitmap fb;
	private ImageView bookImg;

	Button button_rent;
	Button button_shopcar;
	InputMethodManager manager;
	String userPhoto;
	String userName;

	private TextView tvbookname;
	private TextView tvteprice;
	private ImageView userImg;
	private TextView tvsalemanpick;
	private TextView tvpicktake;
	private TextView tvauthor;
	private TextView tvconcern;
	private TextView tvISBN;
	private TextView tvrelasetime;
	private TextView tvrelaseVersion;
	private TextView tvpagecount;
	private TextView tvkaiben;
	private TextView tvprice;
	private TextView tvscore;
	private TextView tvserviceQuality;
	private TextView tvbookaddress;
	LinearLayout llphone;
	LinearLayout llsms;
	LinearLayout llpsms;
	private TextView tvnickname;
	private TextView seller_remarkTv;
	String bookuri = "";
	private String goodsPicUri = "";
	private String goodsName = "";
	private String goodsPrice = "";
	private String goodsNum = "";
	private String goodsType = "";
	/**
	 * Empty strings rather than null, so equals("") checks in Buy and Pay work before the data
	 * loads.
	 */
	String cart_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initContent(R.layout.activity_book_d, null, true,
				R.string.title_activity_bookbearby_detail);
		// getWidget must run before getIntentValue, which disables button_rent and button_shopcar
		// and would otherwise find them null.
		getWidget();
		getIntentValue();
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("user_id", application.getUser_id());
		// goods_id comes from getIntentValue just above, so that call must stay before this map is
		// built.
		hashMap.put("goods_id", goods_id);
		hashMap.put("token", application.getToken());
		fb = FinalBitmap.create(this);
		httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hashMap, "get_goods_info", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {

				rmsult = new ResultUtil(t.toString());
				List<NearBookDelInfo> list_book_info = null;
				// Only the book_info parse is guarded: on malformed JSON the list stays null,
				// initBookInfo skips, and Buy and Pay keep returning early.
				try {
					list_book_info = gson.fromJson(
							rmsult.getEntityString("book_info"),
							new TypeToken<List<NearBookDelInfo>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				List<PostageDelBook> list_postage = gson.fromJson(
						rmsult.getEntityString("postage"),
						new TypeToken<List<PostageDelBook>>() {
						}.getType());
				List<SellerInfo> list_seller_info = gson.fromJson(
						rmsult.getEntityString("seller_info"),
						new TypeToken<List<SellerInfo>>() {
						}.getType());
				// Book info sets goodsPicUri, goodsName, goodsPrice, goodsNum and goodsType. Until
				// this callback runs, Buy and Pay do nothing.
				initBookInfo(list_book_info);
				// The three init calls fill separate views and fields, so their order does not
				// matter; each one skips when its list is null or empty.
				initSellerInfo(list_seller_info);
				initPostageInfo(list_postage);

			}

			@Override
			public void error() {

			}
		}, null, 0, true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (BookDActivity.this.getCurrentFocus() != null) {
				if (BookDActivity.this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(BookDActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Passes "cart" as the origin. Pay passes "direct_buy" with otherwise identical extras. Neither
	 * opens the buy screen before the book info has set goodsPrice.
	 */
	public void Buy(View v) {
		if (goodsPrice.equals("")) return;
		Intent intent = new Intent(this, BuyGoodsPic.class);
		intent.putExtra("goodsPicUri", goodsPicUri);
		intent.putExtra("goodsName", goodsName);
		intent.putExtra("goodsPrice", goodsPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("goodsId", goods_id);
		intent.putExtra("goodsType", goodsType);
		intent.putExtra("from", "cart");
		startActivity(intent);
	}

	/**
	 * 获取上个界面传来的值
	 */
	public void getIntentValue() {
		goods_id = getIntent().getStringExtra("goods_id");
		// The flag defaults to false, so callers that omit it leave both buttons enabled.
		boolean is_bad = getIntent().getBooleanExtra("is_bad", false);
		if (is_bad) {
			button_rent.setEnabled(false);
			button_shopcar.setEnabled(false);
		}
	}

	public void initBookInfo(List<NearBookDelInfo> list_book_info) {
		// Only the first element is shown; any further entries are ignored.
		if (list_book_info != null && list_book_info.size() > 0) {
			NearBookDelInfo nbimodel = list_book_info.get(0);
			tvbookname.setText(nbimodel.getGoods_name());
			tvteprice.setText("每本" + nbimodel.getShop_price() + "元");
			tvteprice.setTextColor(Color.RED);
			String uri = "";
			// When the image list is empty, uri stays "", so bookImg shows the pic drawable and
			// the picture screen gets an empty URL.
			if (nbimodel.getGoods_img().size() != 0) {
				uri = nbimodel.getGoods_img().get(0).toString();
			}

			// 商品图片链接
			goodsPicUri = uri;
			// 商品名称
			goodsName = nbimodel.getGoods_name();
			// 价格
			goodsPrice = nbimodel.getShop_price();
			// 商品数量
			goodsNum = nbimodel.getGoods_number();
			// 商品类型
			goodsType = nbimodel.getGoods_type();

			// The bitmap limits are set to the screen's pixel size, so images are decoded no
			// larger than the display on either axis.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			fb.configBitmapMaxHeight(dm.heightPixels);
			fb.configBitmapMaxWidth(dm.widthPixels);
			fb.display(bookImg, uri, null, BitmapFactory.decodeResource(
					getResources(), R.drawable.pic));
			// bookuri is read by the bookImg click handler, which passes "" to BookPicShowActivity
			// if it is tapped before this runs.
			bookuri = uri;
			tvauthor.setText("作者:" + nbimodel.getAuthor());
			tvISBN.setText("ISBN:" + nbimodel.getIsbn());
			tvrelasetime.setText("发布时间:" + nbimodel.getPublish_date());
			tvconcern.setText("出版社:" + nbimodel.getPublisher());
			tvrelaseVersion.setText("版次:" + nbimodel.getBanci());
			tvpagecount.setText("页数:" + nbimodel.getPages());
			tvprice.setText("原价:￥" + nbimodel.getMarket_price());
			tvkaiben.setText("开本：" + nbimodel.getFormat());
			tvbookaddress.setText("书籍地址：" + nbimodel.getGoods_location());
			// Parsing as float and then casting truncates, so "3.0" and "3.9" both become 3.
			int goodsNumber = (int) Float.parseFloat(nbimodel.getGoods_number());
			int goodsStatus = (int) Float.parseFloat(nbimodel.getGoods_status());
			seller_remarkTv.setText("卖家留言：" + nbimodel.getSeller_remark());
		}
	}

	public void initPostageInfo(List<PostageDelBook> list_postage) {
		if (list_postage != null && list_postage.size() > 0) {
			PostageDelBook sd = list_postage.get(0);
			Boolean is_assume_postage = Boolean.parseBoolean(sd.getIs_assume_postage());
			tvsalemanpick.setText("卖家包邮：" + sd.getSave_info());
			// The float-then-int cast means "1" and "1.0" (and even "1.7") count as allowing
			// self-pickup; any other value gets the delivery-only text.
			if ((int) Float.parseFloat(sd.getIs_allow_self()) == 1) {
				tvpicktake.setText("运费：自取、短途" + sd.getShort_delivery() + "元、长途"
						+ sd.getLong_delivery() + "元");
			} else {
				tvpicktake.setText("运费：短途" + sd.getShort_delivery() + "元、长途"
						+ sd.getLong_delivery() + "元");
			}
		}
	}

	public void initSellerInfo(List<SellerInfo> list_seller_info) {
		if (list_seller_info != null && list_seller_info.size() > 0) {
			final SellerInfo si = list_seller_info.get(0);
			// 用户头像图片
			String uri = si.getUser_img();
			// Stored for the chat row, which passes it to ChatActivity as "userPhoto".
			userPhoto = uri;
			fb.display(
					userImg,
					uri,
					null,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.default_avatar));
			tvscore.setText("积分：" + si.getUser_score() + "金豆："
					+ si.getUser_jd());
			tvnickname.setText(si.getUser_name());
			// An empty mobile number hides both the call and SMS rows. Their tags are still set to
			// "" below, but the hidden rows cannot be tapped.
			if (si.getMobille().equals("")) {
				llphone.setVisibility(View.GONE);
				llsms.setVisibility(View.GONE);
			}
			llphone.setTag(si.getMobille());
			llsms.setTag(si.getMobille());
			// The chat row's click handler uses userName, not this tag.
			llpsms.setTag(si.getUser_id());
			tvserviceQuality.setText("服务质量：该卖家被投诉" + si.getComplaint_count()
					+ "次");

			// Setting userName is what lets the chat row's click handler go ahead; before this it
			// returns early.
			userName = si.getUser_name();
			// The chat row is hidden when the seller is the logged-in user, matched by XMPP user
			// name, so users cannot chat with themselves.
			if (userName.equals(application.getXMPPUserName())) {
				llpsms.setVisibility(View.GONE);
			}
			userImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BookDActivity.this, UserActivity.class);
					// The seller's user id is passed as "concern_id" to the profile screen.
					intent.putExtra("concern_id", si.getUser_id());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 立即购买
	 * @param v
	 */
	public void Pay(View v) {
		// Same guard and extras as Buy; only the "from" value differs.
		if (goodsPrice.equals("")) return;
		Intent intent = new Intent(this, BuyGoodsPic.class);
		intent.putExtra("goodsPicUri", goodsPicUri);
		intent.putExtra("goodsName", goodsName);
		intent.putExtra("goodsPrice", goodsPrice);
		intent.putExtra("goodsNum", goodsNum);
		intent.putExtra("goodsId", goods_id);
		intent.putExtra("goodsType", goodsType);
		intent.putExtra("from", "direct_buy");
		startActivity(intent);
	}

	/**
	 * 获取控件
	 */
	public void getWidget() {

		// The rent and cart buttons are only looked up here; getIntentValue may disable them
		// afterwards.
		button_rent = (Button) findViewById(R.id.button_rent_book);

		// 加入购物车
		button_shopcar = (Button) findViewById(R.id.button_shopcar);

		bookImg = (ImageView) findViewById(R.id.imageView_bookpic);
		bookImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BookDActivity.this, BookPicShowActivity.class);
				// bookuri is read when the picture is tapped, not when this listener is made, so a
				// tap after loading gets the real image URL.
				intent.putExtra("imgurl", bookuri);
				startActivity(intent);
			}
		});
		userImg = (ImageView) findViewById(R.id.ImageView_saleman);
		tvbookname = (TextView) findViewById(R.id.textView_bookname);
		tvteprice = (TextView) findViewById(R.id.textView_teprice);
		tvsalemanpick = (TextView) findViewById(R.id.TextView_salemanpick);
		tvpicktake = (TextView) findViewById(R.id.TextView_picktake);
		tvauthor = (TextView) findViewById(R.id.TextView_author);
		tvconcern = (TextView) findViewById(R.id.TextView_concern);
		tvISBN = (TextView) findViewById(R.id.TextView_ISBN);
		tvrelasetime = (TextView) findViewById(R.id.TextView_relasetime);
		tvrelaseVersion = (TextView) findViewById(R.id.TextView_relaseVersion);
		tvpagecount = (TextView) findViewById(R.id.TextView_pagecount);
		tvkaiben = (TextView) findViewById(R.id.TextView_kaiben);
		tvprice = (TextView) findViewById(R.id.textView_price);
		tvscore = (TextView) findViewById(R.id.TextView_score);
		tvserviceQuality = (TextView) findViewById(R.id.textView_serviceQuality);
		tvbookaddress = (TextView) findViewById(R.id.textView_bookaddress);
		llphone = (LinearLayout) findViewById(R.id.ll_phone);
		llphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确认后拨打电话; the tag is null until the seller info has loaded
				if (v.getTag() == null) return;
				dialog(v.getTag().toString());
			}
		});
		llsms = (LinearLayout) findViewById(R.id.ll_sms);
		llsms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null) return;
				// The smsto: URI opens a messaging app addressed to the seller's number, with the
				// body text filled in from sms_body.
				Uri uri = Uri.parse("smsto:" + v.getTag().toString());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra(
						"sms_body",
						"您好，我对您在123图书馆卖的书非常感兴趣，如果可以交易请回复！");
				BookDActivity.this.startActivity(it);
			}
		});
		llpsms = (LinearLayout) findViewById(R.id.ll_pSMS);
		llpsms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// userName is null until initSellerInfo has run, so taps before the seller data
				// arrives do nothing.
				if (userName == null) return;
				Intent intent = new Intent();
				intent.setClass(BookDActivity.this, ChatActivity.class);
				// Both FRIENDID and user carry the seller's user name.
				intent.putExtra("FRIENDID", userName);
				intent.putExtra("user", userName);
				intent.putExtra("userPhoto", userPhoto);
				startActivity(intent);
			}
		});
		tvnickname = (TextView) findViewById(R.id.textView_nickname);
		seller_remarkTv = (TextView) findViewById(R.id.seller_remark);
	};

	/**
	 * Asks for confirmation before calling; the number comes from the call row's tag.
	 */
	protected void dialog(final String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否拨打电话联系卖家？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once without the dialer's own confirmation and
						// needs the CALL_PHONE permission, which is why this dialog asks the user
						// first.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
						// 启动
						BookDActivity.this.startActivity(phoneIntent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The negative button only dismisses the dialog, so cancelling places no call.
		builder.create().show();
	}
}
