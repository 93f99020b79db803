/*
 * Shows the buyer's cart and two paged order lists (in-progress and completed) in one container,
 * switched by a tab menu. tabType picks the list: init reads it from the intent, tab clicks change
 * it, and initTab, onResume and tab clicks empty the container and call the matching loader.
 * getData posts get_cart and builds a cart view from seller groups. getOrderData and getYWCOrder
 * post get_bought with type 1 or 2 and share curr_page, list_dde, ddAdapter and isLoadSuccess. A
 * registered broadcast receiver reloads the cart on the refresh action until onDestroy unregisters
 * it.
 */
package com.mellevia.tsg123.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.dindan.buyer.DinDanAdapter;
import com.mellevia.tsg123.dindan.buyer.DinDanInfoBuyer;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.ui.TabMenuView;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.view.IListViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCart extends BaseActivity {

	private final String TAG = MyCart.class.getSimpleName();// 打印tag
	/**
	 * Static reference set in onCreate after init; nothing in this class clears it.
	 */
	public static MyCart instance = null;// 单例对象
	TabMenuView tabMenuView;// 自定义TabMneu
	private TsgApplication application;// 自定义
	private ResultUtil rmsult;// 自定义
	private Gson gson = new Gson();// gson解析
	LinearLayout scrollView;
	ProgressBar progressBar;
	AListView listView_jyz;// 交易中订单
	AListView listView_ywc;// 已完成订单
	private DinDanAdapter ddAdapter;// 订单Adapter
	IListViews iListviews;// 购物车view
	/**
	 * Page number for load-more. Both order tabs share it, and every switch to an order tab resets
	 * it to 1.
	 */
	int curr_page = 1;
	/**
	 * Backs whichever order list was loaded last. The item-click handlers of both lists read from
	 * it, so it must match the list on screen.
	 */
	private List<DinDanEntity> list_dde = new ArrayList<DinDanEntity>();// 列表数据
	private List<DinDanEntity> list_dde_temp = new ArrayList<DinDanEntity>();// 列表数据临时数据
	/**
	 * Shared by both order lists. It decides whether the next load-more moves to a new page or
	 * asks for the same page again.
	 */
	boolean isLoadSuccess = true;// 是否请求成功
	public int tabType = 0;// tab状态0：购物车；1：交易中；2：已完成

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so each onCreate must be
	 * paired with exactly one onDestroy.
	 */
	refreshReceiver receiver = new refreshReceiver();// 定义个receiver

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because it assigns tabMenuView, scrollView and progressBar, which the
		// listener and initTab use.
		init(savedInstanceState);// 初始化数据
		instance = this;
		tabMenuView.setOnTabMenuViewListener(new TabMenuView.onTabMenuViewOnClickListener() {
			@Override
			public void TabMenuViewOnClick(View v) {
				String title = ((Button) v).getText().toString();// 导航栏标题
				// Matches the button text against initBtnText entries 0 and 1. Any other title
				// falls through to the completed-orders branch.
				if (title.equals(initBtnText().get(0))) {// 购物车
					scrollView.removeAllViews();
					getData();
					tabType = 0;
				} else if (title.equals(initBtnText().get(1))) {// 交易中
					scrollView.removeAllViews();
					curr_page = 1;
					getOrderData(curr_page);
					tabType = 1;
				} else {// 已完成
					scrollView.removeAllViews();
					curr_page = 1;
					getYWCOrder(curr_page);
					tabType = 2;
				}
			}
		});
		// Loads the tab named by the intent extra (cart if there is none).
		initTab();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mellevia.tsg123.cart.refresh");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * @函数名 initTab
	 * @功能 按当前tab状态加载数据
	 */
	public void initTab() {
		switch (tabType) {
		case 0:
			scrollView.removeAllViews();
			getData();
			break;
		case 1:
			scrollView.removeAllViews();
			curr_page = 1;
			getOrderData(curr_page);
			break;
		case 2:
			scrollView.removeAllViews();
			curr_page = 1;
			getYWCOrder(curr_page);
			break;
		default:
			break;
		}
	}

	/**
	 * @函数名 init
	 * @功能 初始化页面组件
	 */
	public void init(Bundle savedInstanceState) {
		initContent(R.layout.activity_my_cart, null, true, R.string.title_activity_my_cart);// 初始化BaseActivity

		application = (TsgApplication) getApplication();// 获得全局变量对象
		if (savedInstanceState != null) {// 为全局变量赋值
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}

		// Defaults to 0 (cart) when the extra is absent. Values other than 0, 1 or 2 make initTab
		// and onResume load nothing.
		tabType = getIntent().getIntExtra("tabtype", 0);// 跳转类型，0：购物车1：交易中2：已完成

		tabMenuView = (TabMenuView) findViewById(R.id.tabMenuView);// 初始化tabMenu
		tabMenuView.setList(initBtnText(), tabType);// 设置tabMenu的tabText
		scrollView = (LinearLayout) findViewById(R.id.scrollview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);// 菊花

		listView_jyz = new AListView(this);// 交易中订单
		listView_jyz.setonLoadListener(new AListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: page 1 loads, so a load-more asks for page 2. If page 2 fails,
				// isLoadSuccess becomes false, and the next load-more asks for page 2 again
				// instead of page 3.
				if (isLoadSuccess) {
					curr_page++;
				}
				getOrderData(curr_page);// 交易中订单
			}
		});

		listView_jyz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(MyCart.this, DinDanInfoBuyer.class);
				// The click position is shifted down by one before indexing list_dde, so position
				// 1 opens list_dde.get(0).
				intent.putExtra("order_sn", list_dde.get(arg2 - 1).getOrder_sn());
				startActivity(intent);
			}
		});

		listView_ywc = new AListView(this);// 已完成订单
		listView_ywc.setonLoadListener(new AListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (isLoadSuccess) {
					curr_page++;
				}
				getYWCOrder(curr_page);// 已完成订单
			}
		});

		listView_ywc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(MyCart.this, DinDanInfoBuyer.class);
				intent.putExtra("order_sn", list_dde.get(arg2 - 1).getOrder_sn());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate. It reloads the current tab from
		// page 1, so data is refreshed when returning from an order detail.
		switch (tabType) {
		case 0:
			scrollView.removeAllViews();
			getData();
			break;
		case 1:
			scrollView.removeAllViews();
			curr_page = 1;
			getOrderData(curr_page);
			break;
		case 2:
			scrollView.removeAllViews();
			curr_page = 1;
			getYWCOrder(curr_page);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * @类名 refreshReceiver
	 * @功能 收到刷新广播时重新加载购物车
	 */
	private class refreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only the cart data, whatever tabType is at that moment.
			if (intent.getAction().equals("com.mellevia.tsg123.cart.refresh")) {
				getData();// 购物车数据
			}
		}

	}

	/**
	 * @函数名 initBtnText
	 * @功能 初始化BtnText
	 * @返回 List<String>
	 */
	public List<String> initBtnText() {
		// Order matters: index 0, 1 and 2 match tabType values 0, 1 and 2, and the title checks in
		// the tab click handler.
		List<String> list = new ArrayList<String>();
		list.add("购物车");
		list.add("交易中订单");
		list.add("已完成订单");
		return list;
	}

	/**
	 * @函数名 getData
	 * @功能 获得购物车列表数据
	 * @返回 void
	 */
	public void getData() {
		progressBar.setVisibility(View.VISIBLE);// 菊花显示

		HashMap<String, String> hp = new HashMap<String, String>();// 传递参数
		hp.put("user_id", application.getUser_id());
		hp.put("token",application.getToken());
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp,// 传递的参数
				"get_cart",// 访问接口名
				true,
				new HttpUtil.CallBack() {// 回调函数

			@Override
			public void execute(Object t) {
				// Hidden on any response, before the success flag is checked.
				progressBar.setVisibility(View.GONE);
				rmsult = new ResultUtil(t.toString());// 解析返回数据
				if (rmsult.IsSuccess) {// 访问成功
					// Cleared again here because the container may have been filled between the
					// request and its response.
					scrollView.removeAllViews();
					List<List<CartEntity>> list_good = new ArrayList<List<CartEntity>>();
					List<List<CartEntity>> list_bad = new ArrayList<List<CartEntity>>();
					List<HashMap<String, String>> list_hp_list_good = new ArrayList<HashMap<String, String>>();
					List<HashMap<String, String>> list_hp_list_bad = new ArrayList<HashMap<String, String>>();
					List<HashMap<String, String>> list_hp_good = new ArrayList<HashMap<String, String>>();
					List<HashMap<String, String>> list_hp_bad = new ArrayList<HashMap<String, String>>();
					try {
						JSONArray mJsonArray_good = new JSONArray(
								rmsult.getEntityString("good"));
						List<CartEntity> list_ce_good = new ArrayList<CartEntity>();
						HashMap<String, String> hp_good;// 店铺名
						// Each "good" element is one seller group. Its "carts" string becomes a
						// CartEntity list and its seller_name a header map, added at the same
						// index of list_good and list_hp_good.
						for (int i = 0; i < mJsonArray_good.length(); i++) {
							hp_good = new HashMap<String, String>();
							list_ce_good = new ArrayList<CartEntity>();
							list_ce_good = gson.fromJson(
									mJsonArray_good.getJSONObject(i).getString(
											"carts"),
									new TypeToken<List<CartEntity>>() {
									}.getType());
							hp_good.put("seller_name", mJsonArray_good
									.getJSONObject(i).getString("seller_name"));
							// Every seller group starts unchecked ("0").
							hp_good.put("is_checked", "0");
							list_good.add(list_ce_good);
							list_hp_good.add(hp_good);
						}

						HashMap<String, String> hp_bad;
						hp_bad = new HashMap<String, String>();
						JSONArray mJsonArray_bad = new JSONArray(
								rmsult.getEntityString("bad"));
						List<CartEntity> list_ce_bad = new ArrayList<CartEntity>();
						// "bad" is read as one flat CartEntity list. It is added as a single group
						// only when non-empty, so list_bad holds zero or one group.
						list_ce_bad = gson.fromJson(mJsonArray_bad.toString(),
								new TypeToken<List<CartEntity>>() {
						}.getType());
						if (list_ce_bad.size() > 0) {
							list_bad.add(list_ce_bad);
						}
						if (hp_bad.size() > 0) {
							list_hp_bad.add(hp_bad);
						}
						
						LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
						View cartview = mInflater.inflate(R.layout.cartview, null);
						TextView priceTv = (TextView) cartview.findViewById(R.id.footview_tv_price);
						Button button = (Button) cartview.findViewById(R.id.jiesuan);
						// IListViews receives the price label and checkout button from cartview,
						// together with the parallel group and header lists built above.
						iListviews = new IListViews(priceTv, button, MyCart.this, application, list_good, list_hp_good, list_bad, list_hp_bad);
						ScrollView sv = (ScrollView)cartview.findViewById(R.id.cartscrollview);
						sv.addView(iListviews);
						cartview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						scrollView.addView(cartview);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				// A failed request only hides the spinner and leaves whatever the container
				// already holds.
				progressBar.setVisibility(View.GONE);
			}
		}, null, 0, false);
	}

	/**
	 * @函数名 getOrderData
	 * @功能 获得交易中的订单数据
	 * @参数 @param curr_page
	 * @返回 void
	 */
	public void getOrderData(final int curr_page) {
		// Only the first page shows the full-screen spinner. Later pages rely on the list's own
		// load-more state.
		if (curr_page == 1) {
			progressBar.setVisibility(View.VISIBLE);
		}

		HashMap<String, String> hp = new HashMap<String, String>();// 传递参数
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// type "1" asks for in-progress orders. getYWCOrder sends "2" to the same endpoint.
		hp.put("type", "1");
		hp.put("curr_page", String.valueOf(curr_page));
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp,// 传递的参数
				"get_bought",// 访问接口名
				true,
				new HttpUtil.CallBack() {// 回调函数

					@Override
					public void execute(Object t) {
						progressBar.setVisibility(View.GONE);
						// Called before the result is checked, so the list's loading state ends on
						// both successful and unsuccessful replies.
						listView_jyz.onLoadComplete(true);
						listView_jyz.onRefreshComplete();
						rmsult = new ResultUtil(t.toString());// 解析返回数据
						if (rmsult.IsSuccess) {// 访问成功
							list_dde_temp = gson.fromJson(
									rmsult.getEntityString("bought"),
									new TypeToken<List<DinDanEntity>>() {
									}.getType());
							// A null parse leaves list_dde, the adapter and isLoadSuccess
							// unchanged.
							if (list_dde_temp != null) {
								// This uses the final parameter captured by the callback, not the
								// field. Page 1 replaces list_dde, builds a new adapter and puts
								// this list view into the emptied container.
								if (curr_page == 1) {
									scrollView.removeAllViews();
									list_dde.clear();
									list_dde.addAll(list_dde_temp);
									ddAdapter = new DinDanAdapter(MyCart.this,
											list_dde);
									listView_jyz.setAdapter(ddAdapter);
									listView_jyz.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
									scrollView.addView(listView_jyz);
									isLoadSuccess = true;
								} else {
									// Later pages append to the list the current adapter already
									// holds, so they require a page 1 load first.
									list_dde.addAll(list_dde_temp);
									// 通知listView刷新
									ddAdapter.notifyDataSetChanged();
									isLoadSuccess = true;
								}
							}
						}
					}

					@Override
					public void error() {
						listView_jyz.onRefreshComplete();
						progressBar.setVisibility(View.GONE);
						listView_jyz.onLoadComplete(true);
						// curr_page is not rolled back here. Because isLoadSuccess is false, the
						// next load-more asks for the same page. A failed later page keeps the
						// orders shown.
						isLoadSuccess = false;
						// A failed first page shows an empty adapter, so the list does not keep
						// orders from the other tab.
						if (curr_page == 1) {
							ddAdapter = new DinDanAdapter(MyCart.this,
									new ArrayList<DinDanEntity>());
							listView_jyz.setAdapter(ddAdapter);
						}
					}
				}, null, 0, false);
	}

	/**
	 * @函数名 getYWCOrder
	 * @功能 获得已完成的订单
	 * @参数 @param curr_page
	 * @返回 void
	 */
	public void getYWCOrder(final int curr_page) {
		// Mirrors getOrderData for completed orders, with listView_ywc and type "2"; it shares
		// list_dde, ddAdapter and isLoadSuccess.
		if (curr_page == 1) {
			progressBar.setVisibility(View.VISIBLE);// 菊花显示
		}

		HashMap<String, String> hp = new HashMap<String, String>();// 传递参数
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("type", "2");
		hp.put("curr_page", String.valueOf(curr_page));
		HttpUtil httpUtil = new HttpUtil(this);
		httpUtil.httpPost(hp,// 传递的参数
				"get_bought",// 访问接口名
				true,
				new HttpUtil.CallBack() {// 回调函数

					@Override
					public void execute(Object t) {
						progressBar.setVisibility(View.GONE);
						listView_ywc.onLoadComplete(true);
						listView_ywc.onRefreshComplete();
						rmsult = new ResultUtil(t.toString());// 解析返回数据
						if (rmsult.IsSuccess) {// 访问成功
							list_dde_temp = gson.fromJson(
									rmsult.getEntityString("bought"),
									new TypeToken<List<DinDanEntity>>() {
									}.getType());
							if (list_dde_temp != null) {
								if (curr_page == 1) {
									// Replaces list_dde, which may hold in-progress orders, so
									// listView_jyz's click handler must not run afterwards.
									scrollView.removeAllViews();
									list_dde.clear();
									list_dde.addAll(list_dde_temp);
									ddAdapter = new DinDanAdapter(MyCart.this,
											list_dde);
									listView_ywc.setAdapter(ddAdapter);
									listView_ywc.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
									scrollView.addView(listView_ywc);
									isLoadSuccess = true;
								} else {
									list_dde.addAll(list_dde_temp);
									// 通知listView刷新
									ddAdapter.notifyDataSetChanged();
									isLoadSuccess = true;
								}
							}
						}
					}

					@Override
					public void error() {
						listView_ywc.onRefreshComplete();
						progressBar.setVisibility(View.GONE);
						listView_ywc.onLoadComplete(true);
						// Same retry rule as in getOrderData: curr_page keeps its value, and the
						// next load-more asks for the same page.
						isLoadSuccess = false;
						if (curr_page == 1) {
							ddAdapter = new DinDanAdapter(MyCart.this,
									new ArrayList<DinDanEntity>());
							listView_ywc.setAdapter(ddAdapter);
						}
					}
				}, null, 0, false);
	}

}
