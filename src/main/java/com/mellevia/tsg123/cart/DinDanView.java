/*
 * Builds the order confirmation list and submits it: for each seller in the given list it adds a
 * header with the seller's subtotal, one row per book, and a footer for delivery method and buyer
 * message. initView also fills one SubmitInfoEntity per seller in list_sie, and the footer
 * listeners update it as the user picks a delivery method or types a message. The submit button
 * posts list_sie to submit_order, then shows a payment dialog whose password goes to do_paying.
 * showSellerTotalPrice and showTPrice recompute the seller and grand totals from each booksinfo's
 * pay field whenever the delivery method changes.
 */
package com.mellevia.tsg123.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.Postage;
import com.mellevia.tsg123.model.books;
import com.mellevia.tsg123.model.booksinfo;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;
import com.mellevia.tsg123.util.ViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/*这个自定义view,通过设置一个tag把相同供应商的商品放在一起
 * 放入list并且把没有提交完善的供应商支付信息放到提交类的List中
 */
public class DinDanView extends LinearLayout{
	private Gson gson=new Gson();
	/**
	 * One entry per seller, in list order; serialized as the data field of submit_order.
	 */
	private List<SubmitInfoEntity> list_sie=new ArrayList<SubmitInfoEntity>();
	/**
	 * Rebuilt for each seller, so every SubmitInfoEntity keeps its own goods list.
	 */
	private List<Goods> list_g=new ArrayList<Goods>();
	private FinalBitmap fb;
	private ResultUtil rmsult;
	/**
	 * Builds the whole view at construction; the AttributeSet constructor below adds no children.
	 */
	public  DinDanView(Context context, List<booksinfo> list,Button submit,final TsgApplication application,final String address_id,final String from,View outheadView,TextView orderTvPrice) {
		super(context);
		initView(context, list,submit,application,address_id,from,outheadView,orderTvPrice);
	}
	public  DinDanView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	public void initView(final Context context,final  List<booksinfo> list,Button submit,final TsgApplication application
			,final String address_id,final String from,View outheadView,final TextView orderTvPrice) {
		this.setOrientation(LinearLayout.VERTICAL);
		// outheadView is added first, so every seller header, row and footer follows it.
		this.addView(outheadView);
		
		fb=FinalBitmap.create(context);
		// Shows the grand total before any delivery choice, using whatever pay each booksinfo
		// already carries.
		orderTvPrice.setText("￥"+showTPrice(list));
		// For seller i the children come as header, its rows, then footer; the click handler finds
		// them by tag rather than by position.
		for(int i=0;i<list.size();i++){
			final int index=i;
			list_g=new ArrayList<Goods>();
			View headView=ViewHelper.getViewFromResourse(context, R.layout.dindan_headview);
			final TextView textview=(TextView) headView.findViewById(R.id.sellername);
			textview.setText(list.get(i).getSeller_name());
			
			final TextView headview_price=(TextView)headView.findViewById(R.id.dindan_headview_price);
			headview_price.setText("￥"+showSellerTotalPrice(list.get(i)));
			
			final ImageView is_close_img=(ImageView) headView.findViewById(R.id.dindan_headview_img);			
			this.addView(headView);
			
			View footView=ViewHelper.getViewFromResourse(context, R.layout.footview_dindan);
			
			for(int j=0;j<list.get(i).getBooks().size();j++){
				View bodyView=ViewHelper.getViewFromResourse(context, R.layout.dindan_item);
				ImageView img=(ImageView) bodyView.findViewById(R.id.item_img);
				TextView goodsTvName=(TextView) bodyView.findViewById(R.id.item_goods_name);
				TextView goodsTvSeller=(TextView) bodyView.findViewById(R.id.item_goods_seller);
				TextView goodsTvNum=(TextView) bodyView.findViewById(R.id.item_goods_num);
				TextView goodsTvYajin=(TextView) bodyView.findViewById(R.id.item_goods_yajin);
				TextView goodsTvType=(TextView) bodyView.findViewById(R.id.item_goods_type);
				TextView goodsTvPrice=(TextView) bodyView.findViewById(R.id.item_goods_price);//总价
				goodsTvName.setText(list.get(i).getBooks().get(j).getGoods_name());
				goodsTvSeller.setText("单价："+list.get(i).getBooks().get(j).getShop_price());
				goodsTvNum.setText("数量："+list.get(i).getBooks().get(j).getGoods_number());
				// goods_type and goods_number must parse as integers and shop_price as a double,
				// or building the view throws.
				int goodtype=Integer.parseInt(list.get(i).getBooks().get(j).getGoods_type());//1自由
				int num=Integer.parseInt(list.get(i).getBooks().get(j).getGoods_number());
				String price=list.get(i).getBooks().get(j).getShop_price();
				DecimalFormat df = new DecimalFormat("0.00");
				int is_free=list.get(i).getIs_free();
				// Example: 2 copies at 10.00 show 20.00 as free trade; otherwise the deposit is
				// 2.00 and the total 22.00.
				if(goodtype==1){
					//自由交易无押金,其他交易另加0.1押金
					goodsTvType.setText("自由交易");
					goodsTvYajin.setText("￥0.00");
					double totalprice=num*Double.parseDouble(price)*1.0;
					goodsTvPrice.setText("￥"+df.format(totalprice));
				}else{
					goodsTvType.setText("分红交易");
					double yajin=num*Double.parseDouble(price)*0.1;
					goodsTvYajin.setText("押金：￥"+df.format(yajin));
					double totalprice=num*Double.parseDouble(price)*1.1;
					goodsTvPrice.setText("￥"+df.format(totalprice));
				}
				fb.display(img,list.get(i).getBooks().get(j).getGoods_img(),null, BitmapFactory.decodeResource(context.getResources(), R.drawable.pic));
				// The tags "body"+i+"_"+j and "foot"+i let a header click find its own seller's rows
				// and footer. The footer is tagged only if the seller has at least one book.
				bodyView.setTag("body"+i+"_"+j);
				footView.setTag("foot"+i+"");
				//头尾巴体显示隐藏
				this.addView(bodyView);
				// The header's tag is the seller index i, which the click listener matches against
				// the row and footer tags.
				headView.setTag(i);
				headView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int n=0;n<DinDanView.this.getChildCount();n++){
							View mView=DinDanView.this.getChildAt(n);
							if(mView.getTag()!=null
								&&(mView.getTag().toString().startsWith("body"+v.getTag()+"_")
								||mView.getTag().toString().equals("foot"+v.getTag()))){
								// textview's tag records the state: null or isvisible means the
								// rows are showing and get hidden, while isGone means they are
								// hidden and get shown.
								if(textview.getTag()!=null){
									if(textview.getTag().equals("isGone")){
										mView.setVisibility(View.VISIBLE);
										
									}else{
										mView.setVisibility(View.GONE);
									}
								}else{
									mView.setVisibility(View.GONE);
								}
							}
						}
						// The tag then flips to the new state and the arrow follows it: arrow_up
						// after hiding, arrow_down after showing.
						if(textview.getTag()!=null){
							if(textview.getTag().equals("isGone")){
								textview.setTag("isvisible");
								is_close_img.setImageResource(R.drawable.arrow_down);
							}else{
								is_close_img.setImageResource(R.drawable.arrow_up);
								textview.setTag("isGone");
							}
						}else{
							textview.setTag("isGone");
							is_close_img.setImageResource(R.drawable.arrow_up);
						}
					}
				});
				// Each book is recorded with its id, count, name and cart id for the order
				// payload.
				list_g.add(new Goods(list.get(i).getBooks().get(j).getGoods_id(),list.get(i).getBooks().get(j).getGoods_number(),list.get(i).getBooks().get(j).getGoods_name(),list.get(i).getBooks().get(j).getCart_id()));
			}
			
			RadioButton isAllowSelf=(RadioButton) footView.findViewById(R.id.is_allow_self);
			RadioButton shortRB=(RadioButton) footView.findViewById(R.id.footview_short);
			RadioButton longRB=(RadioButton) footView.findViewById(R.id.footview_long);
			final EditText messageEt=(EditText) footView.findViewById(R.id.message);
			final SubmitInfoEntity sie=new SubmitInfoEntity();
			// Only the first postage entry is read; sellers with no postage data keep the radio
			// buttons' layout texts.
			if(list.get(i).getPostage()!=null){
				if(!list.get(i).getPostage().get(0).getIs_allow_self().equals("1")){
					isAllowSelf.setChecked(false);
					isAllowSelf.setEnabled(false);
					// Way is cleared to empty here, so the submit check blocks this seller until
					// short or long delivery is picked.
					sie.setWay("");
				}
				shortRB.setText("短途 ￥"+list.get(i).getPostage().get(0).getShort_delivery());
				longRB.setText("长途 ￥"+list.get(i).getPostage().get(0).getLong_delivery());
			}
			RadioGroup group=(RadioGroup) footView.findViewById(R.id.radiogroup);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// pay holds the delivery fee. It is 0 for self pickup, when is_free is 1 or
					// when the seller has no postage data; otherwise it is the short or long fee.
					// The seller header and the grand total are then recomputed.
					switch (checkedId) {
					// Way codes sent to the server: "0" self pickup, "1" short, "2" long.
					case R.id.is_allow_self:
							sie.setWay("0");
							if(list.get(index).getIs_free()==1){
								list.get(index).setPay("0");
							}else{
								list.get(index).setPay("0");
							}
							break;
					case R.id.footview_short:
							sie.setWay("1");
							if(list.get(index).getIs_free()==1||list.get(index).getPostage()==null){
								list.get(index).setPay("0");
							}else{
								list.get(index).setPay(list.get(index).getPostage().get(0).getShort_delivery());
							}
							break;
					case R.id.footview_long:
							sie.setWay("2");
							if(list.get(index).getIs_free()==1||list.get(index).getPostage()==null){
								list.get(index).setPay("0");
							}else{
								list.get(index).setPay(list.get(index).getPostage().get(0).getLong_delivery());
							}
							break;
					default:
						break;
					}
					headview_price.setText("￥"+showSellerTotalPrice(list.get(index)));
					orderTvPrice.setText("￥"+showTPrice(list));
				}
			});
			
			messageEt.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				}				
				@Override
				public void afterTextChanged(Editable s) {
					// Keeps the entity in step with every edit, so the message at submit time is
					// the last text typed.
					sie.setBuyer_message(messageEt.getText().toString());
				}
			});
			// Stores the initial text so the entity has a message even if the field is never
			// edited.
			sie.setBuyer_message(messageEt.getText().toString());
			sie.setGoods(list_g);
			sie.setSeller_id(list.get(i).getSeller_id());
			// Added after all of the seller's rows, so it sits directly below them.
			this.addView(footView);
			list_sie.add(sie);
		}
		
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An address_id of "0" makes the submit fail with a prompt to add a delivery
				// address.
				if(!address_id.equals("0")){
					// Any seller with an empty way stops submission before a request is sent.
					for(int i=0;i<list_sie.size();i++){
						if(list_sie.get(i).getWay().equals("")){
							Toast.makeText(context, "请选择运送方式", Toast.LENGTH_LONG).show();
							return ;
						}
					}
				HashMap<String, String> hp=new HashMap<String, String>();
				hp.put("user_id", application.getUser_id());
				hp.put("token", application.getToken());
				// The whole list_sie, with each seller's goods, way and message, is sent as JSON
				// in one request.
				hp.put("data", gson.toJson(list_sie));
				hp.put("from", from);
				hp.put("address_id", address_id);
				HttpUtil httpUtil=new HttpUtil(context);
				httpUtil.httpPost(hp, "submit_order", true, new HttpUtil.CallBack() {					
					@Override
					public void execute(Object t) {
						// When ResultUtil reports failure, no dialog is shown.
						rmsult=new ResultUtil(t.toString());
						if(rmsult.IsSuccess){
							String json="";
							try {
								 // On success the Result field is parsed into PayEntity, which
								 // supplies the balance, total and order numbers for the dialog.
								 json=new JSONObject(t.toString()).get("Result").toString();
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							final PayEntity pe=gson.fromJson(json, PayEntity.class);
							View view = ViewHelper.getViewFromResourse(context,R.layout.dialog_pay);
							TextView availableTv=(TextView) view.findViewById(R.id.available);
							TextView totalTv=(TextView) view.findViewById(R.id.total);
							Button payBtn=(Button) view.findViewById(R.id.pay);
							Button cancelBtn=(Button) view.findViewById(R.id.cancel);
							final EditText passwordEt=(EditText) view.findViewById(R.id.password);
							availableTv.setText("账号可用余额￥："+pe.getAvailable());
							totalTv.setText("当前订单总金额￥："+pe.getTotal());
							
							final Dialog dialog = new AlertDialog.Builder(context).setTitle("支付").setView(view).show();
							// Not cancelable, so it closes only through the pay or cancel buttons.
							dialog.setCancelable(false);
							payBtn.setOnClickListener(new OnClickListener() {								
								@Override
								public void onClick(View view) {
									// The dialog stays open on an empty password, and opens again
									// when do_paying fails, so the submitted orders can still be paid.
									String password=passwordEt.getText().toString();
									if(password.equals("")){
										Toast.makeText(context, "请输入支付密码", Toast.LENGTH_LONG).show();
									}else{
										dialog.dismiss();
										HashMap<String, String> hp=new HashMap<String, String>();
										hp.put("user_id", application.getUser_id());
										hp.put("token", application.getToken());
										// Order numbers are sent in their JSON form rather than as
										// a plain string.
										hp.put("order_sn", gson.toJson(pe.getOrder_sn()));
										hp.put("password", password);
										final HttpUtil httpUtil=new HttpUtil(context);
										httpUtil.httpPost(hp, "do_paying", true, new HttpUtil.CallBack() {											
											@Override
											public void execute(Object t) {
												Toast.makeText(context, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
												// The order screen closes after any successful
												// callback, whatever message is shown, if it is still open.
												if (Order.instance != null)
													Order.instance.finish();
											}						
											@Override
											public void error() {								
												dialog.show();
											}
										},null, 0, true);
									}
								}
							});
							
							cancelBtn.setOnClickListener(new OnClickListener() {								
								@Override
								public void onClick(View v) {			
									dialog.dismiss();
									// Cancelling opens MyCart with tabtype 1 and closes the order
									// screen if it is still open.
									Intent intent=new Intent();
									intent.setClass(context, MyCart.class);
									intent.putExtra("tabtype", 1);
									context.startActivity(intent);
									if (Order.instance != null)
										Order.instance.finish();
								}
							});
						}
					}
				
					// No action is taken here when submit_order fails.
					@Override
					public void error() {}
				},null, 0, true);}
				else{
					Toast.makeText(context, "请添加收货地址", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Adds the delivery fee, pay times shop_number, to each book's cost, counting free-trade books
	 * at price and others at 1.1 times price; pay must already hold a number, since initView calls
	 * this at once. Example: pay 5, shop_number 1, one free-trade book 2 x 10 and one other 1 x 20
	 * gives 5 + 20 + 22 = 47.00.
	 */
	public String showSellerTotalPrice(booksinfo bInfo){
		int is_free=bInfo.getIs_free();
		double tPrice=Double.parseDouble(bInfo.getPay())*Integer.parseInt(bInfo.getShop_number());
		DecimalFormat df = new DecimalFormat("0.00");
		for(int i=0;i<bInfo.getBooks().size();i++){
			int goodtype=Integer.parseInt(bInfo.getBooks().get(i).getGoods_type());
			int num=Integer.parseInt(bInfo.getBooks().get(i).getGoods_number());
			String price=bInfo.getBooks().get(i).getShop_price();
			if(goodtype==1){
				tPrice+=num*Double.parseDouble(price);
			}else{
				tPrice+=num*Double.parseDouble(price)*1.1;
			}
		}
		return df.format(tPrice);
	}
	/**
	 * Sums each seller's already formatted subtotal, so each one is rounded to two decimals before
	 * adding; an empty list gives 0.00.
	 */
	public String showTPrice(List<booksinfo> list){
		double tPrice=0;
		DecimalFormat df = new DecimalFormat("0.00");
		for(int i=0;i<list.size();i++){
			tPrice=tPrice+Double.parseDouble(this.showSellerTotalPrice(list.get(i)));
		}
		return df.format(tPrice);
	}
}
