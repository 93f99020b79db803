/*
 * Screen that lists the user's goods for sale and the orders sold from them, in three tabs:
 * published goods, orders in progress and finished orders. Each tab switch, pull-to-refresh, page
 * load and resume sets curr_page and calls getMySell or getDinDan. On success those calls replace
 * the list and set a new adapter for page 1, or append rows and notify the adapter for later
 * pages. tab_type decides which request runs and which list the tap and long-press handlers index,
 * with row positions one ahead of list indices. Long-pressing a published item opens its details
 * or edit screen, or unpublishes or deletes it, after which page 1 is reloaded.
 */
package com.mellevia.tsg123.sell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.BookDActivity;
import com.mellevia.tsg123.BookbearbyDetailActivity;
import com.mellevia.tsg123.PostageSetingActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.dindan.seller.DinDanInfoSeller;
import com.mellevia.tsg123.modify.ModifyISBN;
import com.mellevia.tsg123.modify.ModifyPIC;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.ui.TabMenuView;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 我的卖书
 * 
 */
public class MySell extends BaseActivity {
	/**
	 * Tag string for this screen; not referenced in this class.
	 */
	private final String TAG = "MySell";
	/**
	 * Supplies the user_id and token sent with each of the four requests below, and is refilled
	 * from the saved bundle in onCreate.
	 */
	private TsgApplication application;
	private ProgressBar progressBar;
	private AListView listView;
	private ResultUtil rmsult;
	private Gson gson = new Gson();
	/**
	 * 0 means published goods from my_sell, 1 means orders posted with type "1", 2 means orders
	 * with type "2"; the initial value is overwritten in getViewById.
	 */
	private int tab_type = 0;

	private SellBookAdapter ddAdapter;
	/**
	 * Rows of tabs 1 and 2, shared by reference with ddAdapter, so appended rows appear after
	 * notifyDataSetChanged; list_dde_temp holds only the last parsed page.
	 */
	private List<SellBookEntity> list_dde = new ArrayList<SellBookEntity>();
	private List<SellBookEntity> list_dde_temp = new ArrayList<SellBookEntity>();
	/**
	 * Page last requested: reset to 1 by tab switch, refresh, resume, delete and unpublish, and
	 * raised only in onLoad.
	 */
	int curr_page = 1;
	/**
	 * Set false after a failed request, so the next onLoad retries the same page instead of
	 * skipping it.
	 */
	boolean isLoadSuccess = true;

