/*
 * Shows one order to its seller and drives the seller-side actions on it. getOrderDetail posts
 * order_detail, and its callback fills the header and footer through initView and showStatus,
 * which set the submit button's label. The button's click handler then picks an action by
 * comparing that label, so the label is the state shared between loading and acting. Shipping runs
 * getDeliveryInfo, then getExpressInfo, then sendGoodsDialog; self-pickup confirmation goes
 * through confirmGoodsDialog; cancelling goes through cancelOrder. Successful ship requests reload
 * the detail, confirm requests also reload it, a successful cancel closes the screen, and onResume
 * reloads on every return.
 */
package com.mellevia.tsg123.dindan.seller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.about.AboutInfo;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.dindan.BaseInfoEntity;
import com.mellevia.tsg123.dindan.DeliveryAddressEntity;
import com.mellevia.tsg123.dindan.DetailInfoEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity keyed by the order_sn intent extra; its fields hold the views bound once in getViewById
 * and the values the dialogs read later.
 */
public class DinDanInfoSeller extends BaseActivity{
	private View headview;
	private View footview;
	private TextView dindanTvName;
	private TextView dindanTvStatus;
	private TextView dindanTvCancel;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView dindanTvOrderSn;
	private TextView dindanTvAddTime;
	private TextView dindanTvReceive_address;
	private TextView dindanTvConsignee;
	private TextView dindanTvMobile;
	private TextView dindanTvPostage;
	private TextView dindanTvPrice;
	private Button dindanBtnSubmit;
	private TextView dindanTvNotice;
	private LinearLayout dindanLin;
	private TextView dindanTvHowToJisuan;
	private ArrayAdapter<String> adapter;

	private TsgApplication application;
	
	private Gson gson=new Gson();
	private String order_sn;
	/**
	 * Shipping form values. The courier code and name are written by the spinner listener in
	 * sendGoodsDialog and read when send_goods is posted. They start empty and keep the last
	 * selection across dialogs.
	 */
	String express_number="";
	String express_code="";
	String express_name="";
	/**
	 * Buyer name copied from the last successful order_detail load and shown in the password
	 * dialog.
	 */
	String buyerName="";
	
	/**
	 * Parsed result of whichever request answered last; each callback overwrites it.
	 */
	private ResultUtil rmsult;
	
	/**
	 * Raw order_detail response, passed to ModifyOrder as a string; it stays null until a load
	 * succeeds.
	 */
	Object object;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		initContent(R.layout.activity_dindan_info_seller, null,true,
				R.string.title_activity_dindan_info);
		application=(TsgApplication)getApplication();
		// When the activity is recreated, the user id and token are put back into the application
		// from the bundle before any request reads them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		getViewById();
		// Header and footer are attached before any adapter is set, which older ListView versions
		// require; the adapter only arrives in the order_detail callback.
		listView.addHeaderView(headview);
		listView.addFooterView(footview);
		order_sn=getIntent().getStringExtra("order_sn");
		getOrderDetail(order_sn);
		
	}
