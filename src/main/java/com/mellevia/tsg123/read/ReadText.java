/*
 * Shows one article fetched from the server by id, with links that load the previous and next
 * article in place. onCreate binds the views, reads the id from the Intent and calls initView,
 * whose reply replaces list_ae. showText then fills the views from the first element of list_ae.
 * The prev and next titles call initView again with ids taken from that element, so the screen
 * moves between articles without starting a new activity. Inline images in the HTML content are
 * fetched on a background thread through imgGetter and swapped in afterwards.
 */
package com.mellevia.tsg123.read;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.ArticleEntity;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReadText extends BaseActivity {
	private final String TAG = "ReadText";
	private HttpUtil hu;
	private TsgApplication application;
	private ResultUtil rmsult;// 返回结果

	private Gson gson = new Gson();

	/**
	 * Only element 0 is used; an empty list means no article has been shown yet, which the prev
	 * and next handlers check.
	 */
	private List<ArticleEntity> list_ae = new ArrayList<ArticleEntity>();// 文章

	private TextView textTvTitle, textTvEdit, textTvOrigin, textTvTime, textTvContent, textTvPrevTitle, textTvNextTitle;// 布局
	private ScrollView mScrollView;
	private String id;// 文章id
	private ProgressBar pb;// 等待栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_read_text, null, true, R.string.title_activity_read_text);
		hu = new HttpUtil(this);
		application = (TsgApplication) getApplication();
		// Restored before initView sends these values with the request.
		if (savedInstanceState != null) {
			application.setUser_id(savedInstanceState.getString("user_id"));
			application.setToken(savedInstanceState.getString("token"));
		}
		// Views are bound first because initView shows pb at once and its callback writes into the
		// text views; the id must also be read before initView uses it.
		getViewById();
		getIntentValue();
		initView(id);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void getIntentValue() {
		id = getIntent().getStringExtra("id");
	}

	public void initView(String id) {
		// Shown for every request, including prev and next, and hidden on either reply path.
		pb.setVisibility(View.VISIBLE);
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		hp.put("id", id);
		hu.httpPost(hp, "article_detail", true, new HttpUtil.CallBack() {

			@Override
			public void execute(Object Obj) {
				pb.setVisibility(View.GONE);
				Log.d(TAG, Obj.toString());
				rmsult = new ResultUtil(Obj.toString());
				if (rmsult.IsSuccess) {
					list_ae.clear();
					try {
						JSONObject resultObject = new JSONObject(Obj.toString());
						String listString = resultObject.get("Result").toString();
						list_ae = gson.fromJson(listString, new TypeToken<List<ArticleEntity>>() {
						}.getType());
						// Scrolls to the top only when the reply parsed, ready for the new
						// article's text.
						mScrollView.smoothScrollTo(0, 0);
					} catch (Exception e) {
						list_ae = new ArrayList<ArticleEntity>();
					}
					// A reply with no article leaves the screen as it is.
					if (list_ae.size() > 0)
						showText();
				}
			}

			@Override
			public void error() {
				pb.setVisibility(View.GONE);
			}
		}, null, 0, false);
	}

	public void getViewById() {
		textTvTitle = (TextView) findViewById(R.id.text_title);
		textTvEdit = (TextView) findViewById(R.id.text_edit);
		textTvOrigin = (TextView) findViewById(R.id.text_origin);
		textTvTime = (TextView) findViewById(R.id.text_time);
		textTvContent = (TextView) findViewById(R.id.text_content);
		textTvPrevTitle = (TextView) findViewById(R.id.text_prev_title);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);

		textTvPrevTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the ids of the article currently in list_ae.get(0), if one is shown. The
				// response then replaces list_ae.
				if (list_ae.size() > 0)
					initView(list_ae.get(0).getPrev_id());
			}
		});

		textTvNextTitle = (TextView) findViewById(R.id.text_next_title);
		textTvNextTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list_ae.size() > 0)
					initView(list_ae.get(0).getNext_id());

			}
		});
		pb = (ProgressBar) findViewById(R.id.progressbar);

	}

	public void showText() {
		textTvTitle.setText(list_ae.get(0).getNewkey_title());
		// The editor line is written only when that field is present; otherwise the view keeps the
		// text it already had.
		if (list_ae.get(0).getNewkey_edit() != null) {
			textTvEdit.setText("编辑：" + list_ae.get(0).getNewkey_edit());
		}
		textTvOrigin.setText("来源：" + list_ae.get(0).getNewkey_origin());
		// time is a timestamp in seconds, held as text and formatted by getStrTime.
		textTvTime.setText(getStrTime(list_ae.get(0).getTime()));
		final String content = list_ae.get(0).getContent();
		// Shown first without images so the text appears at once; with no ImageGetter, no network
		// access happens here.
		textTvContent.setText(Html.fromHtml(content));
		// The images are fetched off the main thread, which may not open connections; the text is
		// then shown again with them, unless another article has come in the meantime.
		new Thread() {
			@Override
			public void run() {
				// imgGetter runs for each img tag during this call, on this worker thread.
				final Spanned withImages = Html.fromHtml(content, imgGetter, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (list_ae.size() > 0 && content.equals(list_ae.get(0).getContent()))
							textTvContent.setText(withImages);
					}
				});
			}
		}.start();
		textTvPrevTitle.setText(list_ae.get(0).getPrev_title());
		textTvNextTitle.setText(list_ae.get(0).getNext_title());
	}

	// ImageGetteer用于获取html图片的实例
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// A bad URL or a failed download returns null for that image.
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				return drawable;
			}
			// Bounds are set to the image's own size, since a drawable with no bounds has no area
			// to draw in.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * 将获取到的时间戳进行修改
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		// Seconds are turned into milliseconds for Date: for cc_time "2" the value passed is 2000.
		// Text that is not a number makes Long.valueOf throw NumberFormatException, which is not
		// caught here.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));

		return re_StrTime;

	}
}
