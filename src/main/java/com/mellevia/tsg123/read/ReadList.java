/*
 * Shows the articles of one category, chosen by the class_id and class_name passed in the Intent,
 * and loads more pages as the user scrolls. Page 1 is requested in onCreate, and AListView's load
 * callback asks for later pages. The reply to initListView either replaces list_ale (page "1") or
 * appends to it. The page counter and isLoadSuccess are shared between the load callback and the
 * request callback, so the next page number is used only after a load returned entries. Tapping a
 * row opens ReadText with that article's key id.
 */
package com.mellevia.tsg123.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.ArticleListEntity;
import com.mellevia.tsg123.ui.AListView;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReadList extends BaseActivity {
	private final String TAG = "ReadList";
	private HttpUtil hu;
	private TsgApplication application;
	private ResultUtil rmsult;// 返回结果
	private Gson gson = new Gson();

	private AListView listView;// ListView
	private ProgressBar pb;// 等待栏

	private List<ArticleListEntity> list_ale = new ArrayList<ArticleListEntity>();// 文章列表的list
	/**
	 * Holds only the page just fetched before it is merged into list_ale.
	 */
	private List<ArticleListEntity> list_ale_temp = new ArrayList<ArticleListEntity>();// 文章列表的tem，储存加载的文章
	private IlvAdapter adapter;

	private TextView readTvClassType;// 文章分类

	private String class_id;// 文章类型
	private String class_name;// 分类名称

	/**
	 * Number of the last page asked for; onCreate requests the literal "1", matching this start
	 * value.
	 */
	int page = 1;// 建立一个获得页面值的int类型对象
	/**
	 * Starts true so the first scroll load moves on to page 2; an empty reply or an error sets it
	 * false.
	 */
	boolean isLoadSuccess = true;// 删入了一个boolean类型的isLoadSuccess变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_read_list, null, true, R.string.title_activity_read_list);
		getIntentValue();
		hu = new HttpUtil(this);
		application = (TsgApplication) getApplication();
		// Saved session values go back into the application before initListView reads them.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}

		getViewById();
		initView();
		adapter = new IlvAdapter(this);
		listView.setAdapter(adapter);// 加载第一页文章
		// Page 1 goes through the replace path, which also attaches a new adapter.
		initListView(class_id, "1");

		// 对listview点击监听，获取点击的id
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent i = new Intent(ReadList.this, ReadText.class);
				// The row position is taken as one ahead of the list_ale index: row 1 maps to
				// list_ale.get(0).
				i.putExtra("id", list_ale.get(arg2 - 1).getKey_id());
				startActivity(i);
			}
		});
		// 对listview滑动监听，获取ListView的滑动事件，加载下一页文章
		listView.setonLoadListener(new AListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Worked case: page 1 loads entries, so the next scroll asks for page 2. If page 2
				// comes back empty, isLoadSuccess turns false and the following scroll asks for
				// page 2 again instead of 3.
				if (isLoadSuccess == true) {// 成功，page要++
					page++;
				}
				// load what's next page
				initListView(class_id, String.valueOf(page));
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void getIntentValue() {
		class_id = getIntent().getStringExtra("class_id");
		class_name = getIntent().getStringExtra("class_name");
	}

	public void getViewById() {
		readTvClassType = (TextView) findViewById(R.id.read_list_tv_classtype);

		listView = (AListView) findViewById(R.id.listview);

		pb = (ProgressBar) findViewById(R.id.progressbar);

	}

	public void initView() {
		readTvClassType.setText("个人中心>>微知识>>" + class_name);
	}

	/**
	 * page为1时刷新列表，否则追加文章
	 * 
	 * @param class_id
	 * @param page
	 */
	public void initListView(String class_id, final String page) {
		// Made fresh for every request, so only this page's entries are merged.
		list_ale_temp = new ArrayList<ArticleListEntity>();
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("class_id", class_id);
		hp.put("page", page);
		hu.httpPost(hp, "article_lists", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object Obj) {
				pb.setVisibility(View.GONE);
				// Called on both reply paths, so the list is told the load has ended either way.
				listView.onLoadComplete(true);
				rmsult = new ResultUtil(Obj.toString());
				if (rmsult.IsSuccess) {

					try {
						JSONObject resultObject = new JSONObject(Obj.toString());
						String listString = resultObject.get("Result").toString();
						list_ale_temp = gson.fromJson(listString, new TypeToken<List<ArticleListEntity>>() {
						}.getType());
					} catch (Exception e) {
						list_ale_temp = new ArrayList<ArticleListEntity>();
					}

					// An empty page marks the load as failed, so onLoad repeats the same page
					// number; an unsuccessful result leaves isLoadSuccess as it was.
					if (list_ale_temp.size() > 0) {
						isLoadSuccess = true;
					} else {
						isLoadSuccess = false;// 不存储新页面的值

					}
					// The page is compared as text, so only the exact string "1" takes the replace
					// path.
					if (page.equals("1")) {// page=1刷新listView
						list_ale.clear();
						list_ale.addAll(list_ale_temp);
						adapter = new IlvAdapter(ReadList.this);
						listView.setAdapter(adapter);
					} else// page!=1追加listView
					{
						list_ale.addAll(list_ale_temp);
						// The attached adapter is told, so the list keeps its place.
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void error() {
				pb.setVisibility(View.GONE);
				listView.onLoadComplete(true);
				// An error keeps the page number, so the next scroll asks for it again.
				isLoadSuccess = false;
			}
		}, null, 0, false);
	}

	/**
	 * Draws title rows the same way as in Read, over this activity's list_ale.
	 */
	class IlvAdapter extends BaseAdapter {

		private LayoutInflater _inflater;

		public IlvAdapter(Context context) {
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_ale.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = _inflater.inflate(R.layout.activity_read_ilv_iten, null);

				viewHolder.ilvTv = (TextView) convertView.findViewById(R.id.read_ilv_item_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.ilvTv.setText(list_ale.get(position).getNewkey_title());

			return convertView;
		}

		class ViewHolder {
			private TextView ilvTv;
		}
	}

}
