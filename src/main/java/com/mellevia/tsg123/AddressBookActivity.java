/*
 * Shows the signed-in user's saved addresses in a list, loaded by posting user_id and token to
 * "get_local_address" and parsing the "address" entity with Gson into AddressInfo objects. A
 * parallel list of "1"/"0" strings, indexed like the address list, marks the checked row, and both
 * lists are handed together to AddressBookAdapter on every redraw. Tapping a row checks it and
 * stores its area name and id on the application. A long press offers set-default, edit and
 * delete; set-default and delete post to the server and then reload. onResume resets flag and
 * reloads, so returning to this screen refreshes the list.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.AddressBookAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressInfo;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地址本
 */
public class AddressBookActivity extends BaseActivity {
	HttpUtil httpUtil;
	ResultUtil rmsult;
	ListView listView;
	Gson gson = new Gson();
	TextView textView;
	TsgApplication application;
/**
 * 0 until "set as default" is chosen. After that, reloads skip rebuilding the check marks from
 * area_type; a delete sets it back to 0, as the shorter list needs new marks.
 */
int flag=0;
	List<AddressInfo> list; //当前用户所有列表
	/**
	 * Has one entry per address: "1" for the checked row and "0" for the others. It is filled
	 * either from area_type in getAddressInfo or by a row tap.
	 */
	List<String> listIsGou=new ArrayList<String>();//是否是地址本下面的默认
	InputMethodManager manager; //键盘处理类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		View view = ViewHelper.getViewFromResourse(this,
				R.layout.titlebar_right_view_personal_center);
		textView = (TextView) view.findViewById(R.id.setting);
		textView.setText("添加");
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddressBookActivity.this,
						NewBookAdressActivity.class);
				// Uses the same extra as newAddClick, so the title-bar button and newAddClick open
				// NewBookAdressActivity the same way.
				intent.putExtra("address_id", "-1");
				startActivity(intent);
			}
		});
		initContent(R.layout.activity_address_book, view, true,
				R.string.title_activity_address_book);

		httpUtil = new HttpUtil(this);
		listView = (ListView) findViewById(R.id.listview);
		// onResume, which follows onCreate, also calls getAddressInfo.
		getAddressInfo();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				new AlertDialog.Builder(AddressBookActivity.this).setTitle("主题功能").setItems(new String[]{"设为默认","修改","删除"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					 switch (which) {
						case 0://设为默认
							flag=1;
							HashMap<String,String> hp=new HashMap<>();
							hp.put("user_id",application.getUser_id());
							hp.put("token",application.getToken());
							// The address_id of the pressed row tells the server which entry
							// becomes the default.
							hp.put("address_id",list.get(position).getAddress_id());
							httpUtil.httpPost(hp, "default_local_address", true, new HttpUtil.CallBack() {
								
								@Override
								public void execute(Object obj) {
									Toast.makeText(AddressBookActivity.this, httpUtil.getSuccessInfo(obj), Toast.LENGTH_LONG).show();
									// Because flag is 1, this reload keeps the marks listIsGou
									// already had instead of moving the check to the new default.
									getAddressInfo();
								}
								
								@Override
								public void error() {
									
								}
							}, null, 0, true);	
							break;
						case 1://修改
							Intent intent = new Intent();
							intent.setClass(AddressBookActivity.this,
									NewBookAdressActivity.class);
							intent.putExtra("address_id", list.get(position).getAddress_id());
							 // Edit passes both the address_id and the area_id of the row, while
							 // adding passes only address_id "-1".
							 intent.putExtra("area_id",list.get(position).getArea_id());
							startActivity(intent);
							break;
						case 2://删除
							flag=0;
							HashMap<String,String> delete=new HashMap<>();
							delete.put("user_id",application.getUser_id());
							delete.put("token",application.getToken());
							delete.put("address_id",list.get(position).getAddress_id());
							httpUtil.httpPost(delete, "del_local_address", true, new HttpUtil.CallBack() {
								
								@Override
								public void execute(Object obj) {
									Toast.makeText(AddressBookActivity.this, httpUtil.getSuccessInfo(obj), Toast.LENGTH_LONG).show();
									// Since flag is 0, this reload rebuilds listIsGou from
									// area_type, so it matches the shorter list.
									getAddressInfo();
								}
								
								@Override
								public void error() {
									
								}
							}, null, 0, true);	
							break;
						default:
							break;
						}
					}
				}).show();
				
				// The long press is consumed, so its release does not also run the item click.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Starts a fresh list of "0" for every row and then sets "1" at the tapped
				// position. For example, with three addresses, tapping the second gives
				// ["0","1","0"]. The new adapter redraws the marks, and the application values
				// change only locally, with no server call.
				listIsGou = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					listIsGou.add("0");
				}
				listIsGou.set(position, "1");
				listView.setAdapter(new AddressBookAdapter(
						AddressBookActivity.this, list, listIsGou));
				application.setAddress_name(list.get(position).getArea_name());
				application.setAddress_id(list.get(position).getArea_id());
			}
		});
	}

	/**
	 * On success, replaces list with the parsed array. While flag is 0, every row whose area_type
	 * is "17" gets "1", and its area name and id are written to the application; if several rows
	 * match, the last one's values remain. If none match, all marks are "0" and the application
	 * values stay as they were.
	 */
	public void getAddressInfo() {// 获取网络数据
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "get_local_address",true, new HttpUtil.CallBack() {
			public void execute(Object object) {
				rmsult = new ResultUtil(object.toString());
				list = gson.fromJson(rmsult.getEntityString("address"),
						new TypeToken<List<AddressInfo>>() {
						}.getType());
				// The check marks are rebuilt from area_type only while flag is 0.
				if (flag == 0) {
				listIsGou.clear();
				for (int i = 0; i < list.size(); i++) {//area_type 为 17 的地址为默认地址
					if (list.get(i).getArea_type().equals("17")) {
						listIsGou.add("1");
						application.setAddress_name(list.get(i).getArea_name());
						application.setAddress_id(list.get(i).getArea_id());
					} else {
						listIsGou.add("0");
					}
				}
			}
				// The adapter is rebuilt on every reload, whether or not the marks were rebuilt.
				listView.setAdapter(new AddressBookAdapter(
						AddressBookActivity.this, list, listIsGou));
			}

			@Override
			public void error() {
			}
		}, null, 0, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so this hides the
		// keyboard on a press outside the input views, and only when a focused view has a window
		// token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Any click routed to this handler closes the screen.
		finish();
	}

	public void newAddClick(View v) {
		Intent intent = new Intent();
		intent.setClass(AddressBookActivity.this,
				NewBookAdressActivity.class);
		intent.putExtra("address_id","-1");
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting flag makes this reload rebuild the marks from area_type instead of keeping the
		// marks from before the screen was left.
		flag = 0;
		getAddressInfo();
	}
}
