/*
 * Shows one listed goods item with its book details, seller and postage, and lets the user contact
 * the seller or start a purchase. onCreate binds the views, reads goods_id and the is_bad flag,
 * then posts get_goods_info. The callback parses the book_info, postage and seller_info arrays and
 * hands each list to its init method, which uses only the first element and does nothing on a null
 * or empty list. initBookInfo stores the goods fields that Buy and Pay forward. initSellerInfo
 * stores the seller name, photo and mobile number that the chat, SMS and call handlers read back.
 * The purchase buttons can be disabled either by the is_bad extra or by the stock and status
 * values in the reply.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mellevia.tsg123.trade.BuyGoodsIsbn;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.xmpp.ChatActivity;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 书籍详细界面
 * 
 */
public class BookbearbyDetailActivity extends BaseActivity {

	private ImageView bookImg;//图书图片
	private ImageView userImg;//用户头像
	private TextView tvbookname;//书名
	private TextView tvteprice;//馆长特价
	private TextView tvsalemanpick;//	卖家包邮
	private TextView tvpicktake;//取货方式
	private TextView tvauthor;//作者
	private TextView tvconcern;//出版社
	private TextView tvISBN;//ISBN
	private TextView tvrelasetime;//出版时间
	private TextView tvrelaseVersion;//版次
	private TextView tvpagecount;//页数
	private TextView tvkaiben;//开本
	private TextView tvprice;//原价
	private TextView tvscore;//个人等级和积分
	private TextView tvserviceQuality;//服务质量
	private TextView tvbookaddress;//书籍地址
	private TextView tvnickname;//用户昵称
	private TextView seller_remarkTv; //卖家留言
	LinearLayout llphone, llsms,llpsms;
	Button button_rent,button_shopcar;
	InputMethodManager manager;
	private HttpUtil httpUtil;
	private String goods_id;
	ResultUtil rmsult;	
	private final String TAG = BookbearbyDetailActivity.class.getSimpleName();
	TsgApplication application;
	Gson gson = new Gson();
	/**
	 * Cover URL that initBookInfo records for the full-screen viewer.
	 */
	String bookuri = "";
	
	/**
	 * goodsNum keeps the stock count as the server's string; initBookInfo parses the same value to
	 * decide whether the purchase buttons stay enabled.
	 */
	private String goodsPicUri="";
	private String goodsName="";
	private String goodsPrice="";
	private String goodsNum="";
	private String goodsType="";
	boolean is_bad=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(TsgApplication)getApplication();;
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		initContent(R.layout.activity_bookbearby_detail,null ,true, R.string.title_activity_bookbearby_detail);
		// getWidget has to run before getIntentValue, because getIntentValue disables the buttons
		// that getWidget looks up; if the order were swapped, button_rent would still be null.
		getWidget();
		getIntentValue();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("user_id", application.getUser_id());
		hashMap.put("goods_id", goods_id);
		hashMap.put("token", application.getToken());
		
