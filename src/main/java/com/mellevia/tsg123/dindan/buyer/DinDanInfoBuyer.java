/*
 * Shows one order from the buyer's side and lets the buyer cancel it, pay for it or confirm
 * receipt. The order number comes from the intent extra "order_sn". getOrderDetail posts that
 * number, with the user id and token held by TsgApplication, to "order_detail". It then fills a
 * header view, a footer view and the list adapter, and passes the numeric status to showStatus.
 * showStatus writes the submit button's label, and the button's listener picks getPay or
 * dialog_confirm by comparing that label, so the strings in both places must match. Paying and
 * confirming each open a password dialog, post it, and reload the detail on success, while a
 * cancellation posts a reason and closes the screen.
 */
package com.mellevia.tsg123.dindan.buyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.dindan.BaseInfoEntity;
import com.mellevia.tsg123.dindan.DeliveryAddressEntity;
import com.mellevia.tsg123.dindan.DetailInfoEntity;
import com.mellevia.tsg123.dindan.PayInfoEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.HttpUtil.CallBack;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DinDanInfoBuyer extends BaseActivity {
	private Gson gson = new Gson();
	private TsgApplication application;
	private String order_sn;
	/**
	 * Holds the parsed response of the latest get_pay or order_detail callback; each of those
	 * callbacks overwrites it.
	 */
	private ResultUtil rmsult;
	BaseInfoEntity bie;
	private ListView listView;
	private ProgressBar progressBar;
	private View headview, footview;

	private Button dindanBtnSubmit;
	private TextView dindanTvName, dindanTvStatus, dindanTvCancel,
			dindanTvOrderSn, dindanTvAddTime, dindanTvReceive_address,
			dindanTvConsignee, dindanTvMobile, dindanTvPostage, dindanTvPrice;

	private int is_buyer = 1;// 1为买家

	@Override
	protected void onCreate(Bundle savedInstanceState) // 重写onCreate
	{
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_dindan_info, null, true,
				R.string.title_activity_dindan_info);

		application = (TsgApplication) getApplication();
		// When the activity is recreated, the user id and token are written back into the
		// application from the bundle keys "user_id" and "token", before any request reads them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		getViewById();

		// Header and footer are attached here, before getOrderDetail sets an adapter, because
		// older Android versions only accept header views added before setAdapter.
		listView.addHeaderView(headview);
		listView.addFooterView(footview);

		// The order number stays in a field because the cancel, pay, confirm and reload requests
		// all send it.
		order_sn = getIntent().getStringExtra("order_sn");
		getOrderDetail(order_sn);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs straight after onCreate, so a first open asks for the detail from
		// both methods, and every return to the screen refreshes the status shown.
		getOrderDetail(order_sn);
	}

	/**
	 * Any click delivered to this override closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	public void getViewById() {
		footview = ViewHelper.getViewFromResourse(this,
				R.layout.activity_dindan_info_item_footview);
		headview = ViewHelper.getViewFromResourse(this,
				R.layout.activity_dindan_info_headview);
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		dindanTvName = (TextView) headview.findViewById(R.id.dindan_info_tv_name);
		dindanTvStatus = (TextView) headview
				.findViewById(R.id.dindan_info_tv_order_status);
		dindanTvCancel = (TextView) headview
				.findViewById(R.id.dindan_info_tv_cancel);
		// The underline flag makes the cancel text look like a link.
		dindanTvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dindanTvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(DinDanInfoBuyer.this)
						.setTitle("选择取消理由")
						.setItems(
								new String[] { "我不想买了", "信息填写错误，重新拍", "卖家缺货",
										"同城见面交易", "其他原因" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										dialogInterface.dismiss();
										// List positions 0 to 4 map to reason_id 1 to 5. For
										// example, the third item, index 2, sends reason_id 3. The
										// value stays 0 only for an index outside the switch.
										int reason_id = 0;
										switch (which) {
										case 0:
											reason_id = 1;
											break;
										case 1:
											reason_id = 2;
											break;
										case 2:
											reason_id = 3;
											break;
										case 3:
											reason_id = 4;
											break;
										case 4:
											reason_id = 5;
											break;
										}
										HashMap<String, String> hp = new HashMap<String, String>();
										hp.put("user_id",
												application.getUser_id());
										hp.put("token", application.getToken());
										hp.put("order_sn", order_sn);
										hp.put("reason_id", reason_id + "");
										final HttpUtil httpUtil = new HttpUtil(
												DinDanInfoBuyer.this);
										// A successful cancel_order shows the server's message and
										// closes the screen, since the order needs no further
										// action here. Errors are ignored.
										httpUtil.httpPost(hp, "cancel_order",
												true, new CallBack() {

													@Override
													public void execute(
															Object t) {
														Toast.makeText(
																DinDanInfoBuyer.this,
																httpUtil.getSuccessInfo(t),
																Toast.LENGTH_LONG)
																.show();
														DinDanInfoBuyer.this
																.finish();
													}

													@Override
													public void error() {
													}
												}, null, 0, true);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										dialogInterface.dismiss();
									}
								}).show();
				// Set after show, so the back key cannot close the dialog. Only choosing a reason
				// or the negative button dismisses it.
				dialog.setCancelable(false);
			}
		});

		dindanTvOrderSn = (TextView) footview.findViewById(R.id.order_sn);
		dindanTvAddTime = (TextView) footview.findViewById(R.id.add_time);
		dindanTvReceive_address = (TextView) footview
				.findViewById(R.id.receive_address);
		dindanTvConsignee = (TextView) footview.findViewById(R.id.consignee);
		dindanTvMobile = (TextView) footview.findViewById(R.id.mobile);
		dindanTvPostage = (TextView) footview.findViewById(R.id.postage);

		dindanTvPrice = (TextView) findViewById(R.id.order_price);

		dindanBtnSubmit = (Button) findViewById(R.id.submit);
		dindanBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label was written by showStatus. "付款" appears only for status 0 and "确认收货"
				// only for status 2. Any other label makes the tap do nothing.
				if (dindanBtnSubmit.getText().toString().equals("付款")) {
					getPay();
				} else if (dindanBtnSubmit.getText().toString()
						.equals("确认收货")) {
					dialog_confirm();
				}
			}
		});// 底部按钮使用
	}

	public void getPay() {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("order_sn", order_sn);
		final HttpUtil httpUtil = new HttpUtil(this);
		// The get_pay response carries the balance and total that dialog_pay shows before the
		// actual payment call.
		httpUtil.httpPost(hp, "get_pay", true, new CallBack() {

			@Override
			public void execute(Object t) {
				rmsult = new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					PayInfoEntity pie = null;
					try {
						JSONObject obj = new JSONObject(t.toString());
						// The pay entity sits under the "Result" key. If parsing fails, the error
						// is printed and pie stays null.
						String info = obj.getString("Result");
						pie = gson.fromJson(info,
								new TypeToken<PayInfoEntity>() {
								}.getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialog_pay(pie);
				}

			}

			@Override
			public void error() {

			}
		}, null, 0, true);
	}

	public void dialog_pay(PayInfoEntity pie) {
		View view = ViewHelper.getViewFromResourse(this, R.layout.dialog_pay);
		TextView availableTv = (TextView) view.findViewById(R.id.available);
		TextView totalTv = (TextView) view.findViewById(R.id.total);
		Button payBtn = (Button) view.findViewById(R.id.pay);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		final EditText passwordEt = (EditText) view.findViewById(R.id.password);

		availableTv.setText("账号可用余额￥：" + pie.getAvailable());
		totalTv.setText("当前订单总金额￥：" + pie.getTotal());

		final Dialog dialog = new AlertDialog.Builder(this).setTitle("支付")
				.setView(view).show();
		dialog.setCancelable(false);
		payBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the password is checked, so an empty password also
				// closes it, and the buyer must tap the submit button again.
				dialog.dismiss();
				String password = passwordEt.getText().toString();
				if (password.equals("")) {// 提示信息
					Toast.makeText(DinDanInfoBuyer.this, "请输入支付密码",
							Toast.LENGTH_LONG).show();
				} else {
					List<String> list_order_sn = new ArrayList<String>();
					list_order_sn.add(order_sn);
					HashMap<String, String> hp = new HashMap<String, String>();
					hp.put("user_id", application.getUser_id());
					hp.put("token", application.getToken());
					// Unlike the other requests, do_paying receives the order number as a JSON
					// array. For an order "A1" it sends ["A1"].
					hp.put("order_sn", gson.toJson(list_order_sn));
					hp.put("password", password);
					final HttpUtil httpUtil = new HttpUtil(DinDanInfoBuyer.this);
					httpUtil.httpPost(hp, "do_paying", true, new CallBack() {

						@Override
						public void execute(Object t) {
							Toast.makeText(DinDanInfoBuyer.this,
									httpUtil.getSuccessInfo(t),
									Toast.LENGTH_LONG).show();
							// Calling dismiss on a dialog that is already dismissed does nothing,
							// so this line only matters if the dialog was reopened.
							dialog.dismiss();
							// Reloads the detail so showStatus updates the label and the button.
							getOrderDetail(order_sn);
						}

						@Override
						public void error() {

						}
					}, null, 0, true);
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void dialog_confirm() {
		View view = ViewHelper.getViewFromResourse(this,
				R.layout.dialog_confirm);
		TextView accountTv = (TextView) view.findViewById(R.id.account);
		TextView totalTv = (TextView) view.findViewById(R.id.total);
		Button confirmBtn = (Button) view.findViewById(R.id.confirm);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		final EditText passwordEt = (EditText) view.findViewById(R.id.password);

		SharedPreferences sp = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// The account name comes from the "user_info" preferences under "name", and is empty if it
		// was never stored.
		String username = sp.getString("name", "");

		accountTv.setText("当前账户：" + username);
		// The amount is copied from the price view filled by the last getOrderDetail, not fetched
		// again.
		totalTv.setText("应付金额￥：" + dindanTvPrice.getText().toString());

		final Dialog dialog = new AlertDialog.Builder(this).setTitle("确认收货")
				.setView(view).show();
		dialog.setCancelable(false);
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String password = passwordEt.getText().toString();
				if (password.equals("")) {// 提示信息
					Toast.makeText(DinDanInfoBuyer.this, "请输入支付密码",
							Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, String> hp = new HashMap<String, String>();
					hp.put("user_id", application.getUser_id());
					hp.put("token", application.getToken());
					hp.put("order_sn", order_sn);
					hp.put("password", password);
					final HttpUtil httpUtil = new HttpUtil(DinDanInfoBuyer.this);
					// After a successful confirm_goods the detail is reloaded, so a new status
					// such as 3 hides the button through showStatus.
					httpUtil.httpPost(hp, "confirm_goods", true, new CallBack() {

						@Override
						public void execute(Object t) {
							Toast.makeText(DinDanInfoBuyer.this,
									httpUtil.getSuccessInfo(t),
									Toast.LENGTH_LONG).show();
							getOrderDetail(order_sn);
						}

						@Override
						public void error() {

						}
					}, null, 0, true);
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void getOrderDetail(String order_sn) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("order_sn", order_sn);
		final HttpUtil httpUtil = new HttpUtil(this);
		// Every load rebuilds the header, footer and list from a fresh server reply. Nothing from
		// an earlier load is merged in.
		httpUtil.httpPost(hp, "order_detail", true, new CallBack() {

			@Override
			public void execute(Object t) {
				// The progress bar is hidden only when a reply reaches execute. After an error it
				// stays visible.
				progressBar.setVisibility(View.GONE);
				rmsult = new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					// The reply holds three parts, read through ResultUtil: "baseinfo" for the
					// header and price, "detail_info" for the list rows, and "delivery_address"
					// for the footer.
					BaseInfoEntity bie = gson.fromJson(
							rmsult.getEntityString("baseinfo"),
							new TypeToken<BaseInfoEntity>() {
							}.getType());
					List<DetailInfoEntity> list_die = gson.fromJson(rmsult
							.getEntityString("detail_info"),
							new TypeToken<List<DetailInfoEntity>>() {
							}.getType());
					DeliveryAddressEntity dae = gson.fromJson(
							rmsult.getEntityString("delivery_address"),
							new TypeToken<DeliveryAddressEntity>() {
							}.getType());
					initView(bie, dae);
					// The bottom price shows real_count with a "￥" prefix. dialog_confirm later
					// reads it back from this view.
					dindanTvPrice.setText("￥" + bie.getReal_count());// 底部状态使用
					// A new adapter replaces the rows on each reload, while the header and footer
					// views stay attached.
					listView.setAdapter(new DinDanInfoAdapter(
							DinDanInfoBuyer.this, list_die));
				}
			}

			@Override
			public void error() {

			}
		}, null, 0, false);
	}

	private void initView(BaseInfoEntity bie, DeliveryAddressEntity dae) {
		dindanTvName.setText("卖家:" + bie.getUser_name());// 卖方用户名
		// The status arrives as a string and must be numeric. "2" becomes 2, and non-numeric text
		// makes parseInt throw NumberFormatException.
		int order_status = Integer.parseInt(bie.getOrder_status());// 订单状态码

		showStatus(order_status);

		dindanTvOrderSn.setText("订单号：" + bie.getOrder_sn());
		dindanTvAddTime.setText("成交时间：" + bie.getAdd_time());
		dindanTvReceive_address
				.setText("收货地址：" + dae.getReceive_address());
		dindanTvConsignee.setText((dae.getConsignee()));
		dindanTvMobile.setText(dae.getMobile());
		// is_self "1" means self pickup, and the footer then shows the pickup transaction password
		// in blue. Any other value shows the courier postage.
		if (bie.getIs_self().equals("1")) {
			dindanTvPostage.setText("自取：交易密码 " + bie.getPassword());
			dindanTvPostage.setTextColor(Color.BLUE);
		} else {
			dindanTvPostage.setText("快递：￥" + bie.getPostage());
		}
	}

	/**
	 * Codes -4 to -1 are closed or cancelled orders, and the submit button is hidden. 0 shows the
	 * cancel link and the pay action. 2 shows the confirm-receipt action, and the button again
	 * after a reload from 1, which hid it. Any other code leaves the views as they were.
	 */
	public void showStatus(int order_status) {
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
			dindanTvCancel.setVisibility(View.VISIBLE);
			// This text is the exact string the submit listener compares against, so changing it
			// here alone stops the pay action.
			dindanBtnSubmit.setText("付款");
			break;
		case 1:
			dindanTvStatus.setText("等待卖家发货");
			// The cancel link is hidden from status 1 onward, so cancelling is offered only while
			// the order is unpaid.
			dindanTvCancel.setVisibility(View.INVISIBLE);
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		case 2:
			dindanTvStatus.setText("等待买家收货");
			dindanTvCancel.setVisibility(View.INVISIBLE);
			dindanBtnSubmit.setVisibility(View.VISIBLE);
			dindanBtnSubmit.setText("确认收货");
			break;
		case 3:
			dindanTvStatus.setText("交易成功");
			dindanTvCancel.setVisibility(View.INVISIBLE);
			dindanBtnSubmit.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
