/*
 * Shows one book fetched from the server by its id and lets the user correct some of its fields
 * before putting it up for sale. onCreate reads the book id and name from the launching intent,
 * binds the views, then posts get_book_info. The callback fills the labels and edit fields from
 * the first record of the reply and keeps the parsed list in a field. NextClick later combines
 * that stored record with the trimmed text of the edit fields and hands everything to
 * BarcodeSaleActivity, so the sale screen can open only after a non-empty reply has been stored.
 */
package com.mellevia.tsg123;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.BookInfoDel;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 书籍详细信息页
 */
public class BookDetailActivity extends BaseActivity {

    private ImageView img; // 图书封面图片
    private TextView authorTv;
    private TextView publisherTv;
    private TextView isbntv;
    private TextView priceTv;//原价
    private EditText booknameEt;//图书名称
    private EditText publishdateEt;//出版时间
    private EditText banciEt; //图书版次
    private EditText pagesEt;//图书页数
    private EditText formatEt;//图书开本
    InputMethodManager manager;
    HttpUtil httpUtil;
    String book_id;
    Gson gson = new Gson();
    /**
     * Starts as an empty list rather than null so NextClick can test its size before any reply
     * arrives; the request callback replaces it with the parsed list.
     */
    List<BookInfoDel> list = new ArrayList<BookInfoDel>();
    String img_server;
    TsgApplication application;
    String book_name;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application=(TsgApplication)getApplication();
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        initContent(R.layout.activity_book_detail,null ,true, R.string.title_activity_book_detail);
        // The extras must be read before getWidget, because getWidget copies book_name into the
        // name field and the field would still be null if the order were swapped.
        book_id = getIntent().getStringExtra("book_id");
        img_server = getIntent().getStringExtra("img_server");
        book_name = getIntent().getStringExtra("book_name");
        getWidget();
        httpUtil=new HttpUtil(this);
        HashMap<String, String> hp = new HashMap<String, String>();
        hp.put("user_id", application.getUser_id());
        hp.put("token", application.getToken());
        hp.put("book_id", book_id);
        // Sends user_id, token and book_id to the get_book_info action; until the callback runs,
        // the name field is the only field with content.
        httpUtil.httpPost(hp, "get_book_info", true, new HttpUtil.CallBack() {
            @Override
            public void execute(Object result) {
                ResultUtil rmsult = new ResultUtil(result.toString());

                // The anonymous TypeToken subclass carries the full List<BookInfoDel> type, so
                // Gson builds BookInfoDel elements instead of generic maps; only the first element
                // is displayed or used later.
                list = gson.fromJson(rmsult.getEntityString("bookinfo"),
                        new TypeToken<List<BookInfoDel>>() {
                        }.getType());
                if (list.size() != 0) {
                    FinalBitmap fb = FinalBitmap.create(BookDetailActivity.this);
                    fb.display(img, list.get(0).getImg_url());
                    authorTv.setText("作者："+list.get(0).getAuthor());
                    publisherTv.setText("出版社："+list.get(0).getPublisher());
                    isbntv.setText("ISBN："+list.get(0).getIsbn());
                    priceTv.setText("原价：￥"+list.get(0).getPrice());
                    // Date, edition, pages and format go into editable fields, while author,
                    // publisher, ISBN and price stay read-only labels; the book name from the
                    // intent is not overwritten by the reply.
                    publishdateEt.setText(list.get(0).getPublish_date());
                    banciEt.setText(list.get(0).getBanci());
                    pagesEt.setText(list.get(0).getPages());
                    formatEt.setText(list.get(0).getFormat());
                }
            }

            @Override
            public void error() {

            }
        }, null, 0, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch that reaches the activity hides the keyboard of the focused field.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() != null)
                && (getCurrentFocus().getWindowToken() != null)) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public void getWidget(){
        img = (ImageView) findViewById(R.id.imageView_bookpic);
        authorTv = (TextView) findViewById(R.id.TextView_author);
        publisherTv = (TextView) findViewById(R.id.TextView_bookconcern);
        isbntv = (TextView) findViewById(R.id.TextView_ISBN);
        priceTv = (TextView) findViewById(R.id.TextView_price);
        booknameEt = (EditText) findViewById(R.id.EditText_bookname);
        booknameEt.setText(book_name);
        publishdateEt = (EditText) findViewById(R.id.EditText_Relasetime);
        banciEt = (EditText) findViewById(R.id.EditText_RelaseVersion);
        pagesEt = (EditText) findViewById(R.id.EditText_PageCount);
        formatEt = (EditText) findViewById(R.id.EditText_kaiben);
    }

    /**
     * The name, date, edition, pages and format are sent as the user left them, trimmed. Id,
     * image, code, author, ISBN, price and publisher always come from the fetched record. The
     * empty-name check comes first, so a user with no name and no record sees only the name
     * message.
     */
    public void NextClick (View v){
        String book_name = booknameEt.getText().toString().trim();
        String publish_date = publishdateEt.getText().toString().trim();
        String banci = banciEt.getText().toString().trim();
        String pages = pagesEt.getText().toString().trim();
        String format = formatEt.getText().toString().trim();
        if (book_name.equals("")){
            Toast.makeText(this,"请输入书籍名称",Toast.LENGTH_LONG).show();
        }else if (list.size() == 0){
            // No record arrived (a failed request or an empty reply), so nothing can be sold yet.
            Toast.makeText(this,"未获取到书籍信息",Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent();
            intent.setClass(this, BarcodeSaleActivity.class);
            intent.putExtra("book_id", list.get(0).getBook_id());
            intent.putExtra("Book_img_url", list.get(0).getImg_url());
            intent.putExtra("code", list.get(0).getCode());
            intent.putExtra("author", list.get(0).getAuthor());
            intent.putExtra("isbn", list.get(0).getIsbn());
            intent.putExtra("price", list.get(0).getPrice());
            intent.putExtra("book_name", book_name);
            intent.putExtra("publish_date", publish_date);
            intent.putExtra("banci", banci);
            intent.putExtra("pages", pages);
            intent.putExtra("format", format);
            intent.putExtra("publisher", list.get(0).getPublisher());
            this.startActivity(intent);
            // Finishing after starting the sale screen removes this page from the back stack, so
            // going back from the sale screen skips it.
            this.finish();
        }
    }
}
