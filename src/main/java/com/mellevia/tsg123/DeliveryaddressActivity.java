/*
 * Shows the signed-in user's delivery addresses fetched from the server, lets the user tap one to
 * select it or long-press it to make it the default, edit it or delete it, and hands the selected
 * address back to the calling screen on leaving. The list of models and listIsGou, a parallel list
 * of "0"/"1" marks, are the shared state the adapter draws from. getDeliveryAddress refills both
 * and runs at creation, on each resume and after each set-default or delete succeeds. The flag
 * field decides whether a reload rebuilds the marks from the server's default or keeps the current
 * ones.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.DeliveryAddressAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.DeliveryAddressModel;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeliveryaddressActivity extends BaseActivity {
	TextView textView;
	HttpUtil httpUtil;
	ResultUtil result;
	InputMethodManager manager;
	TsgApplication application;
	ListView listView;
	/**
	 * Stays 0 until a set-default is sent. After that, reloads keep the current
	 * selection in listIsGou instead of rebuilding it from the server's default flag; a delete
	 * sets it back to 0, as the shorter list needs new marks.
	 */
	int flag;
	/**
	 * Holds one "1" or "0" per entry of list, at the same index; the adapter and the return logic
	 * both read it, so its size has to match list.
	 */
	List<String> listIsGou = new ArrayList<String>();
	/**
	 * Null until the first get_deliver_address reply is parsed; taps, long presses and the return
	 * logic index into it by row position.
	 */
	List<DeliveryAddressModel> list;
	String TAG = "DeliveryaddressActivity";
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化使用类
		httpUtil = new HttpUtil(this);
		View view = ViewHelper.getViewFromResourse(this,
				R.layout.titlebar_right_view_personal_center);
		textView = (TextView) view.findViewById(R.id.setting);
		textView.setText("添加");
		// Opens the detail screen without a DeliveryModel extra, unlike the edit choice; the
		// onResume reload shows any change when the user comes back.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeliveryaddressActivity.this,
						DeliveryaddressDetailActivity.class);
				startActivity(intent);
			}
		});
		initContent(R.layout.activity_deliveryaddress, view, true,
				R.string.title_activity_deliveryaddress);
		listView = (ListView) findViewById(R.id.deliverylistview);
		// 长按弹出操作菜单：设为默认、修改、删除
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						new AlertDialog.Builder(DeliveryaddressActivity.this)
								.setTitle("主题功能")
								.setItems(
										new String[] { "设为默认", "修改", "删除" },
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													// 设为默认
													flag = 1;
													HashMap<String, String> hp = new HashMap<String, String>();
													hp.put("user_id",
															application
																	.getUser_id());
													hp.put("token",
															application
																	.getToken());
													// position is the long-pressed row, final so the
													// dialog callback can still read it after the
													// long-press listener has returned.
													hp.put("address_id",
															list.get(position)
																	.getAddress_id());
													httpUtil.httpPost(
															hp,
															"default_deliver_address",
															true,
															new HttpUtil.CallBack() {

																@Override
																public void execute(
																		Object t) {
																	Toast.makeText(
																			DeliveryaddressActivity.this,
																			httpUtil.getSuccessInfo(t),
																			Toast.LENGTH_LONG)
																			.show();
																	// Reloads with flag at 1, so the server's new
																	// address data is fetched but the current selection
																	// marks are kept.
																	getDeliveryAddress();
																}

																@Override
																public void error() {
																}
															}, null, 0, true);
													break;
												case 1:
													// 修改
													Intent intent = new Intent();
													intent.setClass(
															DeliveryaddressActivity.this,
															DeliveryaddressDetailActivity.class);
													// The tapped model travels as the "DeliveryModel"
													// extra, so the detail screen starts from this
													// address's values.
													intent.putExtra(
															"DeliveryModel",
															list.get(position));
													startActivity(intent);
													break;
												case 2:
													// 删除
													flag = 0;
													HashMap<String, String> hpp = new HashMap<String, String>();
													hpp.put("user_id",
															application
																	.getUser_id());
													hpp.put("token",
															application
																	.getToken());
													hpp.put("address_id",
															list.get(position)
																	.getAddress_id());
													httpUtil.httpPost(
															hpp,
															"del_deliver_address",
															true,
															new HttpUtil.CallBack() {

																@Override
																public void execute(
																		Object t) {
																	Toast.makeText(
																			DeliveryaddressActivity.this,
																			httpUtil.getSuccessInfo(t),
																			Toast.LENGTH_LONG)
																			.show();
																	// Runs with flag at 0, so the reply builds marks
																	// sized to the shorter list rather than keeping one
																	// mark per deleted row.
																	getDeliveryAddress();
																}

																@Override
																public void error() {
																}
															}, null, 0, true);
													break;

												}
											}
										}).show();

						// The long press is consumed, so the list does not also treat the release
						// as a tap and run the item click listener.
						return true;
					}
				});
		// 选择地址请求
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A fresh list sized to the current addresses, so only the tapped row is
						// "1"; setting a new adapter redraws the marks.
						listIsGou = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {
							listIsGou.add("0");
						}
						listIsGou.set(position, "1");
						listView.setAdapter(new DeliveryAddressAdapter(DeliveryaddressActivity.this, list,
								listIsGou));
					}
				});
		// 请求接口
		getDeliveryAddress();
	}

	/**
	 * 返回时把选中的地址传回上一页
	 */
	@Override
	public void onClick(View v) {
		if (listIsGou != null) {
			if (listIsGou.size() > 0) {
				int index = 0;
				// The last "1" wins: marks ["0","1","0"] give index 1, and with no "1" the index
				// stays 0, so the first address is returned. With no marks at all no result is
				// set, and the caller gets the default canceled result.
				for (int i = 0; i < listIsGou.size(); i++) {
					if (listIsGou.get(i).equals("1")) {
						index = i;
					}
				}
				// 传递回去
				Intent it = new Intent();
				it.putExtra("address", list.get(index).getAddress());
				it.putExtra("area_name", list.get(index).getArea_name());
				it.putExtra("true_name", list.get(index).getTrue_name());
				it.putExtra("zipcode", list.get(index).getZipcode());
				it.putExtra("tel", list.get(index).getTel());
				it.putExtra("address_id", list.get(index).getAddress_id());
				setResult(RESULT_OK, it);
			}
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resultBoolean=true;
		// Back is handled like the title click: return the selection, finish, and report the key
		// as consumed; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listIsGou != null) {
				if (listIsGou.size() > 0) {
					int index = 0;
					for (int i = 0; i < listIsGou.size(); i++) {
						if (listIsGou.get(i).equals("1")) {
							index = i;
						}
					}
					// 传递回去
					Intent it = new Intent();
					it.putExtra("address", list.get(index).getAddress());
					it.putExtra("area_name", list.get(index).getArea_name());
					it.putExtra("true_name", list.get(index).getTrue_name());
					it.putExtra("zipcode", list.get(index).getZipcode());
					it.putExtra("tel", list.get(index).getTel());
					it.putExtra("address_id", list.get(index).getAddress_id());
					setResult(RESULT_OK, it);
				}
			}
			finish();
		}else{
			resultBoolean=super.onKeyDown(keyCode, event);
		}
		return resultBoolean;
	}

	// 获取收货地址
	public void getDeliveryAddress() {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "get_deliver_address", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				// 拿到返回请求结果，进行逻辑处理
				result = new ResultUtil(t.toString());
				// TypeToken supplies the generic List type Gson needs to build
				// DeliveryAddressModel items from the "address" entity.
				list = gson.fromJson(result.getEntityString("address"),
						new TypeToken<List<DeliveryAddressModel>>() {
						}.getType());
				// 适配ListView
				if (flag == 0) {
					listIsGou.clear();
					//设置为默认地址
					for (int i = 0; i < list.size(); i++) {
						// area_type "3" marks the server's default: types ["1","3","2"] give marks
						// ["0","1","0"] and store the second entry's area name and area id on the
						// application. If several entries match, each is marked and the last one's
						// values stay on the application.
						if (list.get(i).getArea_type().equals("3")) {
							listIsGou.add("1");
							application.setAddress_name(list.get(i).getArea_name());
							application.setAddress_id(list.get(i).getArea_id());
						} else {
							listIsGou.add("0");
						}
					}
				}
				// A new adapter is set on each reload, reusing the same list and marks objects the
				// tap and return logic read.
				listView.setAdapter(new DeliveryAddressAdapter(DeliveryaddressActivity.this, list, listIsGou));
			}

			@Override
			public void error() {
			}
		}, null, 0, true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (application != null) {
			// Reset so that coming back from the detail screen rebuilds the marks from the
			// server's default flag.
			flag = 0;
			getDeliveryAddress();
		}
	}
}
