/*
 * Builds the shopping cart as a vertical list: for each seller group a header with a master
 * checkbox and then item rows, followed by one header and rows for invalid goods. Tags
 * "master"+group and "item"+group+row let header and row checkboxes find each other through
 * findViewWithTag. Checking a row adds its cart id to listint and its shown price to totalprice,
 * which priceTv displays; the settle button joins the checked ids and opens Order. Long presses
 * open dialogs to view details, change quantity or delete, and server changes end in a refresh
 * broadcast.
 */
package com.mellevia.tsg123.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.tsg123.BookDActivity;
import com.mellevia.tsg123.BookbearbyDetailActivity;
import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.cart.CartEntity;
import com.mellevia.tsg123.cart.MyCart;
import com.mellevia.tsg123.cart.Order;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.Session;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IListViews extends LinearLayout {
	/**
	 * Quantity being edited in the changeNum dialog; a field so the minus and plus handlers can
	 * change it.
	 */
	int goodsNum;
	/**
	 * Sum of the shown prices of checked rows, raised and lowered by each row's checkbox handler.
	 */
	float totalprice = 0.00F;
	/**
	 * Cart ids of checked rows in the order they were checked; removal drops the first equal id.
	 */
	List<String> listint = new ArrayList<String>();
	FinalBitmap fb;
	private TextView priceTv;
	Context context;
	private TsgApplication application;
	private Button jiesuanbutton;
	/**
	 * These three constructors only build an empty layout: fields stay unset and initView is not
	 * run.
	 */
	public IListViews(Context context) {
		super(context);
	}
	public IListViews(Context context, int num) {
		super(context);
	}
	public IListViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the price label, settle button, context, image loader and application before
	 * initView, since its listeners and row setup use them.
	 */
	public IListViews(TextView textview,Button jiesuanbutton,Context context, TsgApplication application,List<List<CartEntity>> list_hp_list_good,List<HashMap<String, String>> list_hp_good, List<List<CartEntity>> list_hp_list_bad, List<HashMap<String, String>> list_hp_bad) {
		super(context);
		priceTv = textview;
		this.jiesuanbutton = jiesuanbutton; 
		this.context = context;
		// 图片加载
		fb = FinalBitmap.create(context);
		this.application = application;
		initView(context, application,list_hp_list_good, list_hp_good, list_hp_list_bad, list_hp_bad);
	}

	/**
	 * Groups are matched by index: list_hp_good gives each group's seller name and
	 * list_hp_list_good its items, so the second needs at least as many entries as the first. Of
	 * the invalid lists only the first group is drawn.
	 */
	public void initView(final Context context ,TsgApplication application,final List<List<CartEntity>> list_hp_list_good, List<HashMap<String, String>> list_hp_good, final List<List<CartEntity>> list_hp_list_bad, List<HashMap<String, String>> list_hp_bad) {
		// Empties the list Session held, then makes Session.list_list_ce point at the good groups
		// passed in.
		Session.list_list_ce.clear();
		Session.list_list_ce = list_hp_list_good;
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The settle button reads listint when tapped, not now, so it sees the rows checked by
		// then.
		jiesuanbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins ids with commas, e.g. ["12","15"] becomes "12,15", and sends it as cart_id
				// with from "cart" and empty goods fields.
				if(listint.size()!=0){
					String tempstr ="";
					for(int i = 0;i<listint.size();i++){
						if(i==0){
							tempstr+=listint.get(i);
						}else{
							tempstr+=","+listint.get(i);
						}
					}
					Intent intent = new Intent(context,Order.class);
					intent.putExtra("cart_id",tempstr);
					intent.putExtra("from","cart");
					intent.putExtra("goods_name","");
					intent.putExtra("goods_number","");
					context.startActivity(intent);
					// Closes the cart screen through MyCart.instance after starting the order
					// screen.
					MyCart.instance.finish();
				}else{
					Toast.makeText(context,"请选择要结算的书籍", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		TextView textView;
		if (list_hp_list_good.size()>0) {
			for (int i = 0; i < list_hp_good.size(); i++) {
				// Copies i into a final local so the checkbox listeners can capture it.
				final int temp = i;
				View headView = mInflater.inflate(R.layout.headview, null);
				textView = (TextView) headView.findViewById(R.id.sellername);
				headView.setTag(i);
				CheckBox box = (CheckBox) headView.findViewById(R.id.headview_cb);
				textView.setText(list_hp_good.get(i).get("seller_name"));
				// Row handlers find this header box by this tag.
				box.setTag("master"+i);
				// Sets each row box of this group that is found to the master's state; each change
				// fires that row's own handler, which updates the total.
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						for(int i =0 ;i < list_hp_list_good.get(temp).size();i++){
							CheckBox checkbox= (CheckBox) findViewWithTag("item"+temp+i);
							if(checkbox!=null){
							checkbox.setChecked(isChecked);
							}
						}
							
						
					}
				});
				// The header is added before its rows, so a row handler fired during setup can
				// already find the "master" box.
				this.addView(headView);
				// Row count of this group, fixed for the row handlers below.
				final int childlistcount = list_hp_list_good.get(i).size();
				for (int j = 0; j < list_hp_list_good.get(i).size(); j++) {
					
					View view = mInflater.inflate(R.layout.item, null);
					view.setTag(j);
					ImageView img = (ImageView) view.findViewById(R.id.item_img);
					final TextView goodsTvName = (TextView) view.findViewById(R.id.item_goods_name);
					// The cart id rides on the name label's tag and is what the row handler adds
					// to listint.
					goodsTvName.setTag(list_hp_list_good.get(i).get(j).getCart_id());				
					TextView goodsTvSeller = (TextView) view.findViewById(R.id.item_goods_seller);
					TextView goodsTvNum = (TextView) view.findViewById(R.id.item_goods_num);
					TextView goodsTvYajin = (TextView) view.findViewById(R.id.item_goods_yajin);
					TextView goodsTvType = (TextView) view.findViewById(R.id.item_goods_type);
					final TextView goodsTvPrice = (TextView) view.findViewById(R.id.item_goods_price);
					CheckBox mBox = (CheckBox) view.findViewById(R.id.item_goods_cb);
					// Tag such as "item02" for group 0, row 2.
					mBox.setTag("item"+i+j);
					mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// Counts the group's checked rows and keeps those boxes in
							// checkboxlist.
							int checkcount =0;
							List<CheckBox> checkboxlist = new ArrayList<CheckBox>();
							for(int z=0;z<childlistcount;z++){
								// While the list is built, this row and the later ones are not in
								// the layout yet: this one is buttonView, the later ones are unchecked.
								CheckBox checkbox =buttonView.getTag().equals("item"+temp+z)?(CheckBox) buttonView:(CheckBox) findViewWithTag("item"+temp+z);
								if(checkbox!=null&&checkbox.isChecked()){
									checkcount++;
									checkboxlist.add(checkbox);
								}
							}
							
							// All rows checked sets the master; otherwise it is cleared.
							if(checkcount>=childlistcount){ 
								CheckBox checkbox =(CheckBox) findViewWithTag("master"+temp);
								checkbox.setChecked(true);
							}else{
								((CheckBox) findViewWithTag("master"+temp)).setChecked(false);
								// If the master was set, clearing it fires its listener, which
								// unchecks every row, so this loop sets the counted boxes back to
								// checked.
								for(int x =0;x<checkboxlist.size();x++){
									checkboxlist.get(x).setChecked(true);
								}
							}
									if(isChecked){
										// Strips the sign and spaces from the shown price, e.g.
										// "￥33.00" gives 33.0, and adds it and the cart id;
										// unchecking subtracts both.
										totalprice+=Float.valueOf(goodsTvPrice.getText().toString().replace('￥', ' ').replace(" ", ""));
										listint.add(goodsTvName.getTag().toString());
									}else{
										totalprice-=Float.valueOf(goodsTvPrice.getText().toString().replace('￥', ' ').replace(" ", ""));
										listint.remove(goodsTvName.getTag().toString());
									}
									DecimalFormat df = new DecimalFormat("0.00");
									// Two decimals, e.g. 45.5 shows as "￥45.50".
									priceTv.setText("￥"+df.format(totalprice));
							
						}})						
;
					goodsTvName.setText(list_hp_list_good.get(i).get(j).getGoods_name());
					goodsTvSeller.setText("单价："
							+ list_hp_list_good.get(i).get(j).getShop_price());
					goodsTvNum.setText("数量："
							+ list_hp_list_good.get(i).get(j).getGoods_number());
					// parseInt throws on a type or quantity that is not a whole number.
					final int goodtype = Integer.parseInt(list_hp_list_good.get(i)
							.get(j).getGoods_type());
					int num = Integer.parseInt(list_hp_list_good.get(i).get(j).getGoods_number());
					String price = list_hp_list_good.get(i).get(j).getShop_price()
							;
					DecimalFormat df = new DecimalFormat("0.00");
					// Type 1 has no deposit and costs quantity times price; any other type adds a
					// 10% deposit, e.g. 2 at 15 gives deposit 3.00 and total 33.00.
					if (goodtype == 1) {
						goodsTvType.setText("自由交易");
						goodsTvYajin.setText("￥0.00");
						double totalprice =num*Double.parseDouble(price)*1.0;
						goodsTvPrice.setText("￥" + df.format(totalprice));
					} else {
						goodsTvType.setText("分红交易");
						double yajin = num*Double.parseDouble(price)*0.1;
						goodsTvYajin.setText("押金：￥" + df.format(yajin));
						double totalprice = num*Double.parseDouble(price)*1.1;
						goodsTvPrice.setText("￥" + df.format(totalprice));
					}
					// Decodes R.drawable.pic for each row and passes it to the loader together
					// with the image address.
					fb.display(img,
							list_hp_list_good.get(i).get(j).getGoods_img(), null,
							BitmapFactory.decodeResource(context.getResources(),R.drawable.pic));
					//判断是否被选中
					if(list_hp_list_good.get(i).get(j).getIscheck().equals("1")){
						// The price label is filled in above, so the handler this fires reads the
						// row's own price and counts it into the total; setChecked(false) on an
						// unchecked box fires nothing.
						mBox.setChecked(true);
					}else{
						mBox.setChecked(false);
					}
					// Captures the group index for the long-press handler.
					final int tempint=i;
					view.setOnLongClickListener(new OnLongClickListener() {	
						@Override
						public boolean onLongClick(View v) {
							// The view tag is the row index set when the row was made; the group's
							// item list goes along to dialog_a.
							if(v.getTag()!=null){
								dialog_a(goodtype,(Integer)v.getTag(),list_hp_list_good.get(tempint));
							}
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
					this.addView(view);
				}
			}
		}
		// 创建失效商品	
		if (list_hp_list_bad.size()>0) {
				// Invalid goods get one header, its checkbox hidden, and rows from the first
				// invalid group only.
				View headView = mInflater.inflate(R.layout.headview,
						null);
				textView = (TextView) headView.findViewById(R.id.sellername);
				textView.setText("失效的宝贝");
				CheckBox box = (CheckBox) headView
						.findViewById(R.id.headview_cb);
				box.setVisibility(View.GONE);
				this.addView(headView);
				for (int j = 0; j < list_hp_list_bad.get(0).size(); j++) {

					View view = mInflater.inflate(R.layout.item, null);

					ImageView img = (ImageView) view.findViewById(R.id.item_img);
					TextView goodsTvName = (TextView) view.findViewById(R.id.item_goods_name);
					TextView goodsTvSeller = (TextView) view
							.findViewById(R.id.item_goods_seller);
					TextView goodsTvNum = (TextView) view.findViewById(R.id.item_goods_num);
					TextView goodsTvYajin = (TextView) view.findViewById(R.id.item_goods_yajin);
					TextView goodsTvType = (TextView) view.findViewById(R.id.item_goods_type);
					TextView goodsTvPrice = (TextView) view.findViewById(R.id.item_goods_price);
					CheckBox mBox = (CheckBox) view.findViewById(R.id.item_goods_cb);
					// The header text was set to this label just above, so each invalid row's box
					// is made invisible.
					if(textView.getText().equals("失效的宝贝")){
						mBox.setVisibility(View.INVISIBLE);
					}
					goodsTvName.setText(list_hp_list_bad.get(0).get(j).getGoods_name());
					goodsTvSeller.setText("单价："
							+ list_hp_list_bad.get(0).get(j).getShop_price());
					goodsTvNum.setText("数量："
							+ list_hp_list_bad.get(0).get(j).getGoods_number());
					int goodtype = Integer.parseInt(list_hp_list_bad.get(0).get(j).getGoods_type());
					int num = Integer.parseInt(list_hp_list_bad.get(0).get(j).getGoods_number());
					String price = list_hp_list_bad.get(0).get(j).getShop_price();
					DecimalFormat df = new DecimalFormat("0.00");
					if (goodtype == 1) {
						goodsTvType.setText("自由交易");
						goodsTvYajin.setText("￥0.00");
						double totalprice =num*Double.parseDouble(price)*1.0;
						goodsTvPrice.setText("￥" + df.format(totalprice));
					} else {
						goodsTvType.setText("分红交易");
						double yajin = num*Double.parseDouble(price)*0.1;
						goodsTvYajin.setText("押金：￥" + df.format(yajin));
						double totalprice = num*Double.parseDouble(price)*1.1;
						goodsTvPrice.setText("￥" + df.format(totalprice));
					}
					fb.display(img, list_hp_list_bad.get(0).get(j).getGoods_img(),
							null, BitmapFactory.decodeResource(context.getResources(),R.drawable.pic));
					//判断是否被选中
					if(list_hp_list_bad.get(0).get(j).getIscheck().equals("1")){
						// These boxes have no listener, so their state never touches the total or
						// listint.
						mBox.setChecked(true);
					}else{
						mBox.setChecked(false);
					}
					// Binds the long press to dialog_b for row j.
					MOnLongClickListener(j, view, goodtype,list_hp_list_bad);
					this.addView(view);
		}
	}
		
	}

	/**
	 * Binds the long press on an invalid row to dialog_b, looking the row up by index in the first
	 * invalid group.
	 */
	public void MOnLongClickListener(final int index, View v, final int goodtype,final List<List<CartEntity>> list_hp_list_bad) {
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dialog_b(goodtype,index,list_hp_list_bad.get(0));
				return false;
			}
		});

	}

	/**
	 * Offers details, quantity change and delete for a valid row; which is the chosen option's
	 * position, 0 to 2.
	 */
	public void dialog_a(final int goodtype,final int index,final List<CartEntity> list) {
		new AlertDialog.Builder(context)
		.setTitle("请选择")
		.setItems(new String[]{"查看详情","编辑购买数量","删除" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// 查看详情
					Intent intent = new Intent();
					// is_pic_trade "0" opens BookbearbyDetailActivity, any other value
					// BookDActivity, both given goods_id.
					if(list.get(index).getIs_pic_trade().equals("0"))
					{
						intent.setClass(context, BookbearbyDetailActivity.class);
					}else
					{
						intent.setClass(context, BookDActivity.class);
					}
					intent.putExtra("goods_id", list.get(index).getGoods_id());
					context.startActivity(intent);
					break;
				case 1:
					changeNum(goodtype,list.get(index));
					break;
				case 2:
					deleteCart(list.get(index));
					break;
				default:
					break;
				}
				
			}
		}).show();
		
	}

	/**
	 * Offers details and delete for an invalid row; details also pass is_bad true.
	 */
	public void dialog_b(final int goodtype,final int index,final List<CartEntity> list) {
		new AlertDialog.Builder(context)
		.setTitle("请选择")
		.setItems(new String[]{"查看详情","删除" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// 查看详情
					Intent intent = new Intent();
					if(list.get(index).getIs_pic_trade().equals("0"))
					{
						intent.setClass(context, BookbearbyDetailActivity.class);
					}else
					{
						intent.setClass(context, BookDActivity.class);
					}
					intent.putExtra("is_bad", true);
					intent.putExtra("goods_id", list.get(index).getGoods_id());
					context.startActivity(intent);
					break;
				case 1:
					deleteCart(list.get(index));
					break;
				default:
					break;
				}
				
			}
		}).show();
	}
	// 修改购买数量的Dialog
	private void changeNum(final int goodtype,final CartEntity cartEntity) {
		// Inflates the quantity dialog; its local priceTv shows this item's price and hides the
		// cart total field of the same name.
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog, null);
		Button jianBtn = (Button) layout.findViewById(R.id.jian);
		Button jiaBtn = (Button) layout.findViewById(R.id.jia);
		final TextView numTv = (TextView) layout.findViewById(R.id.num);
		final TextView priceTv = (TextView) layout.findViewById(R.id.price);
		numTv.setText(cartEntity.getGoods_number());
		// Starts the edit from the cart quantity; stock caps the plus button.
		goodsNum = Integer.parseInt(cartEntity.getGoods_number());
		final int stock = Integer.parseInt(cartEntity
				.getStock());
		final DecimalFormat df = new DecimalFormat("0.00");
		// Same pricing as the rows: price times quantity, with 10% more for types other than 1.
		if (goodtype == 1) {
			double totalprice =goodsNum*Double.parseDouble(cartEntity.getShop_price())*1.0;
			priceTv.setText("￥" + df.format(totalprice));
		} else {
			double totalprice = goodsNum*Double.parseDouble(cartEntity.getShop_price())*1.1;
			priceTv.setText("￥" + df.format(totalprice));
		}

		// On OK, posts update_num_incart with the shown quantity and, on success, broadcasts the
		// cart refresh action; the error callback does nothing.
		new AlertDialog.Builder(context)
				.setTitle("修改商品数量")
				.setView(layout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								HashMap<String, String> mhp = new HashMap<String, String>();
								mhp.put("user_id", application.getUser_id());
								mhp.put("token", application.getToken());
								mhp.put("cart_id", cartEntity.getCart_id());
								mhp.put("goods_id",cartEntity.getGoods_id());
								mhp.put("goods_number",numTv.getText().toString());
								HttpUtil httpUtil = new HttpUtil(context);
								httpUtil.httpPost(mhp, "update_num_incart", true,
										new HttpUtil.CallBack() {

											@Override
											public void execute(Object t) {
												Intent intent = new Intent("com.mellevia.tsg123.cart.refresh");
												context.sendBroadcast(intent);
											}

											@Override
											public void error() {

											}
										}, null, 0, true);
							}
						}).setNegativeButton("取消",null).show();
		// The buttons live in the layout view, so listeners set after show() still take effect.
		jianBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Minus stops at 1, e.g. quantity 1 stays 1.
				if (goodsNum > 1) {
					goodsNum--;
					numTv.setText(String.valueOf(goodsNum));
					if (goodtype == 1) {
						double totalprice =goodsNum*Double.parseDouble(cartEntity.getShop_price())*1.0;
						priceTv.setText("￥" + df.format(totalprice));
					} else {
						double totalprice = goodsNum*Double.parseDouble(cartEntity.getShop_price())*1.1;
						priceTv.setText("￥" + df.format(totalprice));
					}
				}
			}
		});
		jiaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus stops at stock: with stock 3 and quantity 3 it shows the limit toast
				// instead.
				if (goodsNum < stock) {
					goodsNum++;
					numTv.setText(String.valueOf(goodsNum));
					if (goodtype == 1) {
						double totalprice =goodsNum*Double.parseDouble(cartEntity.getShop_price())*1.0;
						priceTv.setText("￥" + df.format(totalprice));
					} else {
						double totalprice = goodsNum*Double.parseDouble(cartEntity.getShop_price())*1.1;
						priceTv.setText("￥" + df.format(totalprice));
					}

				} else {
					Toast.makeText(context, "已达上限", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 删除购物车
	private void deleteCart(CartEntity cartEntity) {
		// Posts del_from_cart with user id, token and cart id; on success it broadcasts the same
		// refresh action as the quantity change.
		HashMap<String, String> mhp = new HashMap<String, String>();
		mhp.put("user_id", application.getUser_id());
		mhp.put("token", application.getToken());
		mhp.put("cart_id", cartEntity.getCart_id());
		HttpUtil httpUtil = new HttpUtil(context);
		httpUtil.httpPost(mhp, "del_from_cart", true, new HttpUtil.CallBack() {
			@Override
			public void execute(Object t) {
				Intent intent = new Intent("com.mellevia.tsg123.cart.refresh");
				context.sendBroadcast(intent);
			}

			@Override
			public void error() {

			}
		}, null, 0, true);
	}

}
