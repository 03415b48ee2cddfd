/*
 * Lets the user pick a place on a Baidu map and returns it to the calling activity as a result.
 * Address text is geocoded by an MKSearch instance, whose listener callbacks move the map and drop
 * a marker. For a button-started search they also reverse-geocode and then finish with the
 * coordinates. A failed geocode falls back to a POI keyword search whose hits are shown in a
 * dialog. The callbacks and mHandler share the isCityLocation flag, which decides whether an
 * address result only updates the screen or closes the page.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dortalin.android.R;
import com.dortalin.android.dialog.CityListDialog;
import com.dortalin.android.dialog.MapDialog;
import com.dortalin.android.map.LocationInterface;
import com.dortalin.android.map.MyLocation;

/**
 * 地图搜索页面：定位、地址检索并返回选定的地点
 */
public class MapSearchActivity extends BaseMapActivity {

	/**
	 * Message code handled by mHandler; the message object must be an MKPoiInfo, whose point is
	 * returned as the chosen place.
	 */
	public static final int MAPPOINT = 100;//返回当前选择的经纬度

	private static final String TAG = "FragmentMap";

	/**
	 * Posted when geocoding fails, so the handler retries the typed text as a POI keyword search
	 * within the current city.
	 */
	private static final int SEARCHERRER = 404;//未找到周边地址

	/**
	 * Chooses the result key in closeForm: "start" yields StartPoint, and any other value,
	 * including null, yields EndPoint.
	 */
	private String flag;

	private String address;

	private String city;

	private Button searchBtn;

	private TextView search_choosecity;

	private MKSearch mSearch = null;

	/**
	 * When true, geocode and reverse-geocode results only move the map and fill the text; when
	 * false, a geocode leads to a reverse geocode whose result closes the page.
	 */
	boolean isCityLocation = false;

	private MapView mMapView = null;

	private MapController mMapController = null;

	MKMapViewListener mMapListener = null;

	LocationData locData = null;

	LocationOverlay myLocationOverlay = null;

	boolean isRequest = false;// 是否手动触发请求定位

	boolean isFirstLoc = true;// 是否首次定位