@Override
protected void onResume() {
	super.onResume();
	// Also runs right after onCreate, so a first start sends order_detail twice; later runs pick
	// up changes made in ModifyOrder or elsewhere.
	getOrderDetail(order_sn);
}

	@Override
	public void onClick(View arg0) {
		// Any click routed to the activity's own handler closes the screen; the views below use
		// their own listeners.
		finish();
	}
	
	public void getViewById() {
		headview = ViewHelper.getViewFromResourse(this,
				R.layout.activity_dindan_info_seller_headview);
		footview = ViewHelper.getViewFromResourse(this,
				R.layout.activity_dindan_info_item_footview);

		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// headview
		dindanTvName = (TextView) headview.findViewById(R.id.dindan_info_tv_name);
		dindanTvStatus = (TextView) headview
				.findViewById(R.id.dindan_info_tv_order_status);
		dindanTvCancel=(TextView) headview.findViewById(R.id.dindan_info_tv_cancel);
		dindanTvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dindanTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the link shows exactly this text; showStatus makes the link
				// visible only for status 0.
				if (dindanTvCancel.getText().toString().equals("取消交易")) {
					cancelOrder();
				}
			}
		});
		// footview
		dindanTvOrderSn = (TextView) footview.findViewById(R.id.order_sn);
		dindanTvAddTime = (TextView) footview.findViewById(R.id.add_time);
		dindanTvReceive_address = (TextView) footview
				.findViewById(R.id.receive_address);
		dindanTvConsignee = (TextView) footview.findViewById(R.id.consignee);
		dindanTvMobile = (TextView) footview.findViewById(R.id.mobile);
		dindanTvPostage = (TextView) footview.findViewById(R.id.postage);
		dindanTvPrice=(TextView) findViewById(R.id.order_price);
		dindanBtnSubmit=(Button) findViewById(R.id.submit);
		dindanBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The label set by initView and showStatus picks the action. The ship label
				// fetches couriers, the transaction-password label of a self-pickup order opens
				// the confirm dialog, and the modify-order label of status 0 opens ModifyOrder
				// with the raw detail JSON.
				if (dindanBtnSubmit.getText().toString().equals("发货")) {
						getDeliveryInfo();
				}else if (dindanBtnSubmit.getText().toString().equals("交易密码")) {
					confirmGoodsDialog();
				}
				else if (dindanBtnSubmit.getText().toString().equals("修改订单")) {
					Intent intent=new Intent();
					intent.setClass(DinDanInfoSeller.this, ModifyOrder.class);
					intent.putExtra("object", object.toString());
					startActivity(intent);
				}
				
			}
		});
		/*
		 * notice
		 */
		dindanTvNotice=(TextView) findViewById(R.id.notice);
		dindanTvNotice.setVisibility(View.GONE);
		
		dindanLin=(LinearLayout)findViewById(R.id.dindan_info_lin);
		dindanLin.setVisibility(View.VISIBLE);

		dindanTvHowToJisuan=(TextView)findViewById(R.id.how_to_jisuan);
		dindanTvHowToJisuan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dindanTvHowToJisuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DinDanInfoSeller.this, AboutInfo.class);
				intent.putExtra("info", 4);
				startActivity(intent);
			}
		});
	}
	/**
	 * The spinner position indexes the courier list directly, so the list order must match the
	 * rows ExpressAdapter shows.
	 */
	public void sendGoodsDialog(final List<ExpressEntity> list){
		View view=ViewHelper.getViewFromResourse(this,
				R.layout.dialog_send);
		Spinner spinner=(Spinner) view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A Spinner reports its initial selection once laid out, so with a non-empty list
				// the first courier is chosen without user action; an empty list leaves the
				// previous code and name.
				express_code=list.get(arg2).getExpress_code();
				express_name=list.get(arg2).getExpress_name();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		final EditText express_number_et=(EditText) view.findViewById(R.id.express_number);
		Button sendBtn=(Button) view.findViewById(R.id.confirm);
		Button cancelBtn=(Button) view.findViewById(R.id.cancel);
		
		spinner.setAdapter(new ExpressAdapter(list, this));
		
		final Dialog dialog = new AlertDialog.Builder(this).setTitle("发货")
				.setView(view).show();
		// Made non-cancelable so the dialog closes only through its two buttons.
		dialog.setCancelable(false);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Trimmed, so input of only spaces counts as empty and no request is sent.
				express_number=express_number_et.getText().toString().trim();
				if (express_number.equals("")) {
					Toast.makeText(DinDanInfoSeller.this, "请输入订单编号", Toast.LENGTH_LONG).show();
				}else {
					final HashMap<String, String> hp=new HashMap<String, String>();
					hp.put("user_id", application.getUser_id());
					hp.put("token", application.getToken());
					hp.put("order_sn", order_sn);
					hp.put("express_number", express_number);
					hp.put("express_code", express_code);
					hp.put("express_name", express_name);
					final HttpUtil httpUtil = new HttpUtil(DinDanInfoSeller.this);
					httpUtil.httpPost(hp, "send_goods",true, new HttpUtil.CallBack() {
						
						@Override
						public void execute(Object t) {
							rmsult=new ResultUtil(t.toString());
							// Only a successful result shows the server message and reloads the
							// order, which refreshes the status and the button.
							if (rmsult.IsSuccess) {
								Toast.makeText(DinDanInfoSeller.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
								getOrderDetail(order_sn);
							}
						}
						
						@Override
						public void error() {
						}
					}, null, 0,true);
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	/**
	 * 输入交易密码 确认收货
	 */
	public void confirmGoodsDialog(){
		View view=ViewHelper.getViewFromResourse(this,
				R.layout.dialog_password);
		TextView accountTv=(TextView) view.findViewById(R.id.account);
		TextView totalTv=(TextView) view.findViewById(R.id.total);
		Button confirmBtn=(Button) view.findViewById(R.id.confirm);
		Button cancelBtn=(Button) view.findViewById(R.id.cancel);
		accountTv.setText("买家："+buyerName);
		totalTv.setText("应收金额￥："+dindanTvPrice.getText().toString());
		final EditText passwordEt=(EditText) view.findViewById(R.id.password);
		final Dialog dialog = new AlertDialog.Builder(this).setTitle("确认收货")
				.setView(view).show();
		dialog.setCancelable(false);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			// Not trimmed; only an entirely empty field is rejected before posting.
			String 	password=passwordEt.getText().toString();
			if (password.equals("")) {
				Toast.makeText(DinDanInfoSeller.this, "请输入交易密码", Toast.LENGTH_LONG).show();
			}
			else {
				final HashMap<String, String> hp=new HashMap<String, String>();
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				hp.put("order_sn", order_sn);
				hp.put("password", password);
				final HttpUtil httpUtil = new HttpUtil(DinDanInfoSeller.this);
				httpUtil.httpPost(hp, "confirm_goods",true, new HttpUtil.CallBack() {
					
					@Override
					public void execute(Object t) {
						Toast.makeText(DinDanInfoSeller.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
						// Reloading brings the new status in, which replaces the button state
						// built from the previous load.
						getOrderDetail(order_sn);
					}
					
					@Override
					public void error() {
					}
				}, null, 0,true);
			}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	/**
	 * 点击发货  获取快递列表
	 */
	public void getDeliveryInfo(){
		final HashMap<String, String> hp=new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("order_sn", order_sn);
		final HttpUtil httpUtil = new HttpUtil(this);
		// On success the delivery value inside Result is handed on as raw JSON text, and the
		// dialog opens only if both lookups parse; a JSONException is printed and no dialog
		// appears.
		httpUtil.httpPost(hp, "send_goods_info",true, new HttpUtil.CallBack() {	
			@Override
			public void execute(Object t) {
				rmsult=new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					try {
						String json=new JSONObject(t.toString()).get("Result").toString();
						String res=new JSONObject(json).get("delivery").toString();
						sendGoodsDialog(getExpressInfo(res));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void error() {
			}
		}, null, 0,true);
	}
	/**
	 * 以list结构返回express_code  express_name
	 */
	private List<ExpressEntity> getExpressInfo(String res){
//		返回的字符串  去掉花括号和引号
		List<ExpressEntity> list_ee=new ArrayList<ExpressEntity>();
		// Expects a flat object of code to name pairs, e.g. {"a1":"X","b2":"Y"} gives
		// [(a1,X),(b2,Y)]; codes and names must not contain commas, colons, braces or quotes. An
		// empty object {} leaves one empty piece without a colon, which gives no courier.
		String strings[]=res.replace("}", "").replace("{", "").replace("\"", "").split(",");
		String strr[]=new String[strings.length];
		
		for (int i = 0; i < strings.length; i++) {
			// Pieces without a colon, such as the lone empty piece from an empty object, are
			// skipped.
			if (!strings[i].contains(":")) continue;
			strr[i]=strings[i].split(":")[0];
			// Each piece splits at its colon into code, then name; a piece like a1:X gives code a1
			// and name X.
			list_ee.add(new ExpressEntity(strings[i].split(":")[0],strings[i].split(":")[1]));
		}
	return list_ee;
	}
	
	/**
	 * 获取卖家订单详情接口
	 */
	public void getOrderDetail(String order_sn) {
		final HashMap<String, String> hp=new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("order_sn", order_sn);
		HttpUtil httpUtil = new HttpUtil(this);
		// On success three parts of Result are decoded with Gson: baseinfo, the detail_info item
		// list and delivery_address.
		httpUtil.httpPost(hp, "order_detail",true,new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				// Hidden on every reply, successful or not.
				progressBar.setVisibility(View.GONE);
				rmsult=new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					object=t;
					BaseInfoEntity bie=gson.fromJson(
							rmsult.getEntityString("baseinfo"),
							new TypeToken<BaseInfoEntity>(){}.getType());
					List<DetailInfoEntity> list_die=gson.fromJson(
							rmsult.getEntityString("detail_info"),
							new TypeToken<List<DetailInfoEntity>>(){}.getType());
					DeliveryAddressEntity dae=gson.fromJson(
							rmsult.getEntityString("delivery_address"),
							new TypeToken<DeliveryAddressEntity>(){}.getType());
					// The status and button are set first; the price, the item list and buyerName
					// follow from the same baseinfo.
					initView(bie,dae);
					dindanTvPrice.setText("￥"+bie.getReal_income());
					
					// A new adapter on each load replaces the item rows between the header and
					// footer.
					listView.setAdapter(new DinDanInfoAdapterSeller(
							DinDanInfoSeller.this, list_die, bie));
					buyerName=bie.getUser_name();
				}
			}

			@Override
			public void error() {				
			}
		}, null, 0,false);
	}
	BaseInfoEntity bie;
	private void initView(BaseInfoEntity bie,DeliveryAddressEntity dae){
		dindanTvName.setText("买家:"+bie.getUser_name());
		// parseInt throws NumberFormatException when order_status is not a plain integer.
		int order_status=Integer.parseInt(bie.getOrder_status());
		dindanTvOrderSn.setText("订单号："+bie.getOrder_sn());
		dindanTvAddTime.setText("成交时间："+bie.getAdd_time());
		
		dindanTvReceive_address.setText("收货地址："+dae.getReceive_address());
		dindanTvConsignee.setText(dae.getConsignee());
		dindanTvMobile.setText(dae.getMobile());
		// An is_self of "1" marks a self-pickup order: the pickup password is shown in blue and
		// the button becomes the password button. Any other value shows the postage and the ship
		// label.
		if (bie.getIs_self().equals("1")) {
			dindanTvPostage.setText("自取：交易密码 "+bie.getPassword());
			dindanTvPostage.setTextColor(Color.BLUE);
			dindanBtnSubmit.setText("交易密码");
		}else {
			dindanTvPostage.setText("快递：￥"+bie.getPostage());
			dindanBtnSubmit.setText("发货");
		}
		
		// Called last because status 0 replaces the label set just above, and status 2 reads it.
		showStatus(order_status);
	}
	/**
	 * Maps the numeric status to its text and adjusts the button. Negative values are closed or
	 * cancelled orders and 3 is a finished one; all of them hide the button. Values outside -4 to
	 * 3 leave the status text as it was.
	 */
	public void showStatus(int order_status){
		switch (order_status) {
		case -4:
			dindanTvStatus.setText("交易关闭");
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		case -3:
			dindanTvStatus.setText("系统取消订单");
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		case -2:
			dindanTvStatus.setText("卖家取消订单");
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		case -1:
			dindanTvStatus.setText("买家取消订单");
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		case 0:
			dindanTvStatus.setText("等待买家付款");
			// Only an unpaid order exposes the cancel link and the modify-order action.
			dindanTvCancel.setVisibility(View.VISIBLE);
			dindanBtnSubmit.setText("修改订单");
			break;
		case 1:
			dindanTvStatus.setText("等待卖家发货");
			break;
		case 2:
			dindanTvStatus.setText("等待买家收货");
			// Only express orders lose the button once shipped; a self-pickup order keeps its
			// password button so the seller can confirm receipt.
			if (dindanBtnSubmit.getText().equals("发货")) {
				dindanBtnSubmit.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			dindanTvStatus.setText("交易成功");
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * 卖家取消交易
	 */
	public void cancelOrder(){
		Dialog  dialog_cancel=new AlertDialog.Builder(this).setTitle("选择取消理由")
		.setItems(new String[] {"长时间联系不到买家，交易不成功","买家购买意向不明，取消交易","买家不想购买了","没有货了，交易无法完成","其他理由"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// List positions 0 to 4 map to reason_id 1 to 5; for example, picking the fourth
				// reason (out of stock) sends reason_id 4. The list has exactly five items, so the
				// 0 default is never sent.
				int reason_id=0;
				switch (arg1) {
				case 0:
					reason_id=1;
					break;
				case 1:
					reason_id=2;
					break;
				case 2:
					reason_id=3;
					break;
				case 3:
					reason_id=4;
					break;
				case 4:
					reason_id=5;
					break;
				}
				final HashMap<String, String> hp=new HashMap<String, String>();
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				hp.put("order_sn", order_sn);
				hp.put("reason_id", reason_id+"");
		final HttpUtil httpUtil = new HttpUtil(DinDanInfoSeller.this);
		httpUtil.httpPost(hp, "cancel_order",true, new HttpUtil.CallBack() {							
			@Override
			public void execute(Object t) {
				Toast.makeText(DinDanInfoSeller.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
				// A cancelled order closes the screen instead of reloading it.
				finish();
			}
			@Override
			public void error() {
			}
		}, null, 0,true);
			}
		})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				// Applied after show, so only picking a reason or the negative button closes the
				// dialog.
				dialog_cancel.setCancelable(false);
	
	}
	
	}
