/*
 * Shows the profile of a nearby user handed over as a NearUserInfo under "nearInfo": nickname,
 * phone number, portrait and a list of that user's routes. All data comes from the Intent extras
 * or the restored state; initData fills the header views, and adapterItemData binds the routes
 * list. Tapping a route opens RouteDetailActivity with that RouteInfo. mHandler only shows the
 * message text as a toast for the codes it handles.
 */
package com.dortalin.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortalin.android.R;
import com.dortalin.android.adapter.ExtListObjAdapter;
import com.dortalin.android.bean.NearUserInfo;
import com.dortalin.android.bean.RouteInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用户信息查询接口
 * */
public class NearUserInfoActivity extends BaseActivity{

	/**
	 * The single source of everything on this screen; no query refreshes it here.
	 */
	private NearUserInfo info;
	private ListView listView;
	private List<RouteInfo> mData;
	private AppGlobal mAppGlobal;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToRefreshListView mPullRefreshListView;
	UserRoutesAdapter mAdapter;
	private boolean isLoading =false;
	
    TextView near_txt_username,user_txt_phone, nearuser_route;
    ImageView near_img_user;
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_detail);
		Bundle bundle=null;
		// Restored state takes priority over the Intent extras.
		if (savedInstanceState== null) {
			bundle =getIntent().getExtras();
		}else {
			bundle=savedInstanceState;
		}
		info = (NearUserInfo) bundle.getSerializable("nearInfo");
		mAppGlobal = (AppGlobal) getApplication();
		initView();
		initListener();
		initData();
		// Both of these read info, so it must already be set from the bundle.
		adapterItemData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate reads back only the "nearInfo" entry.
		outState.putSerializable("nearInfo", info);
		outState.putSerializable("routeInfo", info);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		TextView txtRegis = (TextView) this.findViewById(R.id.login_lbl_regis);
		txtRegis.setVisibility(TextView.INVISIBLE);
		TextView txtName = (TextView) this.findViewById(R.id.login_lbl_name);
		txtName.setText("用户资料");
		ImageView imgBack = (ImageView) this.findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(TextView.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is disabled, so the widget only holds the ListView.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(itemClickListener);
		near_txt_username =(TextView)findViewById(R.id.near_txt_username);
		user_txt_phone =(TextView)findViewById(R.id.user_txt_phone);
		nearuser_route =(TextView)findViewById(R.id.nearuser_route);
		near_img_user =(ImageView)findViewById(R.id.near_img_user);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initListener(){
		
	}

	private void initData(){
		if (info.getUserType() == 1 || info.getUserType() == 2 ) {
		}
		near_txt_username.setText(info.getUserNickName());
		user_txt_phone.setText(info.getPhoneNum());
		// The heading becomes the nickname followed by the route suffix, or an empty string when
		// the nickname is empty.
		nearuser_route.setText(TextUtils.isEmpty(info.getUserNickName())?"":info.getUserNickName()+"的路线");
		imageLoader.displayImage(info.getPortraitSrc(), near_img_user);//设置用户图像
	}
	
	private void adapterItemData() {
		// Rows come from getAppRouteVos, but binding also requires getRouteVo to be non-null and
		// at least one route to be present.
		if(info != null && info.getRouteVo() != null && info.getAppRouteVos() != null ){
			mData = info.getAppRouteVos() ;
			if (mData.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				// Only time, start and end are bound here; there is no user column for these rows.
				mAdapter = new UserRoutesAdapter(this, mData, R.layout.myroute_item, 
						new String[] { "time", "startAdress", "endAdress"},
						new int[] {R.id.route_txt_time, R.id.route_txt_starcityt, R.id.route_txt_endcity});
				listView.setAdapter(mAdapter);
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RouteInfo routeInfo = (RouteInfo) parent.getAdapter().getItem(position);
			Intent intent = new Intent(NearUserInfoActivity.this, RouteDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("routeInfo", routeInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	private class UserRoutesAdapter extends ExtListObjAdapter {
		
		public UserRoutesAdapter(Context context, List<?> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			RouteInfo item = (RouteInfo) getItem(position);
			@SuppressWarnings("unused")
			View[] holder = (View[]) row.getTag();
			return row;
		}

		@Override
		public Object getPropertyValue(Object dataSet, String propertyName) {
			RouteInfo item = (RouteInfo) dataSet;
			// Start and end join the city and the address with two spaces, a null UserVo gives an
			// empty userType, and any other key yields an empty string.
			return "time".equals(propertyName) ? item.getTime()
					: "startAdress".equals(propertyName) ?
							item.getCity()+"  "+item.getStartAdress()
							: "endAdress".equals(propertyName) ?
									item.getEndCity()+"  "+item.getEndAdress()
									: "userType".equals(propertyName) ?
											(item.getUserVo() == null)? "" : item.getUserVo().getUserType()
											: "";
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive while finishing are ignored; otherwise the progress dialog is
			// hidden and each handled code shows msg.obj as a long toast.
			if (isFinishing())
				return;
			hideProgress();
			switch (msg.what) {
			case Constants.SUC:
				Toast.makeText(NearUserInfoActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.NOCONNECT:
				Toast.makeText(NearUserInfoActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.SYSLOS:
				Toast.makeText(NearUserInfoActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.SERLOS:
				Toast.makeText(NearUserInfoActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.LOS:
				Toast.makeText(NearUserInfoActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
}