	//接收搜索结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages arriving after finish() are dropped, so closeForm cannot run twice and
			// views of a closing page are not touched.
			if (!isFinishing()) {
				switch (msg.what) {
					case MAPPOINT:
						MKPoiInfo res = (MKPoiInfo) msg.obj;
						// E6 integers become degrees in longitude,latitude order; e.g. longitudeE6
						// 121473700 and latitudeE6 31230400 give "121.4737,31.2304".
						String info = res.pt.getLongitudeE6() / 1E6 + "," + res.pt.getLatitudeE6() / 1E6;
						closeForm(txtCity.getText().toString(), info, res.address);
						break;
					case 101:
						// The chosen city name is geocoded as both address and city; with
						// isCityLocation set, the result only recenters the map.
						isCityLocation = true;
						txtCity.setText(msg.obj.toString());// 定位城市
						search_choosecity.setText("");
						mSearch.geocode(msg.obj.toString(), msg.obj.toString());
						break;
					case 199:
						txtCity.setText(msg.obj.toString());
						break;
					case SEARCHERRER:
						// Uses the search text as the keyword; hits arrive in onGetPoiResult.
						mSearch.poiSearchInCity(txtCity.getText().toString(), search_choosecity.getText()
								.toString());
						break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "on create");
		super.onCreate(savedInstanceState);
		// Saved state wins over intent extras, so a recreated page keeps the values it was opened
		// with; on first launch the extras must not be null.
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		flag = bundle.getString("flag");
		address = bundle.getString("address");
		city = bundle.getString("city");
		// The layout must be set before initViews, which looks up its views.
		setContentView(R.layout.fragment_map);

		initTitle("搜索");
		initViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores only the opening values, not what the user has typed since.
		outState.putString("flag", flag);
		outState.putString("city", city);
		outState.putString("address", address);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		searchBtn = (Button)findViewById(R.id.button_search);
		mMapView = (MapView)findViewById(R.id.bmapView);
		search_choosecity = (TextView)findViewById(R.id.search_choosecity);
		// initMap creates mSearch, which initMyLocation may use straight away, so this order must
		// be kept.
		initMap();
		initMyLocation();//初始化定位图标、监听
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkTextNull()) {
					// Clearing the flag makes the geocode result trigger a reverse geocode, whose
					// result closes the page with the chosen point.
					isCityLocation = false;
					mSearch.geocode(search_choosecity.getText().toString(), txtCity.getText().toString());
				}
			}
		});

		txtCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityListDialog cDialog = new CityListDialog(MapSearchActivity.this,appGlobal,mHandler);
			}
		});

	}

	/**
	 * 检测输入文本是否合法
	 */
	private boolean checkTextNull() {
		String searchKey = search_choosecity.getText().toString();
		if (TextUtils.isEmpty(searchKey)) {
			Toast.makeText(MapSearchActivity.this, "请选择城市名称", Toast.LENGTH_SHORT).show();
			return false;
		}
		String cityName = txtCity.getText().toString();
		if (TextUtils.isEmpty(cityName)) {
			Toast.makeText(MapSearchActivity.this, "正在定位中...", Toast.LENGTH_SHORT).show();
			// A location request starts only when none is cached; the method still returns false,
			// so the user must press search again once the city is filled.
			if (appGlobal.getLocation() == null) {
				new MyLocation(MapSearchActivity.this, new LocationInterface() {
					@Override
					public void getLocation(BDLocation bLocation) {
						appGlobal.setLocation(bLocation);
						positionTO(bLocation);
					}
				});
			}
			return false;
		} else if (cityName.equals("重新定位")) {
			Toast.makeText(MapSearchActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 初始化地图 并 监听地点触摸事件
	 */
	private void initMap() {
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(12);
		mMapListener = new MKMapViewListener() {
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if (mapPoiInfo != null) {
					String title = mapPoiInfo.strText;
					Toast.makeText(MapSearchActivity.this, title, Toast.LENGTH_SHORT).show();
					// A tapped map POI name becomes the search text, ready for the search button.
					search_choosecity.setText(title);
					mMapController.animateTo(mapPoiInfo.geoPt);
				}
			}

			@Override
			public void onMapLoadFinish() {
				Toast.makeText(MapSearchActivity.this, "地图加载完成", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onMapMoveFinish() {

			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		mMapView.regMapViewListener(appGlobal.mBMapManager, mMapListener);
		mMapView.regMapTouchListner(mkMapTouchListener);

		// 初始化搜索模块
		initMkSearch();
	}

	/**
	 * 初始化定位图层
	 */
	private void initMyLocation() {
		myLocationOverlay = new LocationOverlay(mMapView);

		mMapView.getOverlays().add(myLocationOverlay);
		locData = new LocationData();

		// When both address and city are passed in, they are geocoded with isCityLocation set, so
		// the page shows them without closing; otherwise the map centres on the cached or a
		// freshly requested location.
		if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(city)) {
			search_choosecity.setText(address);
			txtCity.setText(city);
			isCityLocation = true;
			mSearch.geocode(address, city);
		} else {
			if (appGlobal.getLocation() == null) {
				new MyLocation(MapSearchActivity.this, new LocationInterface() {
					@Override
					public void getLocation(BDLocation bLocation) {
						appGlobal.setLocation(bLocation);
						positionTO(bLocation);
					}
				});
			} else {
				positionTO(appGlobal.getLocation());
			}
		}
	}

	/**
	 * 初始化搜索模块并处理检索结果
	 */
	private void initMkSearch() {
		mSearch = new MKSearch();
		mSearch.init(appGlobal.mBMapManager, new MKSearchListener() {
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				if (error != 0) {
					Toast.makeText(MapSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MapSearchActivity.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// POI hits open a selection dialog; with none but matches in other cities, a toast
				// lists them, e.g. cities A and B give "在A,B,找到结果".
				if (error == 0 && res != null) {
					if (res.getCurrentNumPois() > 0) {
						MapDialog mapDialog = new MapDialog(MapSearchActivity.this, mHandler,
								res.getAllPoi());
					} else if (res.getCityListNum() > 0) {
						String strInfo = "在";
						for (int i = 0; i < res.getCityListNum(); i++) {
							strInfo += res.getCityListInfo(i).city;
							strInfo += ",";
						}
						strInfo += "找到结果";
						Toast.makeText(MapSearchActivity.this, strInfo, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(MapSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				}
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					Toast.makeText(MapSearchActivity.this, "正在检索中", Toast.LENGTH_LONG).show();
					// A failed geocode is retried as a POI search through the handler.
					mHandler.sendEmptyMessage(SEARCHERRER);
				} else {
					mMapView.getController().animateTo(res.geoPt);
					if (res.type == MKAddrInfo.MK_GEOCODE) {
						String strInfo = String.format("纬度：%f 经度：%f", res.geoPt.getLatitudeE6() / 1e6,
								res.geoPt.getLongitudeE6() / 1e6);
						Log.e("strInfo", strInfo);
						String point = res.geoPt.getLongitudeE6() / 1E6 + "," + res.geoPt.getLatitudeE6()
								/ 1E6;
						// Only a button search reverse-geocodes, so the next callback can close
						// the page with a full address.
						if (!isCityLocation) {
							mSearch.reverseGeocode(res.geoPt);
						}
					}
					if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {
						String info = res.geoPt.getLongitudeE6() / 1E6 + "," + res.geoPt.getLatitudeE6() / 1E6;
						String strInfo = res.strAddr;
						search_choosecity.setText(strInfo);
						// Map taps and passed-in addresses set isCityLocation, so their reverse
						// results only update the text.
						if (!isCityLocation) {
							closeForm(res.addressComponents.city, info,
									search_choosecity.getText().toString());
						}
					}
					ItemizedOverlay<OverlayItem> itemOverlay = new ItemizedOverlay<OverlayItem>(
							null, mMapView);
					OverlayItem item = new OverlayItem(res.geoPt, "", null);
					Drawable marker = getResources().getDrawable(R.drawable.icon_markf);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
					item.setMarker(marker);
					itemOverlay.addItem(item);
					// Clearing every overlay also removes the location overlay, leaving one marker
					// at the latest result; refresh makes the change visible.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(itemOverlay);
					mMapView.refresh();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}
		});
	}

	/**
	 * 地图手势事件接口
	 */
	MKMapTouchListener mkMapTouchListener = new MKMapTouchListener() {
		@Override
		public void onMapDoubleClick(GeoPoint geoPoint) {

		}

		@Override
		public void onMapClick(GeoPoint ptCenter) {
			// A tap fills the search text with the tapped address but does not close the page.
			isCityLocation = true;
			// 反 Geo 搜索
			mSearch.reverseGeocode(ptCenter);
		}

		@Override
		public void onMapLongClick(GeoPoint geoPoint) {

		}
	};

	@Override
	public void onPause() {
		// The map view is paused, resumed and destroyed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	private void positionTO(BDLocation bLocation) {
		if (bLocation != null) {
			double cLat = bLocation.getLatitude();
			double cLon = bLocation.getLongitude();
			// Degrees scale to E6 integers with truncation, e.g. 31.2304567 becomes 31230456.
			GeoPoint p = new GeoPoint((int) (cLat * 1e6), (int) (cLon * 1e6));
			mMapController.animateTo(p);
			// 更新定位数据
			locData.latitude = bLocation.getLatitude();
			locData.longitude = bLocation.getLongitude();
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// Posts the city to the handler, falling back to a fixed city name when the location
			// has none.
			mHandler.sendMessage(mHandler.obtainMessage(199,
					TextUtils.isEmpty(bLocation.getCity()) ? "上海市" : bLocation.getCity()));
		}
	}

	/**
	 * 关闭窗口，保存选定的地址
	 */
	private void closeForm(String cityName, String point, String searchKey) {
		// Both branches return cityName, point and searchKey; only the key for the point differs.
		if ("start".equals(flag)) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("cityName", cityName);
			bundle.putString("StartPoint", point);
			bundle.putString("searchKey", searchKey);
			data.putExtras(bundle);
			MapSearchActivity.this.setResult(RESULT_OK, data);
		} else {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("cityName", cityName);
			bundle.putString("EndPoint", point);
			bundle.putString("searchKey", searchKey);
			data.putExtras(bundle);
			MapSearchActivity.this.setResult(RESULT_OK, data);
		}
		MapSearchActivity.this.finish();
	}

	/**
	 * 	自定义图层，地图 用户定位
	 */
	public class LocationOverlay extends MyLocationOverlay {
		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Reports every tap on the location overlay as handled, without further action.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}

	}

}
