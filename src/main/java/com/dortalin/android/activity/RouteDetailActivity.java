/*
 * Shows one shared-ride route that arrives as a serialized RouteInfo. It fills in the poster's
 * name, phone, schedule, cities, addresses and note, then plots a route between the start and end
 * addresses on a Baidu map. The route search starts as a walking search. An ambiguous-address
 * reply retries with coordinates from the suggested POI lists, and any other failure falls back to
 * a driving search that is drawn the same way. The join button sends a logged-in user to order
 * creation and everyone else to login. Sharing writes a capture into the data cache, and a delayed
 * handler message then passes that file to the send routine.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.dortalin.android.R;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.bean.UserVo;
import com.dortalin.android.dialog.MapDialog;
import com.dortalin.android.util.DateUtil;
import com.dortalin.android.util.PrintScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RouteDetailActivity extends BaseMapActivity {

	/**
	 * The route on display. It is read from the saved state or the launch extras under
	 * "routeInfo", and every init step dereferences it.
	 */
	private RouteInfo info;

	/**
	 * Shows the captured map bitmap so the screen shot includes it. Handler message 1 hides it
	 * again.
	 */
	ImageView map_bitmap;
	private RelativeLayout showMaps;
	private MapView mMapView;
	/**
	 * 拼车
	 */
	private Button button_pinche;
	/**
	 * Scroll container around the map. The map's touch listener switches its touch interception on
	 * and off.
	 */
	private ScrollView scrollView;

	/**
	 * 用户信息
	 */
	TextView route_txt_username, route_txt_phonee, route_txt_time,
			route_txt_starcityt, route_txt_endcity, route_txt_mark;
	ImageView route_img_user;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_detail);
		// After recreation the saved state is used instead of the intent. One of the two must
		// carry a RouteInfo under "routeInfo".
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		info = (RouteInfo) bundle.getSerializable("routeInfo");
		// Views are bound first because initData writes into them and starts the map search.
		initView();
		initListener();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the route so onCreate can rebuild from it without the intent.
		outState.putSerializable("routeInfo", info);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		TextView txtRegis = (TextView) findViewById(R.id.login_lbl_regis);
		txtRegis.setVisibility(View.GONE);

		TextView login_lbl_name = (TextView) findViewById(R.id.login_lbl_name);
		login_lbl_name.setText("路线详情");

		ImageView imgShare = (ImageView) findViewById(R.id.share);
		imgShare.setVisibility(View.GONE);

		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(View.VISIBLE);

		scrollView = (ScrollView) findViewById(R.id.layout_scroll);
		route_txt_username = (TextView) findViewById(R.id.route_txt_username);
		route_txt_phonee = (TextView) findViewById(R.id.route_txt_phonee);
		route_txt_time = (TextView) findViewById(R.id.route_txt_time);
		route_txt_starcityt = (TextView) findViewById(R.id.route_txt_starcityt);
		route_txt_endcity = (TextView) findViewById(R.id.route_txt_endcity);
		route_txt_mark = (TextView) findViewById(R.id.route_txt_mark);
		route_img_user = (ImageView) findViewById(R.id.route_img_user);
		map_bitmap = (ImageView) findViewById(R.id.map_bitmap);
		button_pinche = (Button) findViewById(R.id.button_pinche);
		showMaps = (RelativeLayout) findViewById(R.id.mapview);
		mMapView = (MapView) findViewById(R.id.map_mode);

		showMaps.setVisibility(View.VISIBLE);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RouteDetailActivity.this.finish();
			}
		});
		// If the map container is on screen, getCurrentMap asks for the bitmap asynchronously and
		// onGetCurrentMap does the screen shot. Otherwise the screen is shot directly. Message 1
		// is posted after a fixed 1000 ms, whenever the capture callback runs.
		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showProgress("正在截屏...");
				if (showMaps.isShown()) {
					mMapView.getCurrentMap();
				} else {
					PrintScreenUtil.shoot(RouteDetailActivity.this,
							appGlobal.getDataCacheDir() + "to_share.png");
				}
				mHandler.sendEmptyMessageDelayed(1,1000);
			}
		});
	}

	private void initListener() {
		button_pinche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (isLogin(appGlobal)) {
					UserInfo userInfo = appGlobal.getUserInfo();
					String userId = userInfo.getUserID();
					// Compares the logged-in user ID with the route owner's ID, so a user cannot
					// book their own route.
					if (userId.equals(info.getUserVo().getUserID())) {
						showToast("您不能与自己拼车");
						return;
					}
					intent = new Intent(RouteDetailActivity.this,
							CreateOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("routeInfo", info);
					intent.putExtras(bundle);
				} else {
					showToast("您还没有登录,请先登录!");
					intent = new Intent(RouteDetailActivity.this,
							LoginActivity.class);
					Bundle bundle = new Bundle();
					// The login screen receives this screen's name under "flag".
					bundle.putString("flag", "RouteDetailActivity");
					intent.putExtras(bundle);
				}
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	private void initData() {
		// A missing owner is replaced with an empty UserVo, so the getters below do not hit null.
		if (info.getUserVo() == null) {
			info.setUserVo(new UserVo());
		}

		String role;
		// The button offers the opposite role to the owner's: a passenger's route invites drivers,
		// and any other type invites passengers.
		if (info.getUserVo().getUserType() == Constants.identity_chengke) {
			role = "乘客";
			button_pinche.setText("我是车主,我要拼车");
		} else {
			role = "车主";
			button_pinche.setText("我是乘客,我要拼车");
		}

		String datetype = "";
		// Maps schedule codes to labels: "1" workday, "2" weekend, "3" temporary with the date
		// appended after two spaces, "4" every day. Any other code leaves the label empty.
		String dateTypeStr = info.getDateType();
		if ("1".equals(dateTypeStr)) {
			datetype = "工作日";
		} else if ("2".equals(dateTypeStr)) {
			datetype = "周末";
		} else if ("3".equals(dateTypeStr)) {
			datetype = "临时" + "  " + info.getDate();
		} else if ("4".equals(dateTypeStr)) {
			datetype = "每天";
		}

		route_txt_username.setText(info.getUserVo().getUserNickName() + "  "
				+ role);
		route_txt_phonee.setText(info.getUserVo().getPhoneNum());
		route_txt_time.setText(datetype + "   " + info.getTime());
		route_txt_starcityt.setText(info.getCity() + "     "
				+ info.getStartAdress());
		route_txt_endcity.setText(info.getEndCity() + "     "
				+ info.getEndAdress());
		String mark;
		// A null or empty note shows as blank text rather than "null".
		if (TextUtils.isEmpty(info.getMark())) {
			mark = "";
		} else {
			mark = info.getMark();
		}
		route_txt_mark.setText(mark);

		imageLoader.displayImage(info.getUserVo().getPortraitSrc(),
				route_img_user);

		initMkSearch();
	}

	private MKSearch mSearch = null;
	private MapController mMapController = null;
	MKPlanNode stNode;
	MKPlanNode enNode;
	/**
	 * Number of walking-search retries so far. It is also the index of the suggested POI used on
	 * the next retry.
	 */
	int retryCount = 0;

	private void initMkSearch() {

		// Nodes start out named by address. A retry may replace them with nodes that carry only a
		// coordinate.
		stNode = new MKPlanNode();
		stNode.name = info.getStartAdress();
		enNode = new MKPlanNode();
		enNode.name = info.getEndAdress();

		mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.enableClick(true); // 设置地图是否响应点击事件
		mMapController.setZoom(12); // 设置地图zoom级别

		mSearch = new MKSearch();
		mSearch.init(appGlobal.mBMapManager, new MKSearchListener() {
			// 在此处理更新地图
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// 4: 起终点地址有歧义
				if (error == 4) {
					return;
				}
				if (error != 0 || res == null) {
					Toast.makeText(RouteDetailActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(
						RouteDetailActivity.this, mMapView);
				// Only the first route of the first plan is drawn. Clearing the overlays first
				// keeps a single route on the map.
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				// Zooms to fit the route's latitude and longitude span, then centers on the start
				// point.
				mMapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
				if (iError != 0) {
					Toast.makeText(RouteDetailActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RouteDetailActivity.this, "成功，查看详情页面",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(RouteDetailActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
					return;
				}
				// A POI list opens a MapDialog wired to mHandler. Otherwise, cities that hold
				// matches are listed; for cities A and B the text is "在A,B,找到结果".
				if (res.getCurrentNumPois() > 0) {
					new MapDialog(RouteDetailActivity.this,
							 mHandler, res.getAllPoi());
				}
				else if (res.getCityListNum() > 0) {
					String strInfo = "在";
					for (int i = 0; i < res.getCityListNum(); i++) {
						strInfo += res.getCityListInfo(i).city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(RouteDetailActivity.this, strInfo,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			// 步行渲染路线
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				// 4: 起终点地址有歧义
				if (error == 4) {
					// 找不到路线方案
					// 把起点换成 他的经纬度
					if (retryCount <= 5) {
						// retryCount values 0 through 5 allow up to six retries. Each retry takes
						// the retryCount-th suggestion from a list only when that list is long
						// enough; otherwise the earlier node is kept. Once the count passes 5, an
						// ambiguous reply ends silently.
						ArrayList<MKPoiInfo> stPois = res.getAddrResult().mStartPoiList;
						ArrayList<MKPoiInfo> enPois = res.getAddrResult().mEndPoiList;
						if (stPois != null && stPois.size() > retryCount) {
							stNode = new MKPlanNode();
							stNode.pt = stPois.get(retryCount).pt;
						}
						if (enPois != null && enPois.size() > retryCount) {
							enNode = new MKPlanNode();
							enNode.pt = enPois.get(retryCount).pt;
						}
						retryCount++;
						mSearch.walkingSearch(info.getCity(), stNode,
								info.getEndCity(), enNode);
					}
					return;
				}
				// The driving fallback reuses the current nodes, which may already be coordinate
				// nodes from a retry.
				if (error != 0 || res == null) {
					// 步行算路失败时改用驾车算路
					mSearch.drivingSearch(info.getCity(), stNode,
							info.getEndCity(), enNode);
				} else {
					RouteOverlay routeOverlay = new RouteOverlay(
							RouteDetailActivity.this, mMapView);
					// 此处仅展示一个方案作为示例
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					mMapView.getController().zoomToSpan(
							routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result,
					int type, int error) {

			}
		});
		MKMapViewListener mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {

			}

			// Puts the map bitmap into map_bitmap and then shoots the screen into the same cache
			// file that message 1 sends.
			public void onGetCurrentMap(Bitmap b) {
				map_bitmap.setVisibility(View.VISIBLE);
				map_bitmap.setImageBitmap(b);
				PrintScreenUtil.shoot(RouteDetailActivity.this,
						appGlobal.getDataCacheDir() + "to_share.png");
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
			}
		};

		// The listener must be registered so the getCurrentMap request in the share click can
		// reach onGetCurrentMap.
		mMapView.regMapViewListener(appGlobal.mBMapManager, mMapListener);

		// Starts the chain: walking first, then the retries or the driving fallback handled in the
		// listener above.
		mSearch.walkingSearch(info.getCity(), stNode, info.getEndCity(), enNode);
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down or moving on the map, the scroll view stops intercepting
				// so the map can pan. Lifting the finger hands scrolling back. Returning false
				// leaves the event to the map itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 当手指离开地图所在的区域时，设置ScrollView可以滑动
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}
	/**
	 * Serves both the share flow and MapDialog. Messages are ignored once the activity is
	 * finishing, and every other message hides the progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (RouteDetailActivity.this.isFinishing()) {
				return;
			}
			hideProgress();
			switch (msg.what) {
			case 1:
				// Hides the captured image and sends the cached screen shot.
				map_bitmap.setVisibility(View.GONE);
				DateUtil.goToSend(RouteDetailActivity.this, appGlobal.getDataCacheDir() + "to_share.png");
				break;
			case 200:
				// Codes 200, 400, 500, 501 and 502 all toast msg.obj. Concatenating with "" turns
				// a null obj into the text "null".
				Toast.makeText(RouteDetailActivity.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
				break;
			case 400:
				Toast.makeText(RouteDetailActivity.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
				break;
			case 500:
				Toast.makeText(RouteDetailActivity.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
				break;
			case 501:
				Toast.makeText(RouteDetailActivity.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
				break;
			case 502:
				Toast.makeText(RouteDetailActivity.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	public void onPause() {
		// Forwards the pause to the map view so it follows the activity lifecycle.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {

		// The search is destroyed only when the map view exists; both are set up during onCreate.
		if (mMapView != null) {
			mMapView.destroy();
			mSearch.destory();
		}
		super.onDestroy();
	}

}
