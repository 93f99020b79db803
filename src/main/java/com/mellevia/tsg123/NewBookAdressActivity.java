/*
 * Lets the user pick an address through a chain of six spinners, then submits it to the server as
 * a new address or as an edit of an existing one. The identity spinner's choice sets a status that
 * is sent with every area lookup. Each later spinner's listener stores the chosen id and name,
 * then asks initSpinner to load that id's children into the next spinner. area_id and area_name
 * track the deepest level chosen, and addAddressClick posts them. When the intent carries an area
 * id, getIntentValue splits it into per-level prefixes, and each load callback reselects the
 * matching entry, which drives the cascade down to the saved level.
 */
package com.mellevia.tsg123;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevia.tsg123.adapter.SpinnerAdapter;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.model.AddressModel;
import com.mellevia.tsg123.util.BaseActivity;
import com.mellevia.tsg123.util.HttpUtil;
import com.mellevia.tsg123.util.HttpUtil.CallBack;
import com.mellevia.tsg123.util.ResultUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewBookAdressActivity extends BaseActivity {
	TsgApplication application;
	HttpUtil httpUtil;
	ResultUtil rmsult;
	/**
	 * The *_id and *_name fields hold the id and display name picked at each level, while area_id
	 * and area_name hold what addAddressClick sends.
	 */
	String area_id, area_name, province_id,  city_id, zone_id, school_id, schoolzone_id;
	String province_name,  city_name, zone_name, school_name, schoolzone_name;
	InputMethodManager manager;
	TextView titlenameTv;
	String[] addresses;

	private Spinner spinnerIdentities, spinnerProvince, spinnerCity,
			spinnerZone, spinnerSchool, spinnerSchoolZone;
	private Button addBtn;

	/**
	 * list is overwritten by each initSpinner response. The list_* fields hold the entries
	 * currently shown in each spinner, so a listener can map a selected position back to its
	 * model.
	 */
	List<AddressModel> list = new ArrayList<AddressModel>();
	List<AddressModel> list_province = new ArrayList<AddressModel>();
	List<AddressModel> list_city = new ArrayList<AddressModel>();
	List<AddressModel> list_zone = new ArrayList<AddressModel>();
	List<AddressModel> list_school = new ArrayList<AddressModel>();
	List<AddressModel> list_school_zone = new ArrayList<AddressModel>();
	Gson gson = new Gson();
	/**
	 * Identity id chosen in the first spinner, "1" until a selection arrives, and passed as the
	 * status of every get_area request.
	 */
	String status = "1";
	/**
	 * Pads an integer to two digits, so 1 formats as "01".
	 */
	DecimalFormat df = new DecimalFormat("00");
	/**
	 * Saved area id from the intent. It becomes null in getIntentValue when the extra is absent or
	 * empty, which turns off preselection.
	 */
	String temparea_id = "-1";
	/**
	 * "-1" marks a new address. Any other value is sent as address_id and switches the title and
	 * button texts.
	 */
	String address_id = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (TsgApplication) getApplication();
		initContent(R.layout.activity_new_book_adress, null, true,
				R.string.title_activity_new_book_adress);
		httpUtil = new HttpUtil(this);
		// getWidget must run first: getIntentValue writes to the title view and button it finds,
		// and initSpinnerView uses spinnerIdentities.
		getWidget();
		getIntentValue();
		// The identity adapter's first selection starts the province load, whose callback reads
		// addresses, so the intent is parsed before this.
		initSpinnerView();
		this.manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
	    // On a finger-down that reaches the activity, hide the soft keyboard of the focused view;
	    // the window-token check skips a focused view with no window.
	    if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
	        if(getCurrentFocus()!=null && 
	        		getCurrentFocus().getWindowToken()!=null){
	            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }    
	    return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		// Any click routed to this handler closes the screen without saving.
		finish();
	}
	/**
	 * Builds a new list on each call. listener_Identities indexes it by position, so its order
	 * must match the adapter set in initSpinnerView.
	 */
	public List<AddressModel> getList_Identities() {
		List<AddressModel> list = new ArrayList<AddressModel>();
		list.add(new AddressModel("1", "学生"));
		list.add(new AddressModel("2", "其他"));
		return list;
	}
	/**
	 * A one-entry list holding only the "-1" placeholder, used to empty a lower spinner.
	 */
	public List<AddressModel> getInitList() {
		List<AddressModel> list = new ArrayList<AddressModel>();
		list.add(new AddressModel("-1", "请选择"));
		return list;
	}
	public void initSpinnerView() {
		spinnerIdentities.setAdapter(new SpinnerAdapter(
				getList_Identities(), NewBookAdressActivity.this));
	}

	OnItemSelectedListener listener_Identities = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Each identity change reloads the top level with parent id "0" under the new status.
			status = getList_Identities().get(position).getArea_id();
			initSpinner(status, "0", spinnerProvince, true, new ShowNext() {
				@Override
				public void execute(List<AddressModel> list) {
					list_province = list;
					// With a saved area, reselect the province whose id equals the first two-digit
					// prefix. setSelection then fires listener_Province, which loads the cities.
					if (temparea_id!=null) {
						for(int i=0;i<list_province.size();i++){
							if(list_province.get(i).getArea_id().equals(addresses[0])){
								spinnerProvince.setSelection(i, true);
							}
						}
					}
				}
				@Override
				public void error() {
				}
			});
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	OnItemSelectedListener listener_Province = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The "-1" placeholder at position 0 resets every lower spinner to just the
			// placeholder.
			if (list_province.get(position).getArea_id().toString()
					.equals("-1")) {
				spinnerCity.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				spinnerZone.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				spinnerSchool.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
			} else {
				province_id = list_province.get(position).getArea_id();
				province_name = list_province.get(position).getArea_name();
				spinnerCity.setVisibility(View.VISIBLE);
				initSpinner(status, province_id, spinnerCity, true,
						new ShowNext() {
							@Override
							public void execute(List<AddressModel> list) {
								list_city = list;
								if (temparea_id!=null) {
									for(int i=0;i<list_city.size();i++){
										if(list_city.get(i).getArea_id().equals(addresses[1])){
											spinnerCity.setSelection(i, true);
										}
									}
								}
							}

							@Override
							public void error() {
								// A failed city lookup hides the city spinner and every spinner
								// below it.
								spinnerCity.setVisibility(View.INVISIBLE);
								spinnerZone.setVisibility(View.INVISIBLE);
								spinnerSchool.setVisibility(View.INVISIBLE);
								spinnerSchoolZone
										.setVisibility(View.INVISIBLE);
							}
						});
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	OnItemSelectedListener listener_City = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (list_city.get(position).getArea_id().toString()
					.equals("-1")) {
				spinnerZone.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				spinnerSchool.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				// Back at the city placeholder, no city or lower level is picked, so the selected
				// area is cleared.
				area_id = null;
				area_name = null;
			} else {
				city_id = list_city.get(position).getArea_id();
				city_name = list_city.get(position).getArea_name();
				// area_id and area_name always hold the deepest level chosen so far. Each lower
				// level overwrites them, and a lower placeholder takes them back to its chosen parent.
				area_id = city_id;
				area_name = province_name + city_name;
				spinnerZone.setVisibility(View.VISIBLE);
				initSpinner(status, city_id, spinnerZone, true,
						new ShowNext() {
							@Override
							public void execute(List<AddressModel> list) {
								list_zone = list;
								// From the zone level on, the prefix count is checked too, because
								// a saved id may stop higher up: a 4-digit id yields only two
								// prefixes.
								if (temparea_id!=null && addresses.length>2) {
									for(int i=0;i<list_zone.size();i++){
										if(list_zone.get(i).getArea_id().equals(addresses[2])){
											spinnerZone.setSelection(i, true);
										}
									}
								}
							}

							@Override
							public void error() {
								spinnerZone.setVisibility(View.INVISIBLE);
								spinnerSchool.setVisibility(View.INVISIBLE);
								spinnerSchoolZone
										.setVisibility(View.INVISIBLE);
							}
						});
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	OnItemSelectedListener listener_Zone = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (list_zone.get(position).getArea_id().toString()
					.equals("-1")) {
				spinnerSchool.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				// Returning to the zone placeholder rolls the area back to the city, but only
				// while a real city (position above 0) is selected.
				if (spinnerCity.getSelectedItemPosition() > 0) {
					area_id = city_id;
					area_name = province_name + city_name;
				}
			} else {
				zone_id = list_zone.get(position).getArea_id();
				zone_name = list_zone.get(position).getArea_name();
				area_id = zone_id;
				area_name = province_name + city_name + zone_name;
				spinnerSchool.setVisibility(View.VISIBLE);
				initSpinner(status, zone_id, spinnerSchool, true,
						new ShowNext() {
							@Override
							public void execute(List<AddressModel> list) {
								list_school = list;
								if (temparea_id!=null && addresses.length>3) {
									for(int i=0;i<list_school.size();i++){
										if(list_school.get(i).getArea_id().equals(addresses[3])){
											spinnerSchool.setSelection(i, true);
										}
									}
								}
							}

							@Override
							public void error() {
								spinnerSchool.setVisibility(View.INVISIBLE);
								spinnerSchoolZone
										.setVisibility(View.INVISIBLE);
							}
						});
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	OnItemSelectedListener listener_School = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (list_school.get(position).getArea_id().toString()
					.equals("-1")) {
				spinnerSchoolZone.setAdapter(new SpinnerAdapter(getInitList(),
						NewBookAdressActivity.this));
				// Same rollback one level down: the school placeholder restores the zone as the
				// area when a real zone is selected.
				if (spinnerZone.getSelectedItemPosition() > 0) {
					area_id = zone_id;
					area_name = province_name + city_name + zone_name;
				}
			} else {
				school_id = list_school.get(position).getArea_id();
				school_name = list_school.get(position).getArea_name();
				area_id = school_id;
				area_name = province_name + city_name + zone_name
						+ school_name;
				spinnerSchoolZone.setVisibility(View.VISIBLE);
				initSpinner(status, school_id, spinnerSchoolZone, true,
						new ShowNext() {
							@Override
							public void execute(List<AddressModel> list) {
								// Empties the previous school-zone list before the field is
								// pointed at the new one.
								list_school_zone.clear();
								list_school_zone = list;
								if (list_school_zone.size()>0) {
									// The school-zone id defaults to the school id plus "01", so
									// "11020304" becomes "1102030401". Its name defaults to the
									// first entry's toString.
									schoolzone_id = school_id+df.format(1);
									schoolzone_name = list_school_zone.get(0).toString();
								}
								if (temparea_id!=null && addresses.length>4) {
									for(int i=0;i<list_school_zone.size();i++){
										if(list_school_zone.get(i).getArea_id().equals(addresses[4])){
											spinnerSchoolZone.setSelection(i, true);
										}
									}
								}
							}

							@Override
							public void error() {
								spinnerSchoolZone
										.setVisibility(View.INVISIBLE);
							}
						});
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	OnItemSelectedListener listener_School_Zone = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Any exception here is printed, and area_id and area_name keep their earlier values.
			try {
				// The placeholder rolls the area back to the school only when a real school is
				// selected, then returns before touching the school-zone fields.
				if (list_school_zone.get(position).getArea_id().equals("-1")) {
					if (spinnerSchool.getSelectedItemPosition() > 0) {
						area_id = school_id;
						area_name = province_name + city_name + zone_name + school_name;
					}
					return;
				}
				schoolzone_id = list_school_zone.get(position).getArea_id();
				schoolzone_name = list_school_zone.get(position)
						.getArea_name();
				area_id = schoolzone_id;
				// Only this level puts a space before its name in area_name.
				area_name = province_name + city_name + zone_name
						+ school_name + " " + schoolzone_name;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Posts status, parent area id, user id and token to get_area. On success it parses the
	 * reply's "address" entry into AddressModel objects, puts the placeholder first, shows them in
	 * spinner and hands the same list to showNext.execute. On failure only showNext.error runs. It
	 * returns whatever the shared list field holds when the method returns, and no caller here
	 * uses that value.
	 */
	private List<AddressModel> initSpinner(String status, String area_id,
			final Spinner spinner, boolean isDismiss, final ShowNext showNext) {
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("status", status);
		hp.put("area_id", area_id);
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "get_area", isDismiss, new CallBack() {
			@Override
			public void execute(Object t) {
				rmsult = new ResultUtil(t.toString());
				list = gson.fromJson(
						rmsult.getEntityString("address"),
						new TypeToken<List<AddressModel>>() {
						}.getType());
				// Index 0 is always the placeholder, so real entries start at position 1. The
				// listeners' position checks above 0 depend on this.
				list.add(0, new AddressModel("-1", "请选择"));
				spinner.setAdapter(new SpinnerAdapter(list,
						NewBookAdressActivity.this));
				showNext.execute(list);
			}
			@Override
			public void error() {
				showNext.error();
			}
		}, null, 0, true);
		return list;
	}

	/**
	 * Every level starts with a placeholder-only list, so position 0 maps to the placeholder
	 * before any load replaces it.
	 */
	private void getWidget() {
		list_province = getInitList();
		list_city = getInitList();
		list_zone = getInitList();
		list_school = getInitList();
		list_school_zone = getInitList();
		spinnerIdentities = (Spinner) findViewById(R.id.sp_Identities);
		spinnerIdentities.setOnItemSelectedListener(listener_Identities);
		spinnerProvince = (Spinner) findViewById(R.id.sp_Province);
		spinnerProvince.setOnItemSelectedListener(listener_Province);
		spinnerCity = (Spinner) findViewById(R.id.sp_City);
		spinnerCity.setOnItemSelectedListener(listener_City);
		spinnerZone = (Spinner) findViewById(R.id.sp_1);
		spinnerZone.setOnItemSelectedListener(listener_Zone);
		spinnerSchool = (Spinner) findViewById(R.id.sp_2);
		spinnerSchool.setOnItemSelectedListener(listener_School);
		spinnerSchoolZone = (Spinner) findViewById(R.id.sp_3);
		spinnerSchoolZone.setOnItemSelectedListener(listener_School_Zone);
		titlenameTv = (TextView) findViewById(R.id.titlename);
		addBtn = (Button) findViewById(R.id.button_add_adress);
	}

	/**
	 * area_id and area_name are the deepest level picked, as kept up to date by the spinner
	 * listeners.
	 */
	public void addAddressClick(View v) {
		HashMap<String, String> hp = new HashMap<String, String>();
		// Only an edit sends address_id, and a new address omits it.
		if(!address_id.equals("-1")){
			hp.put("address_id", address_id);
		}
		hp.put("area_id", area_id);
		hp.put("area_name", area_name);
		hp.put("user_id", application.getUser_id());
		hp.put("token", application.getToken());
		httpUtil.httpPost(hp, "add_local_address", true, new CallBack() {
			@Override
			public void execute(Object t) {
				Toast.makeText(NewBookAdressActivity.this, httpUtil.getSuccessInfo(t), Toast.LENGTH_LONG).show();
				finish();
			}
			@Override
			public void error() {
			}
		}, null, 0, true);
	}

	public void getIntentValue() {
		address_id = getIntent().getStringExtra("address_id");
		temparea_id = getIntent().getStringExtra("area_id");
		// An empty area id has no levels to preselect.
		if ("".equals(temparea_id))
			temparea_id = null;
		if (temparea_id!=null) {
			// every level of the area id adds two digits; keep the prefix for each level
			int address_count = temparea_id.length() / 2;
			// For example, "11020304" gives 4 prefixes: "11", "1102", "110203" and "11020304". An
			// odd trailing digit is dropped by the integer division.
			addresses = new String[address_count];
			for (int i = 0; i < address_count; i++) {
				addresses[i] = temparea_id.substring(0, (i + 1) * 2);
			}
		}
		// Any id other than "-1" means an edit, so the title and button texts are replaced.
		if (!address_id.equals("-1")) {
			titlenameTv.setText("修改地址");
			addBtn.setText("确认修改");
		}
	}

	/**
	 * Callback for each level load: execute receives the loaded list with its leading placeholder,
	 * and error runs when the request fails.
	 */
	public interface ShowNext {
		public void execute(List<AddressModel> list);
		public void error();
	}

}
