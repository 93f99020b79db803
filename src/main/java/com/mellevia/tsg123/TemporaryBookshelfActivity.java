/*
 * Shows the user's stocked books in two tabs, one loaded with type 2 and the other with type 1
 * from the stock_goods endpoint, and lets the user shelve or delete them. Tab clicks,
 * pull-to-refresh, load-more, onResume and every successful shelve or delete all lead into getFlsj
 * or getTpsj, chosen by is_pic_trade, with curr_page as the page to fetch. Each successful load
 * either replaces or extends list, which the adapter displays directly, and then copies it into
 * Session.list_tbe. The title-bar button scans that copy for checked books and shelves them all in
 * one request.
 */
package com.mellevia.tsg123;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.TemporaryBookshelfAdapterPic;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.TempBookEntity;
import com.mellevia.tsg123.modify.ModifyISBN;
import com.mellevia.tsg123.modify.ModifyPIC;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.ui.TabMenuView;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.Session;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 书架
 */
public class TemporaryBookshelfActivity extends BaseActivity {

	private final String TAG = TemporaryBookshelfActivity.class.getSimpleName();

	AListView listView;
	TemporaryBookshelfAdapterPic adapter;
	TabMenuView tabMenuView;
	InputMethodManager manager;
	String isWhichBtn;
	ProgressBar progressBar;
	private TsgApplication application;
	private ResultUtil rmsult;
	private Gson gson = new Gson();
	List<TempBookEntity> templist = new ArrayList<TempBookEntity>();// 临时存放分类和图片数据
	/**
	 * Rows the adapter displays: a page-1 load creates the adapter over this very list, so later
	 * pages only need addAll plus notifyDataSetChanged. Long-press positions index it with an
	 * offset of one.
	 */
	List<TempBookEntity> list = new ArrayList<TempBookEntity>();
	/**
	 * Page to request next; refresh, resume, a tab switch and a finished shelve or delete all
	 * reset it to 1.
	 */
	int curr_page = 1;
	/**
	 * Set false by a failed load so that the next load-more asks for the same page again instead
	 * of skipping it; e.g. if page 3 fails, curr_page stays 3 and page 3 is requested again.
	 */
	boolean isLoadSuccess = true;
	/**
	 * 0 selects the category loader getFlsj and the ModifyISBN editor, 1 selects getTpsj and
	 * ModifyPIC; paging, refresh and reload all branch on it.
	 */
	int is_pic_trade = 0;// 上架的图片交易的书籍使用
 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		// Puts the login fields back into the application object when the activity is recreated,
		// because every request below reads user_id and token from there.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ViewHelper.getViewFromResourse(this, R.layout.titlebar_right_view_personal_center);
		TextView textView = (TextView) view.findViewById(R.id.setting);
		textView.setText("上架");
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Collects the ids whose is_check is "1", each prefixed with a comma; e.g. ids 7
				// and 9 give ",7,9", and substring(1) sends "7,9". Session.list_tbe holds the same
				// entity objects as list, so a flag set on an entry in either list is seen here.
				String goods_ids = "";
				for (int i = 0; i < Session.list_tbe.size(); i++) {
					if (Session.list_tbe.get(i).getIs_check().equals("1")) {
						goods_ids += "," + Session.list_tbe.get(i).getGoods_id();
					}
				}
				// 调取上架接口
				if (goods_ids.equals("")) {
					Toast.makeText(TemporaryBookshelfActivity.this, "请选择需要上架的书籍", Toast.LENGTH_LONG).show();
				} else
					doShangJia(goods_ids.substring(1));// 去掉第一个字符,
			}
		});

		initContent(R.layout.activity_temporary_bookshelf, view, true, R.string.title_activity_temporary_bookshelf);
		listView = (AListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		tabMenuView = (TabMenuView) findViewById(R.id.tabMenuView);
		tabMenuView.setList(initBtnText(), 0);// 初始化按钮的text
		tabMenuView.setOnTabMenuViewListener(new TabMenuView.onTabMenuViewOnClickListener() {

			@Override
			public void TabMenuViewOnClick(View v) {// 点击事件
				// The button text decides the tab: a match on the first label loads category
				// books, anything else loads picture books, both from page 1.
				progressBar.setVisibility(View.VISIBLE);
				isWhichBtn = ((Button) v).getText().toString();
				if (isWhichBtn.equals(initBtnText().get(0))) {
					is_pic_trade = 0;
					curr_page = 1;
					getFlsj("1");
				} else {
					getTpsj("1");
					curr_page = 1;
					is_pic_trade = 1;
				}

			}
		});
		// 默认加载分类书籍的数据
		isWhichBtn = initBtnText().get(1);
		getFlsj("1");

		listView.setonLoadListener(new AListView.OnLoadListener() {// 加载更多

					@Override
					public void onLoad() {
						// Load-more advances the page only if the previous load succeeded;
						// otherwise it requests curr_page again.
						switch (is_pic_trade) {
							case 0:
								if (isLoadSuccess)
									curr_page++;
								getFlsj(curr_page + "");
								break;
							case 1:
								if (isLoadSuccess)
									curr_page++;
								getTpsj(curr_page + "");
								break;

							default:
								break;
						}

					}
				});
		listView.setonRefreshListener(new AListView.OnRefreshListener() {// 刷新

					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads page 1 of the active tab without showing the
						// progress bar.
						progressBar.setVisibility(View.GONE);
						curr_page = 1;
						switch (is_pic_trade) {
							case 0:
								getFlsj(curr_page + "");
								break;
							case 1:
								getTpsj(curr_page + "");
								break;
							default:
								break;
						}

					}
				});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Menu indexes map to the cases below: 0 edits, 1 shelves, 2 deletes.
				String[] my_action = new String[] { "编辑发布信息", "上架", "删除" };
				new AlertDialog.Builder(TemporaryBookshelfActivity.this).setTitle("请选择").setItems(my_action, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:// 编辑发布信息
								Intent intent = new Intent();

								switch (is_pic_trade) {
									case 0:
										intent.setClass(TemporaryBookshelfActivity.this, ModifyISBN.class);
										// The position is offset by one from list indexes; e.g. a
										// long-press at position 3 uses list.get(2).
										intent.putExtra("goods_id", list.get(arg2 - 1).getGoods_id());
										startActivity(intent);
										break;
									case 1:
										intent.setClass(TemporaryBookshelfActivity.this, ModifyPIC.class);
										intent.putExtra("goods_id", list.get(arg2 - 1).getGoods_id());
										startActivity(intent);
										break;

									default:
										break;
								}
								break;
							case 1:// 上架
								doShangJia(list.get(arg2 - 1).getGoods_id());
								break;
							case 2:// 删除
								// deleteGoods applies the same offset itself, so it receives the
								// raw position.
								deleteGoods(arg2);
								break;
						}
					}
				}).show();
				// Reports the long press as not consumed.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from the edit screens, reloads page 1 of the active
		// tab.
		curr_page = 1;
		switch (is_pic_trade) {
			case 0:
				getFlsj(curr_page + "");
				break;
			case 1:
				getTpsj(curr_page + "");
				break;
			default:
				break;
		}

	}

	// 点击任意位置隐藏键盘
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only on a touch-down that reaches the activity, and only when a
		// focused view with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Builds a new list on each call; the tab click handler compares the clicked text against the
	 * first label to pick the category tab.
	 */
	public List<String> initBtnText() {
		List<String> list = new ArrayList<String>();
		list.add("分类书籍");
		list.add("图片书籍");
		return list;
	}

	@Override
	public void onClick(View arg0) {
		// Any click routed to the activity's own handler closes it.
		finish();

	}

	/**
	 * 获取图片书籍
	 * 
	 * @param page
	 */
	public void getTpsj(final String page) {
		// type 1 selects the picture books; getFlsj sends 2 to the same endpoint.
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("type", "1");
		hp.put("page", page);
		HttpUtil httpUtil = new HttpUtil(TemporaryBookshelfActivity.this);
		httpUtil.httpPost(hp, "stock_goods", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				progressBar.setVisibility(View.GONE);
				// The refresh and load indicators are ended before parsing, so they stop even when
				// the response is not a success.
				listView.onRefreshComplete();
				listView.onLoadComplete(true);// 刷新完毕
				rmsult = new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					String result = "";
					try {
						// The entries sit under the response's Result field as a JSON array that
						// Gson maps to TempBookEntity objects.
						result = new JSONObject(t.toString()).get("Result").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					templist = gson.fromJson(result, new TypeToken<List<TempBookEntity>>() {
					}.getType());
					// Page 1 replaces the contents and rebuilds the adapter, and later pages
					// append to the same list; either way Session.list_tbe gets a new copy holding
					// the same entries. A non-success result or a null parse changes nothing, not
					// even isLoadSuccess.
					if (templist != null)
						if (page.equals("1")) {
							list.clear();
							list.addAll(templist);
							adapter = new TemporaryBookshelfAdapterPic(TemporaryBookshelfActivity.this, list);
							listView.setAdapter(adapter);
							isLoadSuccess = true;
							Session.list_tbe = new ArrayList<TempBookEntity>(list);
						} else {
							list.addAll(templist);
							adapter.notifyDataSetChanged();
							isLoadSuccess = true;
							Session.list_tbe = new ArrayList<TempBookEntity>(list);
						}
				}
			}

			@Override
			public void error() {
				// A failed page 1 shows an empty list but keeps list itself; a failed later page
				// keeps the shown rows. The load is marked failed so paging retries the same page.
				if (page.equals("1")) {
					adapter = new TemporaryBookshelfAdapterPic(TemporaryBookshelfActivity.this, new ArrayList<TempBookEntity>());
					listView.setAdapter(adapter);
				}
				listView.onRefreshComplete();
				listView.onLoadComplete(true);// 刷新完毕
				progressBar.setVisibility(View.GONE);
				isLoadSuccess = false;
			}
		}, null, 0, false);
	}

	/**
	 * 获取分类书籍
	 * 
	 * @param page
	 */
	public void getFlsj(final String page) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// Same flow as getTpsj, differing only in sending type 2.
		hp.put("type", "2");
		hp.put("page", page);
		HttpUtil httpUtil = new HttpUtil(TemporaryBookshelfActivity.this);
		httpUtil.httpPost(hp, "stock_goods", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				progressBar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				listView.onLoadComplete(true);// 刷新完毕
				rmsult = new ResultUtil(t.toString());
				if (rmsult.IsSuccess) {
					String result = "";
					try {
						result = new JSONObject(t.toString()).get("Result").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					templist = gson.fromJson(result, new TypeToken<List<TempBookEntity>>() {
					}.getType());
					if (templist != null)
						if (page.equals("1")) {
							list.clear();
							list.addAll(templist);
							adapter = new TemporaryBookshelfAdapterPic(TemporaryBookshelfActivity.this, list);
							listView.setAdapter(adapter);
							isLoadSuccess = true;
							Session.list_tbe = new ArrayList<TempBookEntity>(list);
						} else {
							list.addAll(templist);
							adapter.notifyDataSetChanged();
							isLoadSuccess = true;
							Session.list_tbe = new ArrayList<TempBookEntity>(list);
						}
				}
			}

			@Override
			public void error() {
				if (page.equals("1")) {
					adapter = new TemporaryBookshelfAdapterPic(TemporaryBookshelfActivity.this, new ArrayList<TempBookEntity>());
					listView.setAdapter(adapter);
				}
				listView.onRefreshComplete();
				listView.onLoadComplete(true);// 刷新完毕
				progressBar.setVisibility(View.GONE);
				isLoadSuccess = false;
			}
		}, null, 0, false);
	}

	/**
	 * 上架
	 * 
	 * @param goods_id
	 */
	public void doShangJia(String goods_id) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// goods_id is either a single id from the long-press menu or a comma-joined list from the
		// title-bar button.
		hp.put("goods_id", goods_id);
		HttpUtil httpUtil = new HttpUtil(TemporaryBookshelfActivity.this);
		httpUtil.httpPost(hp, "reshelf_goods", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				Toast.makeText(TemporaryBookshelfActivity.this, httpUtil.getSuccessInfo(t.toString()), Toast.LENGTH_LONG).show();

				// Goes back to page 1 of the active tab: the shelved books leave the list and the
				// later pages shift.
				curr_page = 1;
				switch (is_pic_trade) {
					case 0:
						getFlsj(curr_page + "");
						break;
					case 1:
						getTpsj(curr_page + "");
						break;

					default:
						break;
				}
			}

			// A failed shelve request gives no feedback and leaves the list as it was.
			@Override
			public void error() {

			}
		}, null, 0, true);
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	public void deleteGoods(int position) {
		HashMap<String, String> mhp = new HashMap<String, String>();
		mhp.put("user_id", application.getUser_id());
		mhp.put("token", application.getToken());
		// Uses the same one-position offset as the long-press handler, and reads the id when the
		// request is built.
		mhp.put("goods_id", list.get(position - 1).getGoods_id());
		HttpUtil httpUtil = new HttpUtil(TemporaryBookshelfActivity.this);
		httpUtil.httpPost(mhp, "del_goods", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object t) {
				// Reloads page 1 of the active tab after a successful delete.
				Toast.makeText(TemporaryBookshelfActivity.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
				curr_page = 1;
				switch (is_pic_trade) {
					case 0:
						getFlsj(curr_page + "");
						break;
					case 1:
						getTpsj(curr_page + "");
						break;

					default:
						break;
				}
			}

			// A failed delete is silent, as in doShangJia.
			@Override
			public void error() {

			}
		}, null, 0, true);

	}
}