	private SellAdapter sAdapter;
	private List<SellEntity> list_se = new ArrayList<SellEntity>();
	private List<SellEntity> list_se_temp = new ArrayList<SellEntity>();
	TabMenuView tabMenuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = ViewHelper
				.getViewFromResourse(this, R.layout.titlebar_right_view_personal_center);
		TextView tv_title_right = (TextView) view.findViewById(R.id.setting);
		tv_title_right.setText("邮费");
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySell.this, PostageSetingActivity.class);
				startActivity(intent);
			}
		});
		initContent(R.layout.activity_my_sell, view, true, R.string.title_activity_my_sell);
		application = (TsgApplication) getApplication();
		// On re-creation the session values are put back before any request reads them from
		// application.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}

		getViewById();
		tabMenuView.setOnTabMenuViewListener(new TabMenuView.onTabMenuViewOnClickListener() {
			@Override
			public void TabMenuViewOnClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				// The tab is picked by comparing the button label with initBtnText, so any label
				// other than the first two falls through to tab 2.
				String title = ((Button) v).getText().toString();
				curr_page = 1;
				if (title.equals(initBtnText().get(0))) {
					tab_type = 0;
					getMySell(curr_page);
				} else if (title.equals(initBtnText().get(1))) {
					tab_type = 1;
					getDinDan("1", curr_page);
				} else {
					tab_type = 2;
					getDinDan("2", curr_page);
				}
			}
		});

		listView.setonRefreshListener(new AListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				curr_page = 1;
				switch (tab_type) {
				case 0:
					getMySell(curr_page);
					break;
				case 1:
					getDinDan("1", curr_page);
					break;
				case 2:
					getDinDan("2", curr_page);
					break;
				}
			}
		});

		listView.setonLoadListener(new AListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: loading page 2 fails, isLoadSuccess becomes false, and the next scroll
				// requests page 2 again rather than page 3; a success whose list parses to null
				// leaves the flag unchanged.
				if (isLoadSuccess)
					curr_page++;

				switch (tab_type) {
				case 0:
					getMySell(curr_page);
					break;
				case 1:
					getDinDan("1", curr_page);
					break;
				case 2:
					getDinDan("2", curr_page);
					break;
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				switch (tab_type) {
				case 1:
					intent.setClass(MySell.this, DinDanInfoSeller.class);
					// Position 1 maps to list_dde index 0; tab 0 has no case here, so published
					// goods react only to a long press.
					intent.putExtra("order_sn", list_dde.get(position - 1).getOrder_sn());
					startActivity(intent);
					break;
				case 2:
					intent.setClass(MySell.this, DinDanInfoSeller.class);
					intent.putExtra("order_sn", list_dde.get(position - 1).getOrder_sn());
					startActivity(intent);
					break;
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Only tab 0 shows the action menu, and returning false leaves the long press
				// unconsumed.
				switch (tab_type) {
				case 0:
					new AlertDialog.Builder(MySell.this)
							.setTitle("请选择")
							.setItems(new String[] { "查看详情", "修改交易信息", "下架", "删除" },
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											switch (which) {
											case 0:
												// An is_pic_trade of "0" leads to
												// BookbearbyDetailActivity or ModifyISBN, any other
												// value to BookDActivity or ModifyPIC; SellAdapter
												// uses the same test for its type label.
												if (list_se.get(position - 1).getIs_pic_trade()
														.equals("0")) {
													intent.setClass(MySell.this,
															BookbearbyDetailActivity.class);
												} else {
													intent.setClass(MySell.this,
															BookDActivity.class);
												}
												intent.putExtra("goods_id", list_se
														.get(position - 1).getGoods_id());
												startActivity(intent);
												break;
											case 1:
												if (list_se.get(position - 1).getIs_pic_trade()
														.equals("0")) {
													intent.setClass(MySell.this, ModifyISBN.class);
												} else {
													intent.setClass(MySell.this, ModifyPIC.class);
												}
												intent.putExtra("goods_id", list_se
														.get(position - 1).getGoods_id());
												startActivity(intent);
												break;
											case 2:
												offSaleGoods(position);
												break;
											case 3:
												deleteGoods(position);
												break;
											}
										}
									}).show();
					break;
				}
				return false;
			}
		});

		initTab();
	}

	/**
	 * Shows the spinner and loads page 1 of the current tab; it runs at the end of onCreate, once
	 * all listeners are set.
	 */
	public void initTab() {
		progressBar.setVisibility(View.VISIBLE);
		curr_page = 1;
		switch (tab_type) {
		case 0:
			getMySell(curr_page);
			break;
		case 1:
			getDinDan("1", curr_page);
			break;
		case 2:
			getDinDan("2", curr_page);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading page 1 whenever the screen returns shows changes made in the edit, postage or
		// order screens opened from here, without showing the spinner.
		curr_page = 1;
		switch (tab_type) {
		case 0:
			getMySell(curr_page);
			break;
		case 1:
			getDinDan("1", curr_page);
			break;
		case 2:
			getDinDan("2", curr_page);
			break;
		}
	}

	public List<String> initBtnText() {
		List<String> list = new ArrayList<String>();
		list.add("我的发布");
		list.add("交易中订单");
		list.add("已完成订单");
		return list;
	}

	public void getViewById() {
		// Without a "tabtype" extra the screen opens on tab 1, orders in progress, not on the
		// field's initial 0.
		tab_type = getIntent().getIntExtra("tabtype", 1);
		tabMenuView = (TabMenuView) findViewById(R.id.tabMenuView);
		// tab_type is handed over as the index of the selected button, so it must stay within 0..2
		// to match the three labels.
		tabMenuView.setList(initBtnText(), tab_type);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (AListView) findViewById(R.id.listview);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/*
	 * 获取我卖的信息
	 */
	public void getMySell(final int curr_page) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// The curr_page parameter shadows the field; the callbacks use the value captured at call
		// time, so each response is handled as the page it asked for.
		hp.put("curr_page", String.valueOf(curr_page));
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp, "my_sell", true, new HttpUtil.CallBack() {
			@Override
			public void execute(Object t) {
				progressBar.setVisibility(View.GONE);
				// Refresh and load states end before the result is checked, so the indicators stop
				// even when the server reports failure.
				listView.onLoadComplete(true);
				listView.onRefreshComplete();
				rmsult = new ResultUtil(t.toString());
				// When IsSuccess is false, the lists, the adapter and isLoadSuccess stay as they
				// were.
				if (rmsult.IsSuccess) {
					list_se_temp = gson.fromJson(rmsult.getEntityString("selling_books"),
							new TypeToken<List<SellEntity>>() {
							}.getType());
					if (list_se_temp != null) {
						// Page 1 replaces the contents of list_se and sets a fresh adapter over
						// it; later pages append to list_se and notify the existing sAdapter,
						// which holds the same list.
						if (curr_page == 1) {
							list_se.clear();
							list_se.addAll(list_se_temp);
							sAdapter = new SellAdapter(MySell.this, list_se);
							listView.setAdapter(sAdapter);
							isLoadSuccess = true;
						} else {
							list_se.addAll(list_se_temp);
							sAdapter.notifyDataSetChanged();
							isLoadSuccess = true;
						}
					}
				}
			}

			@Override
			public void error() {
				listView.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				listView.onLoadComplete(true);
				// A failed page 1 shows an empty list, but list_se keeps its old rows. A failed
				// later page keeps the shown adapter, so that its retry appends to what is shown.
				isLoadSuccess = false;
				if (curr_page == 1) {
					sAdapter = new SellAdapter(MySell.this, new ArrayList<SellEntity>());
					listView.setAdapter(sAdapter);
				}
			}
		}, null, 0, false);
	}

	/*
	 * 加载订单的Adapter
	 */
	public void getDinDan(String type, final int curr_page) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// "1" selects orders in progress and "2" finished orders; the rows come back under the
		// "sold" key.
		hp.put("type", type);
		hp.put("curr_page", String.valueOf(curr_page));
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp, "get_sold", true, new HttpUtil.CallBack() {
			@Override
			public void execute(Object t) {
				progressBar.setVisibility(View.GONE);
				listView.onLoadComplete(true);
				listView.onRefreshComplete();
				rmsult = new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					list_dde_temp = gson.fromJson(rmsult.getEntityString("sold"),
							new TypeToken<List<SellBookEntity>>() {
							}.getType());
					if (list_dde_temp != null) {
						// Same page 1 replace and later-page append as getMySell, using list_dde
						// and ddAdapter.
						if (curr_page == 1) {
							list_dde.clear();
							list_dde.addAll(list_dde_temp);
							ddAdapter = new SellBookAdapter(MySell.this, list_dde);
							listView.setAdapter(ddAdapter);
							isLoadSuccess = true;
						} else {
							list_dde.addAll(list_dde_temp);
							ddAdapter.notifyDataSetChanged();
							isLoadSuccess = true;
						}
					}
				}
			}

			@Override
			public void error() {
				listView.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				listView.onLoadComplete(true);
				isLoadSuccess = false;
				// Handles a failed page the same way getMySell does, applied to list_dde and
				// ddAdapter.
				if (curr_page == 1) {
					ddAdapter = new SellBookAdapter(MySell.this, new ArrayList<SellBookEntity>());
					listView.setAdapter(ddAdapter);
				}
			}
		}, null, 0, false);

	}

	/*
	 * 删除商品
	 */
	public void deleteGoods(final int position) {
		HashMap<String, String> mhp = new HashMap<String, String>();
		mhp.put("user_id", application.getUser_id());
		mhp.put("token", application.getToken());
		// position is the long-pressed row, so position - 1 indexes list_se; the menu is shown
		// only on tab 0, where list_se backs the rows.
		mhp.put("goods_id", list_se.get(position - 1).getGoods_id());
		final HttpUtil httpUtil = new HttpUtil(this);

		httpUtil.httpPost(mhp, "del_goods", true, new HttpUtil.CallBack() {
			@Override
			public void execute(Object t) {
				// On success the server message is shown and page 1 is reloaded so the deleted row
				// drops out; the empty error handler leaves the list unchanged.
				Toast.makeText(MySell.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
				curr_page = 1;
				getMySell(curr_page);
			}

			@Override
			public void error() {
			}
		}, null, 0, true);
	}

	/*
	 * 下架商品
	 */
	public void offSaleGoods(final int position) {
		HashMap<String, String> mhp = new HashMap<String, String>();
		mhp.put("user_id", application.getUser_id());
		mhp.put("token", application.getToken());
		mhp.put("goods_id", list_se.get(position - 1).getGoods_id());
		final HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(mhp, "off_sale_goods", true, new HttpUtil.CallBack() {
			@Override
			public void execute(Object t) {
				// Same as deleteGoods: show the server message, then reload page 1 so the
				// unpublished item's new state is fetched.
				Toast.makeText(MySell.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
				curr_page = 1;
				getMySell(curr_page);
			}

			@Override
			public void error() {
			}
		}, null, 0, true);
	}
}
