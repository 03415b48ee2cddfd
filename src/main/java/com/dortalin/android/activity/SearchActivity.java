/*
 * Lets the user choose a start and end place, a date filter, a time-of-day filter and an identity
 * filter, then runs a route search in the background and opens the results screen. Place pickers,
 * either a map search or a content search, are started for a result under one of two request
 * codes. Their replies fill the start or end fields in onActivityResult. The search button checks
 * that both place labels are filled, builds a SearchInfo from the fields and radio groups, and
 * hands it to a runnable on a shared executor. The runnable replies through mHandler, which either
 * opens the results screen or shows the error text.
 */
package com.dortalin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.SearchInfo;
import com.dortalin.android.dialog.DateTimePickerDialog;
import com.dortalin.android.response.SearchRouteResult;
import com.dortalin.android.runnable.GetSearchRouteRun;
import com.dortalin.android.util.DateUtil;
import com.dortalin.android.util.ExecutorServiceHelper;

import java.util.Date;

public class SearchActivity extends BaseActivity {

	private static final String TAG = "SearchActivity";
	
	private ImageView city_img_start,city_img_end;
	private TextView chooseTxtTime,city_end_txtname,city_start_txtname;
	private RadioGroup rgbSearch_global,rgbSearchTime_global,rgbIdentity_global;
	private Button button_search;
	private RelativeLayout layout_startchoose,choose_layouttime,layout_endcity;
	/**
	 * These two codes are the only way onActivityResult tells a start-place reply from an
	 * end-place reply, so they must stay different.
	 */
	private int requestStartCode = 200, requestEndCode = 201;
	
	/**
	 * State for each end, set only from picker results and read by checkSearch and by the picker
	 * launchers. Everything starts as an empty string, so equals calls on it never meet null
	 * before a picker replies.
	 */
	private String StartPoints = "", EndPoints = "",startCity = "",endCity = "";
	private String searchStartKeys = "", searchEndKeys = "";
	
	/**
	 * Rebuilt on each search that passes validation, then passed to the runnable and later to the
	 * results screen.
	 */
	private SearchInfo info;
	/**
	 * Built with no Looper argument during field initialisation, so it is bound to the thread
	 * creating the activity, the main thread. That lets background replies touch views here.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity has started finishing are dropped, so no
			// toast or new screen follows a closed page.
			if (!isFinishing()) {
				// The progress indicator opened by the search button is closed before every reply
				// kind, success or failure.
				hideProgress();

				switch (msg.what) {
				case Constants.SUC:
					// On success the runnable sends a SearchRouteResult in obj; the cast would
					// fail if any other type were sent with this code.
					SearchRouteResult routeInfo = (SearchRouteResult) msg.obj;
					getIntents(routeInfo);
					break;

				case Constants.SYSLOS:
					// Each failure code shows whatever obj holds as text; concatenating with an
					// empty string turns a null obj into the text null rather than throwing.
					Toast.makeText(SearchActivity.this, msg.obj + "", Toast.LENGTH_LONG)
							.show();

					break;
				case Constants.NOCONNECT:
					Toast.makeText(SearchActivity.this, msg.obj + "", Toast.LENGTH_LONG)
							.show();

					break;
				case Constants.SERLOS:
					Toast.makeText(SearchActivity.this, msg.obj + "", Toast.LENGTH_LONG)
							.show();

					break;
				case Constants.LOS:
					Toast.makeText(SearchActivity.this, msg.obj + "", Toast.LENGTH_LONG)
							.show();

					break;
				}

			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "on create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		initViews();
		initListener();
	}

	/**
	 * The header views come from a shared title layout: the title is set, the right-hand label is
	 * hidden, and the back image closes this screen.
	 */
	private void initViews(){
		((TextView) findViewById(R.id.login_lbl_name)).setText("搜索路线");
		((TextView) findViewById(R.id.login_lbl_regis)).setVisibility(View.INVISIBLE);
		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		city_img_start = (ImageView) findViewById(R.id.city_img_start);
		city_img_end = (ImageView) findViewById(R.id.city_img_end);
		chooseTxtTime = (TextView) findViewById(R.id.choose_txttime);
		
		city_end_txtname = (TextView)findViewById(R.id.city_end_txtname);
		city_start_txtname = (TextView)findViewById(R.id.city_start_txtname);
		rgbSearch_global = (RadioGroup)findViewById(R.id.search_radio_global);
		rgbSearchTime_global = (RadioGroup)findViewById(R.id.searchtime_radio_global);
		rgbIdentity_global = (RadioGroup)findViewById(R.id.identity_radio_global);
		layout_startchoose = (RelativeLayout)findViewById(R.id.layout_startchoose);
		choose_layouttime = (RelativeLayout)findViewById(R.id.choose_layouttime);
		layout_endcity = (RelativeLayout)findViewById(R.id.layout_endcity);
		button_search = (Button)findViewById(R.id.button_search);
	}
	
