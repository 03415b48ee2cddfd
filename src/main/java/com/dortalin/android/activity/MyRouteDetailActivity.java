/*
 * Shows one of the user's own routes and the routes recommended for it. The route comes from the
 * launching Intent or from restored state; when only a link id is present, a MyRouteDetailRun task
 * fetches it and reports back through mHandler, which stores the result and calls initData again
 * to fill the header text views and the list. The delete button submits a RouteDeleteRun task
 * whose success message makes mHandler notify the QRY_MYROUTE listeners and close the screen. The
 * edit button passes the route to PublishRouteActivity and closes this screen. List rows show a
 * role label and a portrait through the shared ImageLoader, and each portrait URI fades in only on
 * its first display.
 */
package com.dortalin.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.response.MyRouteDetailResult;
import com.dortalin.android.runnable.MyRouteDetailRun;
import com.dortalin.android.runnable.RouteDeleteRun;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 产看我的路线详细信息
 * */

public class MyRouteDetailActivity extends BaseActivity{


	/**
	 * linkId identifies the route for both the query task and the delete task, while info stays
	 * null until it is supplied in the bundle or fetched.
	 */
	private String linkId;
	private RouteInfo info;
	private ListView listView;
	private List<RouteInfo> mData;
	private AppGlobal mAppGlobal;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TextView txtRegis;
	private PullToRefreshListView mPullRefreshListView;
	private RecommendRoutesAdapter mAdapter;
	private boolean isLoading =false;
	
