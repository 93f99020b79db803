/*
 * Shows a reading home screen with two lists loaded from the server: a list of articles and a grid
 * of article categories. onCreate binds the views and restores session values, then sends one POST
 * for each list. Each callback hides its progress bar, parses the reply's "Result" array with Gson
 * into the matching list field, and attaches a fresh adapter that reads that field. Tapping an
 * article opens ReadText with its key id. Tapping a category cell opens ReadList with the category
 * id and name. The list fields are shared between the callbacks and the adapters, so each field is
 * replaced before its adapter is set.
 */
package com.mellevia.tsg123.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.mellevia.tsg123.model.ArticleClassifyEntity;
import com.mellevia.tsg123.model.ArticleListEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.view.IGridview;
import com.mellevia.tsg123.view.IListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Read extends BaseActivity {
	private final String TAG = "Read";
	private HttpUtil hu;
	private TsgApplication application;
	/**
	 * Overwritten by whichever of the two request callbacks runs; each reads it only right after
	 * setting it.
	 */
	private ResultUtil rmsult;// 返回结果
	private Gson gson = new Gson();

	private IListView ilv;// ListView
	private IGridview igv;// GridView
	

	private ProgressBar ilv_pb,igv_pb;// 文章列表的等待栏、微知识的等待栏

	/**
	 * IlvAdapter reads this field on every call rather than keeping a copy, so replacing it in the
	 * callback takes effect for the adapter attached just after.
	 */
	private List<ArticleListEntity> list_ale = new ArrayList<ArticleListEntity>();// 文章列表的list
	private List<ArticleClassifyEntity> list_ace = new ArrayList<ArticleClassifyEntity>();// 微知识列表的list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_read, null, true, R.string.title_activity_read);
		// 获取控件
		ilv = (IListView) findViewById(R.id.read_ilv);
		igv = (IGridview) findViewById(R.id.read_igv);

		ilv_pb = (ProgressBar) findViewById(R.id.read_ilv_pb);
		igv_pb = (ProgressBar) findViewById(R.id.read_igv_pb);

		// 微知识不能点击
		igv.setEnabled(false);
		// 初始化
		hu = new HttpUtil(this);
		application = (TsgApplication) getApplication();
		// Session values kept in the saved state are put back into the application before the two
		// requests below read them; on a first start the application's values are used as they
		// are.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		// 初始化文章列表、微知识
		initIListView();
		initIGridview();
		// 对listview点击监听，获取点击的id
		ilv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent i = new Intent(Read.this, ReadText.class);
				// The row position doubles as the list_ale index, which holds because the adapter
				// draws row n from list_ale.get(n).
				i.putExtra("id", list_ale.get(arg2).getKey_id());
				startActivity(i);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void initIListView() {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		// Class "0" and page "0" are sent for this overview list, while ReadList starts its paging
		// at "1".
		hp.put("class_id", "0");
		hp.put("page", "0");
		hu.httpPost(hp, "article_lists", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object Obj) {
				Log.d(TAG, Obj.toString());
				// The list is made visible before the result is checked, so an
				// unsuccessful result shows an empty list.
				ilv_pb.setVisibility(View.GONE);
				ilv.setVisibility(View.VISIBLE);
				rmsult = new ResultUtil(Obj.toString());
				if (rmsult.IsSuccess) {
					try {
						JSONObject resultObject = new JSONObject(Obj.toString());
						// The reply is parsed twice: ResultUtil decides success, then the "Result"
						// member is turned back into JSON text for Gson to map onto the entity
						// list.
						String listString = resultObject.get("Result").toString();
						list_ale = gson.fromJson(listString, new TypeToken<List<ArticleListEntity>>() {
						}.getType());
					} catch (Exception e) {
						// Any parse failure, including a missing "Result" key, leaves an empty
						// list so the adapter still has a list to count.
						list_ale = new ArrayList<ArticleListEntity>();
					}
					// A new adapter is made on each reply; it holds no data of its own and reads
					// list_ale.
					ilv.setAdapter(new IlvAdapter(Read.this));
				}
			}

			@Override
			public void error() {
				// Only the progress bar is hidden here; the list's visibility is changed only in
				// execute.
				ilv_pb.setVisibility(View.GONE);
			}
		}, null, 0, false);
	}

	public void initIGridview() {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hu.httpPost(hp, "article_classify", true, new HttpUtil.CallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object Obj) {
				Log.d(TAG, "微知识：" + Obj.toString());
				igv_pb.setVisibility(View.GONE);
				igv.setVisibility(View.VISIBLE);
				rmsult = new ResultUtil(Obj.toString());
				if (rmsult.IsSuccess) {
					try {
						JSONObject resultObject = new JSONObject(Obj.toString());
						String listString = resultObject.get("Result").toString();
						list_ace = gson.fromJson(listString, new TypeToken<List<ArticleClassifyEntity>>() {
						}.getType());
					} catch (Exception e) {
						list_ace = new ArrayList<ArticleClassifyEntity>();
					}
					igv.setAdapter(new IgvAdapter(Read.this));
				}
			}

			@Override
			public void error() {
				igv_pb.setVisibility(View.GONE);
			}
		}, null, 0, false);
	}

	/**
	 * Draws one title row for each entry of list_ale, reading the outer field at each call.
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
			// Returns the position itself, not an entity; the click handler indexes list_ale
			// instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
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

	class IgvAdapter extends BaseAdapter {

		private LayoutInflater _inflater;

		public IgvAdapter(Context context) {
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_ace.size();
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
				convertView = _inflater.inflate(R.layout.activity_read_igv_item, null);

				viewHolder.igvTv = (TextView) convertView.findViewById(R.id.read_igv_item_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on every bind because a recycled cell may have shown
			// another position; the position captured here is the one being drawn now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Read.this, ReadList.class);
					intent.putExtra("class_id", list_ace.get(position).getClass_id());
					intent.putExtra("class_name", list_ace.get(position).getClass_name());
					startActivity(intent);
				}
			});
			viewHolder.igvTv.setText(list_ace.get(position).getClass_name());
			convertView.setBackgroundResource(R.drawable.igv_item_selector);
			return convertView;
		}

		class ViewHolder {
			private TextView igvTv;
		}
	}

}
