/*
 * Lists the distinct people the signed-in XMPP user has exchanged stored messages with, and opens
 * a chat with the one tapped. initView reads MsgModel rows from the local tsg123 database that
 * LoginActivity and chat code write, reduces them to partner names and binds them to
 * UserMessageAdapter. It runs in both onCreate and onResume, so the list is rebuilt each time the
 * screen returns.
 */
package com.mellevia.tsg123;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mellevia.tsg123.adapter.UserMessageAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.xmpp.ChatActivity;
import com.mellevia.tsg123.xmpp.MsgModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessagecenterActivity extends BaseActivity {

	private final String TAG = "FollowFans";
	
	private ListView listView;
	private UserMessageAdapter ulAdapter;
	private ResultUtil rmsult;
	private Gson gson=new Gson();
	TsgApplication tsgapp;
	List <MsgModel> list_ule=new ArrayList<MsgModel>();
	FinalDb finaldb;
	private TsgApplication application;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContent(R.layout.activity_messagecenter, null, true, R.string.title_activity_messagecenter);
		finaldb=FinalDb.create(this, "tsg123");
		tsgapp=(TsgApplication)getApplication();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
		
	}
	
	@Override
	public void onClick(View arg0) {
		// Every click routed to this activity simply closes it.
		this.finish();
	}

	public void getViewById() {
		listView = (ListView) findViewById(R.id.listview);
	}

	public void initView() {
		getViewById();
		// quote the name for the SQL literal
		String xmppName=tsgapp.getXMPPUserName();
		String escapedName=xmppName==null?null:xmppName.replace("'", "''");
		list_ule=finaldb.findAllByWhere(MsgModel.class, "receive='"+escapedName+"' or userid='"+escapedName+"'");
		final List<String>templist=new ArrayList<String>();
		// Rows must also belong to the current account through loginname. For each, the partner is
		// receive when the user sent it and userid when the user received it, added once in
		// first-seen order. Example: alice's rows alice→bob, bob→alice and carol→alice give [bob,
		// carol].
		for(int i=0;i<list_ule.size();i++){
			if(list_ule.get(i).getLoginname().equals(tsgapp.getXMPPUserName())){
				if(list_ule.get(i).getUserid().equals(tsgapp.getXMPPUserName())){
					if(!templist.contains(list_ule.get(i).getReceive()))
					templist.add(list_ule.get(i).getReceive());
				}else{
					
					if(list_ule.get(i).getReceive().equals(tsgapp.getXMPPUserName())){
						
						if(!templist.contains(list_ule.get(i).getUserid()))
						templist.add(list_ule.get(i).getUserid());
					}
				}
				
				
			}
				
			
		}
	
		ulAdapter = new UserMessageAdapter(this,templist,finaldb);
		listView.setAdapter(ulAdapter);

		// FRIENDID and user both carry the partner name; userPhoto is added only when the row's
		// image view has a tag.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				
				Intent intent = new Intent();
				intent.setClass(MessagecenterActivity.this,
						ChatActivity.class);
				intent.putExtra("FRIENDID",
						templist.get(index));
				intent.putExtra("user",
						templist.get(index));

				if (view.findViewById(R.id.userlist_pic)
						.getTag() != null) {
					intent.putExtra("userPhoto",
							view.findViewById(R.id.userlist_pic)
									.getTag().toString());
				}
				startActivity(intent);
				
				
			}
			
		});

	}

}