    TextView myroute_txt_time,myroute_txt_starcityt,myroute_txt_endcity,myroute_txt_mark;
    TextView route_delete,route_update;
    /**
     * These keys and the two flags below are written to the saved-state bundle, and the flags
     * configure the PauseOnScrollListener so image loading pauses while the list scrolls or
     * flings.
     */
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    protected boolean pauseOnScroll = true;
    protected boolean pauseOnFling = true;	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myroute_detail);
		Bundle bundle=null;
		// Restored state takes priority over the Intent extras, and both carry the same
		// "routeInfo" and "linkId" keys that onSaveInstanceState writes.
		if (savedInstanceState== null) {
			bundle =getIntent().getExtras();
		}else {
			bundle=savedInstanceState;
		}
		info = (RouteInfo) bundle.getSerializable("routeInfo");
		linkId= bundle.getString("linkId");
		
		mAppGlobal = (AppGlobal) getApplication();
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		// These options are shared by every row's portrait in RecommendRoutesAdapter.getView.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.rank_def) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.rank_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.rank_def) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
		// initView must run first because initListener and initData use the view fields it
		// assigns.
		initView();
		initListener();
		initData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("routeInfo", info);
		outState.putString("linkId", linkId);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		// A new scroll listener is attached on every resume and replaces the previous one.
		applyScrollListener();
		super.onResume();
	}
	
	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	private void initView(){
		txtRegis = (TextView) this.findViewById(R.id.login_lbl_regis);
		// The "more" button stays invisible and its click handler is empty.
		txtRegis.setVisibility(TextView.INVISIBLE);
		txtRegis.setText("更多");
		TextView txtName = (TextView) this.findViewById(R.id.login_lbl_name);
		txtName.setText("我的路线详情");
		ImageView imgBack = (ImageView) this.findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(TextView.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is disabled, so the widget serves only as the holder of the ListView.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(itemClickListener);
		
		myroute_txt_time =(TextView)findViewById(R.id.myroute_txt_time);
		myroute_txt_starcityt =(TextView)findViewById(R.id.myroute_txt_starcityt);
		myroute_txt_endcity =(TextView)findViewById(R.id.myroute_txt_endcity);
		myroute_txt_mark =(TextView)findViewById(R.id.myroute_txt_mark);
		route_delete =(TextView)findViewById(R.id.route_delete);
		route_update =(TextView)findViewById(R.id.route_update);
		
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		txtRegis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		
	}
	
	private void initListener(){
		initViewRoute();
	}

	
	private void initData(){
		// A null info means only linkId arrived, so the route is queried in the background; the
		// SUC branch of mHandler sets info and re-enters here, and this time the else branch runs.
		if (info == null) {
			showProgress("正在查询...");
			ExecutorServiceHelper.getInstance().commit(new MyRouteDetailRun(mHandler, linkId ));
		}else{
			String date ="" ;
			String dateType = info.getDateType();
			// dateType "1" to "4" selects a label, and "3" appends info.getDate(); any other value
			// leaves date empty, so the time line then begins with the three spaces.
			if("1".equals(dateType)){
				date = "工作日";
			}else if("2".equals(dateType)){
				date = "周末";
			}else if("3".equals(dateType)){
				date = "临时："+info.getDate() ;
			}else if("4".equals(dateType)){
				date = "每天";
			}
			myroute_txt_time.setText(date+"   "+info.getTime());
			myroute_txt_starcityt.setText(info.getCity()+"     "+info.getStartAdress());
			myroute_txt_endcity.setText(info.getEndCity()+"     "+info.getEndAdress());
			myroute_txt_mark.setText(TextUtils.isEmpty(info.getMark())?"":info.getMark());
			adapterItemData();
		}
	}
	
	private void adapterItemData() {
		// The adapter is bound only when at least one recommended route exists; otherwise listView
		// keeps whatever visibility the layout gives it.
		if(info != null && info.getRecommendRoutes() != null ){
			mData = info.getRecommendRoutes();
			if (mData.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				// Keys map to view ids by position; the empty fifth key pairs with the portrait
				// ImageView, which getView fills itself.
				mAdapter = new RecommendRoutesAdapter(this, mData, R.layout.route_item, 
						new String[] { "time", "startAdress", "endAdress", "userType" , ""},
						new int[] {R.id.route_txt_time, R.id.route_txt_starcityt, R.id.route_txt_endcity, R.id.route_txt_username ,R.id.route_img_user});
				listView.setAdapter(mAdapter);
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RouteInfo info = (RouteInfo) parent.getAdapter()
					.getItem(position);
			Intent intent = new Intent(MyRouteDetailActivity.this, RouteDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("routeInfo", info);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	private class RecommendRoutesAdapter extends ExtListObjAdapter  {
		
		/**
		 * One listener instance per adapter, but the set of already shown URIs it checks is
		 * static.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public RecommendRoutesAdapter(Context context, List<?> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			RouteInfo obj = (RouteInfo) getItem(position);
			// The casts rely on the row tag being a View array in the order of the to-array, so
			// index 3 is the username TextView and index 4 the portrait.
			View[] holder = (View[]) row.getTag();
			ImageView userImg = (ImageView) holder[4];
			TextView userName = (TextView) holder[3];
			String userType = "";
			// A userType of 1 shows the passenger label and any other value the car-owner label,
			// replacing whatever the base adapter bound for "userType".
			if (obj.getUserVo().getUserType() == 1) {
				userType = "乘客";
				userName.setText(userType);
			} else {
				userType = "车主";
				userName.setText(userType);
			}
			imageLoader.displayImage(obj.getUserVo().getPortraitSrc(), userImg, options, animateFirstListener);//设置用户图像
			return row;
		}

		@Override
		public Object getPropertyValue(Object dataSet, String propertyName) {
			RouteInfo item = (RouteInfo) dataSet;
			// Keys not listed here, including the empty fifth key, yield an empty string.
			return "time".equals(propertyName) ? item.getTime()
					: "startAdress".equals(propertyName) ?
							item.getStartAdress()
							: "endAdress".equals(propertyName) ?
									item.getEndAdress()
									: "userType".equals(propertyName) ?
											item.getUserVo().getUserType()
											: "";
		}
		
	}

	private void initViewRoute(){
		route_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both buttons need a loaded route, and delete identifies it by linkId rather than
				// by info.
				if (info == null) {
					showToast("路线查询失败");
					return;
				}
				showProgress("正在处理中...");
				ExecutorServiceHelper.getInstance().commit(new RouteDeleteRun(mHandler, linkId ));
			}
		});
		
		route_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (info == null) {
					showToast("路线查询失败");
					return;
				}
				Intent intent = new Intent(MyRouteDetailActivity.this, PublishRouteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("routeInfo", info);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			    // Finishing keeps this screen off the back stack once the edit screen opens.
			    finish();
			}
		});
	}
	
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive after the activity starts finishing are dropped; otherwise the
			// progress dialog is hidden for every code, including codes no case handles.
			if (isFinishing())
				return;
			hideProgress();
			switch (msg.what) {
			// 查询成功
			case Constants.SUC:
				MyRouteDetailResult result = (MyRouteDetailResult) msg.obj;
				info = result.getData().getRouteVo();
				initData();
				break;
			// 删除路线
			case Constants.OTHERSUC:
				// After a successful delete, listeners registered under QRY_MYROUTE are told to
				// refresh before the server text is shown and the screen closes.
				mAppGlobal.getMsgManager().notifyMsgHandle(Constants.QRY_MYROUTE , Constants.QRY_MYROUTE_WHAT , 1 , "");
				Toast.makeText(MyRouteDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				finish();
				break;
			// Each failure code only toasts the message text and leaves the screen open.
			case Constants.NOCONNECT:
				Toast.makeText(MyRouteDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.SYSLOS:
				Toast.makeText(MyRouteDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.SERLOS:
				Toast.makeText(MyRouteDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.LOS:
				Toast.makeText(MyRouteDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * The static synchronized list is shared by all instances; contains scans it linearly, so
		 * a URI fades in for 500 ms on first load and later appears without animation.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the list lets the portraits fade in again the next time this screen is opened.
		if (AnimateFirstDisplayListener.displayedImages != null) {
			AnimateFirstDisplayListener.displayedImages.clear();
		}
		super.onDestroy();
	}
	
}