		// Created before the request so that the display calls in initBookInfo and initSellerInfo
		// find a loader when the reply is handled.
		fb = FinalBitmap.create(this);
		httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hashMap, "get_goods_info", true,
				new HttpUtil.CallBack() {
					@Override
					public void execute(Object result) {
						// 转换成ResultUtil对象
						rmsult = new ResultUtil(result.toString());
						List<NearBookDelInfo> list_book_info = null;
						// A malformed book_info array is caught here and leaves the list null,
						// which initBookInfo treats as having no record.
						try{
						list_book_info = gson.fromJson(
								rmsult.getEntityString("book_info"),
								new TypeToken<List<NearBookDelInfo>>() {
								}.getType());
						}catch (JsonSyntaxException e){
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

						// 2.初始化书籍信息
						initBookInfo(list_book_info);
						// 3.初始化卖家信息
						initSellerInfo(list_seller_info);
						// 4.初始化图书运费等信息
						initPostageInfo(list_postage);
 
					}

					@Override
					public void error() {
						
					}}, null, 0,true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null)) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Buy and Pay send the same goods data and differ only in "from": "cart" here and "direct_buy"
	 * in Pay. The goods fields stay empty strings until initBookInfo has run, and until then
	 * neither opens the buy screen, which cannot price an empty goods.
	 */
	public void Buy(View v){
		if (goodsPrice.equals("")) return;
	   	Intent i=new Intent(this,BuyGoodsIsbn.class);
	   	i.putExtra("goodsPicUri", goodsPicUri);
	   	i.putExtra("goodsName", goodsName);
	   	i.putExtra("goodsPrice", goodsPrice);
	   	i.putExtra("goodsNum", goodsNum);
	   	i.putExtra("goodsId", goods_id);
	   	i.putExtra("goodsType", goodsType);
	   	i.putExtra("from", "cart");
	   	startActivity(i);
	}
	
	public void Pay(View v){
		if (goodsPrice.equals("")) return;
	   	Intent i=new Intent(this,BuyGoodsIsbn.class);
	   	i.putExtra("goodsPicUri", goodsPicUri);
	   	i.putExtra("goodsName", goodsName);
	   	i.putExtra("goodsPrice", goodsPrice);
	   	i.putExtra("goodsNum", goodsNum);
	   	i.putExtra("goodsId", goods_id);
	   	i.putExtra("goodsType", goodsType);
	   	i.putExtra("from", "direct_buy");
	   	startActivity(i);
	}
	@Override
	public void onClick(View v) {
		finish();
	}

	public void getIntentValue() {
		goods_id = this.getIntent().getStringExtra("goods_id");
		// Defaults to false when the extra is absent. When true, both purchase buttons start
		// disabled, and nothing later in this class enables them again.
		is_bad = this.getIntent().getBooleanExtra("is_bad", false);
		if(is_bad){
			button_rent.setEnabled(false);
			button_shopcar.setEnabled(false);
		}
	}

	public void initBookInfo(List<NearBookDelInfo> list_book_info) {
		if (list_book_info != null && list_book_info.size() > 0) {
			final NearBookDelInfo nbimodel = list_book_info.get(0);
			tvbookname.setText(nbimodel.getGoods_name());

			tvteprice.setText("馆长特价：￥" + nbimodel.getShop_price());
			String uri = "";
			// Only the first goods image is shown, and goodsPicUri and bookuri both receive that
			// same URL.
			if (nbimodel.getGoods_img().size() != 0) {
				uri = nbimodel.getGoods_img().get(0).toString();
			}
			goodsPicUri=uri;
			goodsName=nbimodel.getGoods_name();
			goodsPrice=nbimodel.getShop_price();
			goodsNum=nbimodel.getGoods_number();
			goodsType=nbimodel.getGoods_type();
			fb.display(bookImg, uri, null,
					BitmapFactory.decodeResource(this.getResources(), R.drawable.pic));
			bookuri = uri;
			tvauthor.setText("作者:" + nbimodel.getAuthor());
			tvISBN.setText("ISBN:" + nbimodel.getIsbn());
			tvrelasetime.setText("出版时间:" + nbimodel.getPublish_date());
			tvconcern.setText("出版社:" + nbimodel.getPublisher());
			tvrelaseVersion.setText("版次:" + nbimodel.getBanci());
			tvpagecount.setText("页数:" + nbimodel.getPages());
			tvprice.setText("原价:￥" + nbimodel.getMarket_price());
			tvkaiben.setText("开本："+nbimodel.getFormat());
			tvbookaddress.setText("书籍地址："+nbimodel.getGoods_location());
			// Stock and status arrive as strings that may carry a decimal part, so they pass
			// through float and are truncated: "2.0" gives 2 and "0.5" gives 0. Stock of 0 or a
			// status below 1 disables both purchase buttons; for example, status "0" with stock
			// "3" still disables them.
			int goods_number = (int)Float.parseFloat(nbimodel.getGoods_number()); 
			int goods_status = (int)Float.parseFloat(nbimodel.getGoods_status());
			if(goods_number==0||goods_status<1){
				button_rent.setEnabled(false);
				button_shopcar.setEnabled(false);
			}
			seller_remarkTv.setText("卖家留言："+nbimodel.getSeller_remark());
		}
	}
	
	public void initPostageInfo(List<PostageDelBook> list_postage) {
		if (list_postage != null && list_postage.size() > 0) {
			PostageDelBook sd = list_postage.get(0);
			Boolean is_assume_postage = Boolean.parseBoolean(sd
					.getIs_assume_postage());
			tvsalemanpick.setText("卖家包邮："
					+ sd.getSave_info());
			// Truncated the same way as the stock count. Only a result of exactly 1, for example
			// "1" or "1.9", adds the self-pickup option before the short- and long-distance fees.
			int is_allow_self =(int) Float.parseFloat(sd.getIs_allow_self());
			if(is_allow_self == 1){
				tvpicktake.setText("运费：自取、短途"
						+ sd.getShort_delivery() + "元、长途" + sd.getLong_delivery()
						+ "元");
			}else{
				tvpicktake.setText("运费：短途"
						+ sd.getShort_delivery() + "元、长途" + sd.getLong_delivery()
						+ "元");
			}
		}
	}

	String userName;
	String userPhoto;
	public void initSellerInfo(List<SellerInfo> list_seller_info) {
		if (list_seller_info != null && list_seller_info.size() > 0) {
			final SellerInfo si = list_seller_info.get(0);
			String uri = si.getUser_img();
			userPhoto = uri;
			fb.display(userImg, uri, null,
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.default_avatar));
			tvscore.setText("积分：" + si.getUser_score() + "金豆：" + si.getUser_jd());
			tvnickname.setText(si.getUser_name());
			// An empty mobile number hides both the call and the SMS rows, but the number is still
			// stored as their tag below.
			if (si.getMobille().equals("")) {
				llphone.setVisibility(View.GONE);
				llsms.setVisibility(View.GONE);
			}
			// The click handlers read these tags: the call and SMS rows use the mobile number. The
			// chat row's tag holds the seller's user id, while its handler reads the userName
			// field.
			llphone.setTag(si.getMobille());
			llsms.setTag(si.getMobille());
			llpsms.setTag(si.getUser_id());
			tvserviceQuality.setText("服务质量：该卖家被投诉"
					+ si.getComplaint_count() + "次");
			// Kept for the chat row's handler, which passes it to ChatActivity as both the friend
			// id and the user name.
			userName = si.getUser_name();
			//自己的书不能与自己聊天
			if(userName.equals(application.getXMPPUserName())){
				llpsms.setVisibility(View.GONE);
			}
			// The avatar listener is attached only after the seller record arrives, and it opens
			// UserActivity with the seller's user id as concern_id.
			userImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BookbearbyDetailActivity.this,
							UserActivity.class);
					intent.putExtra("concern_id", si.getUser_id());
					startActivity(intent);
				}
			});
		}
	}

	public void getWidget() {

		button_rent=(Button)findViewById(R.id.button_rent_book);
		button_shopcar=(Button)findViewById(R.id.button_shopcar);
		bookImg = (ImageView) findViewById(R.id.imageView_bookpic);
		// bookuri is read at tap time, so a tap after initBookInfo has run shows the fetched
		// cover, and an earlier tap sends the empty start value.
		bookImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BookbearbyDetailActivity.this,
						BookPicShowActivity.class);
				intent.putExtra("imgurl", bookuri);
				startActivity(intent);
			}
		});
		userImg = (ImageView) findViewById(R.id.ImageView_saleman);
		
		tvbookname = (TextView) findViewById(R.id.textView_bookname);
		
		tvteprice = (TextView) findViewById(R.id.textView_teprice);
		tvsalemanpick = (TextView) findViewById(R.id.TextView_salemanpick);
		tvpicktake=(TextView)findViewById(R.id.TextView_picktake);
		tvauthor=(TextView)findViewById(R.id.TextView_author);
		tvconcern=(TextView)findViewById(R.id.TextView_concern);
		tvISBN=(TextView)findViewById(R.id.TextView_ISBN);
		tvrelasetime=(TextView)findViewById(R.id.TextView_relasetime);
		tvrelaseVersion=(TextView)findViewById(R.id.TextView_relaseVersion);
		tvpagecount=(TextView)findViewById(R.id.TextView_pagecount);
		tvkaiben=(TextView)findViewById(R.id.TextView_kaiben);
		tvprice=(TextView)findViewById(R.id.textView_price);
		tvscore=(TextView)findViewById(R.id.TextView_score);
		tvserviceQuality=(TextView)findViewById(R.id.textView_serviceQuality);
		tvbookaddress = (TextView)findViewById(R.id.textView_bookaddress);
		
		llphone = (LinearLayout) findViewById(R.id.ll_phone);
		llphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the seller's mobile number set in initSellerInfo; it is null until then.
				if (v.getTag() == null) return;
				BookbearbyDetailActivity.this.dialog(v.getTag().toString());
			}
		});
		llsms = (LinearLayout) findViewById(R.id.ll_sms);
		llsms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same null-tag guard as the call row. The smsto URI addresses the
				// seller's number, and sms_body pre-fills a fixed greeting in the messaging app.
				if (v.getTag() == null) return;
				Uri uri = Uri.parse("smsto:" + v.getTag().toString());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "您好，我对您在123图书馆卖的书非常感兴趣，如果可以交易请回复！");
				startActivity(it);
			}
		});
		llpsms=(LinearLayout)findViewById(R.id.ll_pSMS);
		llpsms.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// userName is null until initSellerInfo runs, so the chat cannot open before the
			// seller is known; the seller's avatar URL travels along as userPhoto.
			if (userName == null) return;
			Intent intent = new Intent();
			intent.setClass(BookbearbyDetailActivity.this, ChatActivity.class);
			intent.putExtra("FRIENDID", userName);
			intent.putExtra("user", userName);
			intent.putExtra("userPhoto", userPhoto );
			startActivity(intent);
		}
		});
		tvnickname=(TextView)findViewById(R.id.textView_nickname);
		seller_remarkTv = (TextView)findViewById(R.id.seller_remark);
	}

	/**
	 * Shared image loader, assigned in onCreate before the request and used for both the cover and
	 * the seller avatar.
	 */
	FinalBitmap fb;

	/**
	 * 拨打电话声明框
	 */
	protected void dialog(final String tel) {
		// Asks for confirmation first. The positive button fires ACTION_CALL with a tel: URI,
		// which places the call directly instead of opening the dialer, and Android requires the
		// call-phone permission for that; the negative button only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否拨打电话联系卖家？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ tel));
						BookbearbyDetailActivity.this.startActivity(phoneIntent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
