/*
 * Collects feedback through a spinner of fixed feedback types, a content box and an optional
 * contact box. Choosing a type stores its id in tid. submitClick checks that a type other than the
 * placeholder is chosen and that the content is not empty. It then posts content, tid, contact,
 * user_id and token to "advise", shows the server's message and closes the screen on success.
 * Touches that no view handles hide the keyboard.
 */
package com.mellevia.tsg123;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mellevia.tsg123.adapter.SpinnerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressModel;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 意见反馈界面
public class AdvanceRequestActivity extends BaseActivity {
	private Spinner spinnerIdea; // 反馈类型下拉列表
	TsgApplication application;
	private EditText textEt; // 反馈内容输入
	private EditText contactEt; // 提供联系方式输入

	/**
	 * Holds the id of the chosen type. "0" is the placeholder row, and submit refuses to send
	 * while tid stays "0".
	 */
	String tid="0";
InputMethodManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(TsgApplication) getApplicationContext();
		   manager = ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE));
		initContent(R.layout.activity_advance_request,null,true,R.string.title_activity_advance_request);
		spinnerIdea = (Spinner)findViewById(R.id.spinner_advancemode);
		// getInitList builds a new list on each call. The adapter and the listener use separate
		// lists with the same order, so index arg2 maps to the same entry in both.
		spinnerIdea.setAdapter(new SpinnerAdapter(getInitList(), this));
		spinnerIdea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				 
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // For example, picking the third row (arg2 = 2) sets tid to "2", the password
				 // entry.
				 tid=getInitList().get(arg2).getArea_id();
			}
		});
		textEt=(EditText)findViewById(R.id.editText_advancecontent);
		contactEt=(EditText)findViewById(R.id.editText_connectcontent);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Each AddressModel pairs a type id with its label, and the id is read back with getArea_id.
	 * The ids "0" to "11" equal each entry's index.
	 */
	public List<AddressModel> getInitList() { // 反馈类型列表
		List<AddressModel> list = new ArrayList<AddressModel>();
		list.add(new AddressModel("0", "请选择"));
		list.add(new AddressModel("1", "注册问题"));
		list.add(new AddressModel("2", "密码问题"));
		list.add(new AddressModel("3", "登录问题"));
		list.add(new AddressModel("4", "修改姓名"));
		list.add(new AddressModel("5", "访问质量与速度相关问题"));
		list.add(new AddressModel("6", "广告相关问题"));
		list.add(new AddressModel("7", "功能疑问、疑难求助"));
		list.add(new AddressModel("8", "举报非法内容、恶意骚扰"));
		list.add(new AddressModel("9", "买卖功能错误"));
		list.add(new AddressModel("10", "其它错误报告"));
		list.add(new AddressModel("11", "建议"));

		return list;

	}

	public void submitClick(View v) {
		final String content = textEt.getText().toString().trim();
		// Contact is optional: it is not checked and is sent as typed, as an empty string when
		// left blank.
		String contact = contactEt.getText().toString().trim();
		if(tid.equals("0")){
			Toast.makeText(this,"请选择反馈类型", Toast.LENGTH_LONG).show();return;
		}
		// Because the content is trimmed, input made only of spaces counts as empty.
		if(content.equals("")){
			Toast.makeText(this,"请选择意见", Toast.LENGTH_LONG).show();return;
		}
 HashMap<String,String> hp=new HashMap<String, String>();
 hp.put("content", content);
 hp.put("tid",tid);
 hp.put("user_id",application.getUser_id());
 hp.put("contact",contact);
 hp.put("token",application.getToken());
 // A new HttpUtil is made for each submit, and it is final so the callback can call getSuccessInfo
 // on it.
 final HttpUtil httpUtil=new HttpUtil(this);
 httpUtil.httpPost(hp, "advise",true, new HttpUtil.CallBack() {
	
	@Override
	public void execute(Object obj) {
		Toast.makeText(AdvanceRequestActivity.this,httpUtil.getSuccessInfo(obj), Toast.LENGTH_LONG).show();
		// The screen closes only on success. The error callback does nothing, so the form stays
		// open with its input.
		finish();
	}
	
	@Override
	public void error() {
		
	}
}, null, 0, true);

	}
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
	  if (event.getAction() == MotionEvent.ACTION_DOWN) { 
	   if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null){
	    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
	       InputMethodManager.HIDE_NOT_ALWAYS);  
	   }
	
	   }
	  return super.onTouchEvent(event);
	 }
	 

}