	private void initListener(){
		
		button_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The runnable is given the info that checkSearch just built, so checkSearch must
				// run first and succeed.
				if(checkSearch()){
					showProgress("正在搜索...");
					ExecutorServiceHelper.getInstance().commit(new GetSearchRouteRun(mHandler, info));
				}
			}
		});
		
		rgbSearch_global.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the specific-date option fills in today's date as yyyy-MM-dd and shows
				// the date row. Any other option hides the row, but its text is kept.
				if(checkedId == R.id.search_radio_temp){
					chooseTxtTime.setText(DateUtil.getSimpleDateFormat(new Date(), "yyyy-MM-dd"));
					choose_layouttime.setVisibility(View.VISIBLE);
				}else {
					choose_layouttime.setVisibility(View.GONE);
				}
			}
		});
		
		chooseTxtTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker writes the chosen value straight into chooseTxtTime, which
				// checkSearch reads when the specific-date option is checked.
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(SearchActivity.this);
				dateTimePicKDialog.dateTimePicKDialog(chooseTxtTime,1);
			}
				
		});
		
		layout_startchoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getIntentToContent("start", requestStartCode);
			}
		});
		
		layout_endcity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getIntentToContent("end", requestEndCode);
			}
		});
		
		city_img_start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getIntentToMap("start", requestStartCode);
			}
		});
		
		city_img_end.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getIntentToMap("end", requestEndCode);
			}
		});
	}
	
	/**
	 * Returns false and shows a prompt if either place label is empty, checking the start label
	 * first. Otherwise it fills info and returns true. Validation uses the labels, not startCity
	 * or endCity.
	 */
	private boolean checkSearch(){
		boolean result = false;
		String city_start_name = city_start_txtname.getText().toString();
		if(TextUtils.isEmpty(city_start_name)){
			showToast("请您选择出发地");
		}else {
			String city_end_name = city_end_txtname.getText().toString();
			if(TextUtils.isEmpty(city_end_name)){
				showToast("请您选择目的地");
			}else {
				info = new SearchInfo();
				// Each radio group maps to an index: date 0 to 3, time 0 to 2, user 0 to 2. If the
				// checked id matches no branch, the index keeps its default of 0.
				int dateType = 0,time = 0,userType = 0;
				if(rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_all){
					dateType = 0;
				}else if(rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_day){
					dateType = 1;
				}else if(rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_week){
					dateType = 2;
				}else if(rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_temp){
					dateType = 3;
				}
				
				// A date is sent only for the specific-date option (dateType 3); every other
				// option sends an empty date.
				if(dateType == 3){
					info.setDate(chooseTxtTime.getText().toString());
				}else {
					info.setDate("");
				}
				
				if(rgbSearchTime_global.getCheckedRadioButtonId() == R.id.searchtime_radio_all){
					time = 0;
				}else if(rgbSearchTime_global.getCheckedRadioButtonId() == R.id.searchtime_radio_moring){
					time = 1;
				}else if(rgbSearchTime_global.getCheckedRadioButtonId() == R.id.searchtime_radio_after){
					time = 2;
				}
				
				if(rgbIdentity_global.getCheckedRadioButtonId() == R.id.identity_radio_all){
					userType = 0;
				}else if(rgbIdentity_global.getCheckedRadioButtonId() == R.id.identity_radio_custom){
					userType = 1;
				}else if(rgbIdentity_global.getCheckedRadioButtonId() == R.id.identity_radio_chezhu){
					userType = 2;
				}
				
				// Flag 1 means both ends share a city and 2 means they differ. For example,
				// startCity A and endCity B give 2, and two empty cities give 1.
				if(startCity.equals(endCity)){
					info.setLineLongDisFlag(1);
				}else {
					info.setLineLongDisFlag(2);
				}
				
				info.setCity(startCity);
				info.setEndCity(endCity);
				info.setStartPoint(StartPoints);
				info.setEndPoint(EndPoints);
				info.setDateType(dateType);
				info.setUserType(userType);
				// Every new search asks for the first page of results.
				info.setPageNum(1);
				info.setTime(time);
				result = true;
			}
		}
		return result;
	}
	
	private void getIntents(SearchRouteResult routeInfo){
		// A result with null data counts as no records and stays on this screen.
		if(routeInfo.getData() == null){
			showToast("没有记录");
		}else {
			Intent intent = new Intent(this,SearchRouteActivity.class);
			Bundle bundle = new Bundle();
			// The results screen gets the query together with its first result, both as
			// Serializable extras.
			bundle.putSerializable("searchInfo", info);
			bundle.putSerializable("routeInfo", routeInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		}
	}
	
	/**
	 * The requestCode parameter is passed straight through as the request code for either end.
	 * "start" selects the start fields; any other flag selects the end fields.
	 */
	private void getIntentToMap(String flag,int requestCode){
		Intent intent = new Intent(this,MapSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", flag);
		String city,address;
		if("start".equals(flag)){
			city = startCity;
			address = searchStartKeys;
		}else {
			city = endCity;
			address = searchEndKeys;
		}
		bundle.putString("city", city);
		bundle.putString("address", address);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, requestCode);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
	
	/**
	 * Same extras and result handling as the map picker, but the target is the content search
	 * screen. Each picker is seeded with the current city and keyword for its end.
	 */
	private void getIntentToContent(String flag,int requestCode){
		Intent intent = new Intent(this,ContentSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", flag);
		String city,address;
		if("start".equals(flag)){
			city = startCity;
			address = searchStartKeys;
		}else {
			city = endCity;
			address = searchEndKeys;
		}
		bundle.putString("city", city);
		bundle.putString("address", address);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, requestCode);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply with no Intent changes nothing, including the stored state of either end.
		if(data != null){
			String cityName = "",StartPoint = "",searchKey = "";
			Bundle bundle = data.getExtras();
			if(requestCode == requestStartCode){
				// The stored values for this end are cleared as soon as a reply with data arrives.
				// They are filled again only when the result is RESULT_OK, so any other result
				// code leaves this end empty.
				StartPoints = "";
				startCity = "";
				searchStartKeys = "";
				cityName = bundle.getString("cityName");
				StartPoint = bundle.getString("StartPoint");
				searchKey = bundle.getString("searchKey");
				if(resultCode == Activity.RESULT_OK){
					// The label shows the search keyword, and that label is what checkSearch uses
					// to decide whether an end has been chosen.
					city_start_txtname.setText(searchKey);
					StartPoints = StartPoint;
					startCity = cityName;
					searchStartKeys = searchKey;
				}
			}else if(requestCode == requestEndCode){
				EndPoints = "";
				endCity = "";
				searchEndKeys = "";
				cityName = bundle.getString("cityName");
				// End replies use the key EndPoint where start replies use StartPoint, so each
				// picker has to fill in the key that matches its flag.
				String EndPoint = bundle.getString("EndPoint");
				searchKey = bundle.getString("searchKey");
				if(resultCode == Activity.RESULT_OK){
					city_end_txtname.setText(searchKey);
					EndPoints = EndPoint;
					endCity = cityName;
					searchEndKeys = searchKey;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
