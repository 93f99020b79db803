/*
 * Lets the user create or edit a delivery address with a form and three chained spinners
 * (province, city, zone) filled by "get_area" requests. onCreate binds the views and listeners,
 * reads an optional model from the intent, and then loads the provinces. Each selection listener
 * loads the next level, and when editing, each response callback reselects the stored area prefix,
 * so the whole chain is restored. The listeners share area_id and area_name, which addAddressClick
 * checks and posts with the form fields to "add_deliver_address". getIntentValue must run before
 * initSpinnerView so that temparea_id and addresses exist when the province response arrives.
 */
package com.mellevia.tsg123;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.SpinnerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressModel;
import com.mellevia.tsg123.model.DeliveryAddressModel;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.ResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeliveryaddressDetailActivity extends BaseActivity {
	TextView titlenameTv;
	private Spinner spinnerProvince,spinnerCity, spinnerZone;// 下拉列表框
	EditText editText_deliverypeoplename, editText_phoneNum, editText_emscode,
			editText_detailaddress;
	
	ResultUtil rmsult;
	List<AddressModel> list;
	List<AddressModel> list_province = new ArrayList<AddressModel>();
	List<AddressModel> list_city = new ArrayList<AddressModel>();
	List<AddressModel> list_zone = new ArrayList<AddressModel>();
	TsgApplication application;
	HttpUtil httpUtil;
	private Button addBtn;
	/**
	 * Stays empty when no model is passed in. It is sent as address_id unless it equals "-1".
	 */
	String address_id = "";
	/**
	 * Sent unchanged as "status" with every get_area request.
	 */
	String status = "2";
	String province_id;
	String province_name;
	String city_id;
	String city_name;
	String zone_id;
	String zone_name;
	//收货地址的area
	String area_id;
	String area_name;
	Gson gson = new Gson();
	DeliveryAddressModel Deliveryaddressmodel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(TsgApplication)getApplication();
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		httpUtil = new HttpUtil(this);
		initContent(R.layout.activity_deliveryaddress_detail, null, true,
				R.string.title_activity_deliveryaddress_detail);
		titlenameTv = (TextView) findViewById(R.id.titlename);
		addBtn = (Button) findViewById(R.id.button_add_adress);
		editText_deliverypeoplename = (EditText) findViewById(R.id.editText_deliverypeoplename);
		editText_phoneNum = (EditText) findViewById(R.id.editText_phoneNum);
		editText_emscode = (EditText) findViewById(R.id.editText_emscode);
		editText_detailaddress = (EditText) findViewById(R.id.editText_detailaddress);
		spinnerProvince = (Spinner) findViewById(R.id.sp_Province);
		spinnerProvince.setOnItemSelectedListener(listener_Province);
		spinnerCity = (Spinner) findViewById(R.id.sp_City);
		spinnerCity.setOnItemSelectedListener(listener_City);
		spinnerZone = (Spinner) findViewById(R.id.sp_1);
		spinnerZone.setOnItemSelectedListener(listener_Zone);
		list_province = getInitList();
		list_city = getInitList();
		list_zone = getInitList();
		getIntentValue();
		initSpinnerView();
	}

	/**
	 * When a DeliveryModel extra is present, the form is prefilled and the title and button switch
	 * to edit mode. Without the extra, or with an empty area id, temparea_id stays null and nothing
	 * is preselected.
	 */
	public void getIntentValue() {
		Deliveryaddressmodel=(DeliveryAddressModel)getIntent().getSerializableExtra("DeliveryModel");
		if (Deliveryaddressmodel!=null) {
			address_id=Deliveryaddressmodel.getAddress_id();
			temparea_id = Deliveryaddressmodel.getArea_id();
			if(!temparea_id.equals(""))
			{
				// Splits the area id into prefixes of two more characters each, e.g. "110105"
				// gives number 3 and {"11","1101","110105"}. An odd length drops the last
				// character: "11010" gives {"11","1101"}.
				int number=temparea_id.length()/2;
				addresses=new String[number];
				for (int i = 0; i < number; i++) {
					addresses[i] = temparea_id.substring(0, (i + 1) * 2);
				}
			}
			else
				temparea_id = null;
			// An address id of "-1" skips prefilling the receiver name but still fills the other
			// fields.
			if(!address_id.equals("-1"))
				editText_deliverypeoplename.setText(Deliveryaddressmodel.getTrue_name());
			editText_phoneNum.setText(Deliveryaddressmodel.getTel());
			editText_emscode.setText(Deliveryaddressmodel.getZipcode());
			editText_detailaddress.setText(Deliveryaddressmodel.getAddress());
			titlenameTv.setText("修改收货地址");
			addBtn.setText("确认修改");
		}
		
	}
	String[] addresses;
	public void initSpinnerView() {
		// Parent id "0" asks for the top level, the provinces.
		initSpinner(status, "0", spinnerProvince, true, new ShowNext() {
			
			@Override
			public void execute(List<AddressModel> list) {
				list_province = list;
				if(temparea_id!=null)
				{
					// Matching the first prefix and calling setSelection fires listener_Province,
					// which loads the cities and continues the preselection down the chain.
					for (int i = 0; i < list_province.size(); i++) {
						if (list_province.get(i).getArea_id()
								.equals(addresses[0])) {
							spinnerProvince.setSelection(i,true);
						}

					}
					
				}
			}
			
			@Override
			public void error() {
				
				
			}
			
		});
		
		
		
	}
	String temparea_id = null;

	AdapterView.OnItemSelectedListener listener_Province = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Index 0 of every list is the "-1" placeholder that initSpinner prepends. Picking it
			// resets the lower spinners to placeholder-only lists; the city spinner then reports its
			// placeholder, which clears area_id and area_name.
			if(list_province.get(arg2).getArea_id().toString()
					.equals("-1"))
			{
				spinnerCity
				.setAdapter(new SpinnerAdapter(getInitList(),DeliveryaddressDetailActivity.this));
				spinnerZone
				.setAdapter(new SpinnerAdapter(getInitList(),DeliveryaddressDetailActivity.this));
				return;
			}
			
			// The province name is kept because it starts every area_name that is built later.
			province_id =list_province.get(arg2).getArea_id();
			province_name = list_province.get(arg2).getArea_name();
			
			spinnerCity.setVisibility(View.VISIBLE);
			// The new city adapter starts on its placeholder, so listener_City clears the area
			// until a real city is picked.
			initSpinner(status, province_id, spinnerCity, true,
					new ShowNext() {

						@Override
						public void execute(List<AddressModel> list) {
							list_city = list;
							if(temparea_id!=null)
							{
								for (int i = 0; i < list_city.size(); i++) {
									if (list_city.get(i).getArea_id()
											.equals(addresses[1])) {
										spinnerCity.setSelection(i,true);
									}

								}
							}	
						}

						@Override
						public void error() {
							// When the city request fails, both lower levels are hidden together.
							spinnerCity.setVisibility(View.INVISIBLE);
							spinnerZone.setVisibility(View.INVISIBLE);

						}
					});

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	AdapterView.OnItemSelectedListener listener_City = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(list_city.get(arg2).getArea_id().toString()
					.equals("-1"))
			{
					// Resetting the zone list and nulling area_name makes addAddressClick refuse
					// to submit until a city is chosen.
					spinnerZone
					.setAdapter(new SpinnerAdapter(getInitList(),DeliveryaddressDetailActivity.this));
					area_id = null;
					area_name = null;
					return;
				}
			city_id = list_city.get(arg2).getArea_id();
			city_name = list_city.get(arg2).getArea_name();
			// A city alone is already a valid area. A zone only narrows it further. Names are
			// joined with no separator, e.g. "A" + "B" gives "AB".
			area_id = city_id;
			area_name = province_name+city_name;
			spinnerZone.setVisibility(View.VISIBLE);
			initSpinner(status, city_id, spinnerZone, true, new ShowNext() {

				@Override
				public void execute(List<AddressModel> list) {
					list_zone = list;
					// The length guard lets four-character area ids preselect only the province
					// and the city.
					if(temparea_id!=null && addresses.length>2)
					{
						for (int i = 0; i < list_zone.size(); i++) {
							if (list_zone.get(i).getArea_id()
									.equals(addresses[2])) {
								spinnerZone.setSelection(i,true);
							}

						}
					}
					
				}

				@Override
				public void error() {
					spinnerZone.setVisibility(View.INVISIBLE);

				}

			});

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	AdapterView.OnItemSelectedListener listener_Zone = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// The placeholder zone puts area_id and area_name back at the city level, if a city is
			// chosen.
			if(!list_zone.get(arg2).getArea_id().toString()
					.equals("-1")){
				zone_id = list_zone.get(arg2).getArea_id();
				zone_name = list_zone.get(arg2).getArea_name();
				area_id = zone_id;
				area_name = province_name+city_name+zone_name;
			}else if(spinnerCity.getSelectedItemPosition()>0){
				area_id = city_id;
				area_name = province_name+city_name;
			}
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};

	@Override
	public void onClick(View v) {
		this.finish();

	}

	/**
	 * Builds a new list on every call, so spinners never share one list instance.
	 */
	public List<AddressModel> getInitList() {
		List<AddressModel> list = new ArrayList<AddressModel>();
		list.add(new AddressModel("-1", "请选择"));
		return list;
	}
	/**
	 * The list given to execute already has the placeholder at index 0 and is already set on the
	 * spinner.
	 */
	public interface ShowNext {
		public void execute(List<AddressModel> list);
		public void error();

	}

	
	/**
	 * Posts the status, the parent area id and the user credentials. On success it parses the
	 * "address" array, prepends the placeholder, installs the adapter, then hands the list to
	 * showNext. On failure it only calls showNext.error.
	 */
	private List<AddressModel> initSpinner(String status, String area_id,
			final Spinner spinner, final boolean isDismiss, final ShowNext showNext) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("status", status);
		hp.put("area_id", area_id);
		hp.put("user_id", application.getUser_id());
		hp.put("token",application.getToken());
		httpUtil.httpPost(hp, "get_area", isDismiss,
				new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						rmsult = new ResultUtil(t.toString());
						list = gson.fromJson(
								rmsult.getEntityString("address"),
								new TypeToken<List<AddressModel>>() {
								}.getType());
						// Prepending keeps the "-1" checks and the position>0 check in the
						// listeners aligned with the data.
						list.add(0, new AddressModel("-1", "请选择"));
						spinner.setAdapter(new SpinnerAdapter(list,DeliveryaddressDetailActivity.this));
						showNext.execute(list);
					}

					@Override
					public void error() {
						showNext.error();

					}

				}, null,0,true);
		return list;
	}

	InputMethodManager manager;

	// 点击任意位置隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard only when some view holds focus.
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	/**
	 * Checks run in a fixed order: area, name, an 11-character phone, a 6-character postal code,
	 * then the address. Only the first failure is shown. The phone goes out as both mobile and
	 * tel, and the postal code as area_code.
	 */
	public void addAddressClick(View v) {
		if(area_name==null)
		{
			Toast.makeText(this, "请选择您的所在地区",Toast.LENGTH_LONG).show();
			return;
		}
			HashMap<String, String> hp = new HashMap<String, String>();
			// The map is started before validation, so address_id is only used if every later
			// check passes.
			if(!address_id.equals("-1"))
			hp.put("address_id", address_id);
			
			if (editText_deliverypeoplename.getText().toString().equals("")) {
				Toast.makeText(this, "请输入收货人姓名",Toast.LENGTH_LONG).show();
			} else if (editText_phoneNum.getText().length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码",Toast.LENGTH_LONG).show();
			} else if (editText_emscode.getText().length() != 6) {
				Toast.makeText(this, "请输入正确的邮政编码",Toast.LENGTH_LONG).show();
			} else if (editText_detailaddress.getText().toString().equals("")) {
				Toast.makeText(this, "请输入正确的地址",Toast.LENGTH_LONG).show();
			}
			else
			{
				hp.put("true_name", editText_deliverypeoplename.getText().toString());
				hp.put("mobile", editText_phoneNum.getText().toString());
				hp.put("tel", editText_phoneNum.getText().toString());
				hp.put("area_id", area_id);
				hp.put("area_name", area_name);
				hp.put("area_code", editText_emscode.getText().toString());
				hp.put("address", editText_detailaddress.getText().toString());
				hp.put("user_id", application.getUser_id());
				hp.put("token",application.getToken());
				
				// On success it shows the server's message and closes the screen. On error the
				// form stays open and unchanged.
				httpUtil.httpPost(hp, "add_deliver_address", true, new HttpUtil.CallBack() {

					@Override
					public void execute(Object t) {
						
							Toast.makeText(DeliveryaddressDetailActivity.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
						
						DeliveryaddressDetailActivity.this.finish();

					}

					@Override
					public void error() {

					}
				}, null,0,true);
				
			}
		
	}
	
}
