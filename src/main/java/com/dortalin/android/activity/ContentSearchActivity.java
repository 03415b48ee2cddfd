/*
 * Lets the user pick a place by keyword within a city and hands it back to the calling activity as
 * a city name, a "longitude,latitude" string and the keyword, under StartPoint or EndPoint
 * depending on the flag extra. Typing asks MKSearch for suggestions. The search button geocodes
 * the keyword, then reverse-geocodes the resulting point to learn its city, and closes with that.
 * When geocoding fails, a POI search in the city runs instead, and its results go to a MapDialog.
 * The dialog posts the chosen POI back through mHandler. mHandler also takes the city text from
 * location fixes and the city dialog. Each chosen place is saved to a JSON history list, which is
 * shown newest first and can be tapped to return a saved place without searching again.
 */
package com.dortalin.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.dortalin.android.R;
import com.dortalin.android.adapter.ExtListObjAdapter;
import com.dortalin.android.bean.HistoryData;
import com.dortalin.android.dialog.CityListDialog;
import com.dortalin.android.dialog.MapDialog;
import com.dortalin.android.map.LocationInterface;
import com.dortalin.android.map.MyLocation;
import com.dortalin.android.util.SettingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContentSearchActivity extends BaseActivity
{

    private static final String	TAG					= "ContentSearchActivity";
    private String				city;
    private String				address;

    /**
     * Only the exact value "start" makes closeForm return the point under "StartPoint"; any other
     * value, null included, returns it under "EndPoint".
     */
    private String				flag;

    /**
     * Message code posted when geocoding fails; the handler answers it with a POI search in the
     * current city.
     */
    private static final int	SEARCHERRER			= 404;
    private ListView			history_list;
    private Button				clearBtn;
    private Button				searchBtn;
    /**
     * Application object shared across screens; it holds the BMapManager that MKSearch is
     * initialised with and the last location fix.
     */
    AppGlobal					appGlobal;
    List<HistoryData>			mData;
    /**
     * Message code for a chosen POI; handleMessage expects msg.obj to be an MKPoiInfo.
     */
    public static final int		MAPPOINT			= 100;
    private MKSearch			mSearch				= null;	// 搜索模块

    /**
     * Its text serves as the search keyword and, once a place is chosen, as the history entry's
     * name.
     */
    private AutoCompleteTextView keyWorldsView		= null;

    /**
     * Filled with latitude and longitude by positionTO on each non-null location fix.
     */
    LocationData locData = null; // 自己坐标

    /**
     * Set true by each non-empty keystroke and cleared just before the fallback POI search;
     * onGetPoiResult opens the map dialog only while it is false.
     */
    private boolean		isTxtSearch = false;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity. Callbacks from location, search and dialogs post here, so UI changes happen in one
     * place.
     */
    private Handler		mHandler	= new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											// Search and location callbacks can arrive after the
											// activity has started finishing; skipping them avoids
											// touching views or calling closeForm a second time.
											if (!isFinishing())
											{
												switch (msg.what)
												{
													// Code 199 comes from positionTO with the fix's city
													// name, or the fixed default name, in obj.
													case 199:// 定位获取当前的城市成功
														txtCity.setText(msg.obj.toString());
														break;
													case SEARCHERRER:// 没有找到地址，去检索
														isTxtSearch = false;
														// Results arrive in onGetPoiResult. Because
														// isTxtSearch was just cleared, they open the map
														// dialog.
														mSearch.poiSearchInCity(txtCity.getText().toString(), keyWorldsView.getText().toString());
														break;
													case MAPPOINT:
														MKPoiInfo poInfo = (MKPoiInfo) msg.obj;
														// Coordinates are stored as integer millionths of a
														// degree, and the string puts longitude first. For
														// example, longitudeE6 121473700 and latitudeE6
														// 31230400 give "121.4737,31.2304".
														String info = poInfo.pt.getLongitudeE6() / 1e6 + "," + poInfo.pt.getLatitudeE6() / 1e6;
														closeForm(txtCity.getText().toString(),info, poInfo.address);
														break;
													case 101:
														// Code 101 replaces the city and empties the
														// keyword, so the old keyword is not searched in the
														// new city.
														keyWorldsView.setText("");
														txtCity.setText(msg.obj.toString());
														break;
													default:
														break;
												}
											}
										}
									};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "on create");
        super.onCreate(savedInstanceState);
        // savedInstanceState获取bundle
        Bundle bundle;
        // On recreation, the three values saved by onSaveInstanceState are used instead of the
        // launch intent's extras.
        if (savedInstanceState == null)
        {
            bundle = getIntent().getExtras();
        }
        else
        {
            bundle = savedInstanceState;
        }
        flag = bundle.getString("flag");
        address = bundle.getString("address");
        city = bundle.getString("city");
        this.appGlobal = (AppGlobal) this.getApplication();
        // The map manager is created once per application and must exist before initViews, because
        // initMkSearch passes it to MKSearch.init.
        if (appGlobal.mBMapManager == null)
        {
            appGlobal.mBMapManager = new BMapManager(getApplicationContext());
            appGlobal.mBMapManager.init(new AppGlobal.MyGeneralListener());
        }
        setContentView(R.layout.fragment_content);
        initTitle("搜索");
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // 保存当前activity的信息
        outState.putString("flag", flag);
        outState.putString("city", city);
        outState.putString("address", address);
        super.onSaveInstanceState(outState);
    }

    private void initViews()
    {
        history_list = (ListView) findViewById(R.id.listview);
        clearBtn = (Button) findViewById(R.id.button_clear);
        searchBtn = (Button) findViewById(R.id.button_search);
        // 初始化建议搜索模块，注册建议搜索事件监听

        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.search_city);
        // initMap must run first so mSearch exists before anything can search. The text watcher is
        // added only after initMyLocation prefills the keyword, so that prefill does not fire a
        // suggestion search.
        initMap();
        initMyLocation();

        getData();
        searchBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (checkTextNull())
                {
                    // The result arrives in onGetAddrResult as type 0 on success, or with a
                    // nonzero error.
                    mSearch.geocode(keyWorldsView.getText().toString(), txtCity.getText().toString());
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stores an empty string as the history. getData then reloads it, treats a null
                // list as empty, hides the clear button and detaches the adapter.
                SettingHelper.getInstance(ContentSearchActivity.this).putHistory("");
                mData.clear();
                getData();
            }
        });

        txtCity.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The dialog receives mHandler so it can post its result back to this activity.
                new CityListDialog(ContentSearchActivity.this, appGlobal, mHandler);
            }
        });
        keyWorldsView.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable arg0)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0,
                                          int arg1,
                                          int arg2,
                                          int arg3)
            {


            }

            @Override
            public void onTextChanged(CharSequence cs,
                                      int arg1,
                                      int arg2,
                                      int arg3)
            {
                // Only non-empty text triggers a suggestion search, so clearing the field sends no
                // request.
                if (cs.length() > 0)
                {
                    isTxtSearch = true;
                    mSearch.suggestionSearch(cs.toString(), txtCity.getText().toString());
                }
            }
        });
        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id)
            {
                // A history entry already holds its city and point, so the place is returned
                // without any new search. putHistory finds the name already present and adds
                // nothing.
                HistoryData object = (HistoryData) parent.getAdapter().getItem(position);
                keyWorldsView.setText(object.getName());
                closeForm(object.getCityName(),object.getPoint(),object.getName());
            }
        });
    }

    /**
     * Returns true only when the keyword is non-empty and the city text is neither empty nor the
     * relocate label. An empty city starts a location request when no fix is cached and returns
     * false, so the user must press search again once the city appears.
     */
    private boolean checkTextNull()
    {
        boolean isValid = false;
        String  address = keyWorldsView.getText().toString();
        if (TextUtils.isEmpty(address))
        {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
        }
        else
        {
            String cityName = txtCity.getText().toString();
            if (TextUtils.isEmpty(cityName))
            {
                Toast.makeText(this, "正在定位中...", Toast.LENGTH_SHORT).show();
                if (appGlobal.getLocation() == null)
                {
                    new MyLocation(this, new LocationInterface()
                    {

                        @Override
                        public void getLocation(BDLocation location)
                        {
                            ContentSearchActivity.this.appGlobal.setLocation(location);
                            positionTO(location);
                        }
                    });

                }
            }
            else
            {
                // This literal label in the city field counts as no chosen city.
                if (cityName.equals("重新定位"))
                {
                    Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    isValid = true;
                }
            }

        }
        return isValid;

    }

    /**
     * 初始化百度地图
     */
    private void initMap()
    {
        initMkSearch();

    }

    /**
     * When the caller passed both an address and a city, they are shown as given. Otherwise the
     * city comes from the cached fix, or from a new location request when none is cached.
     */
    private void initMyLocation()
    {
        // 定位初始化
        locData = new LocationData();
        if ((!TextUtils.isEmpty(address)) && (!TextUtils.isEmpty(city)))
        {
            keyWorldsView.setText(address);
            txtCity.setText(city);
        }
        else
        {
            if (appGlobal.getLocation() == null)
            {
                new MyLocation(this, new LocationInterface()
                {

                    @Override
                    public void getLocation(BDLocation location)
                    {
                        ContentSearchActivity.this.appGlobal.setLocation(location);
                        positionTO(location);
                    }
                });
            }
            else
            {
                // A cached fix is reused; positionTO posts its city through mHandler.
                positionTO(appGlobal.getLocation());
            }
        }
    }

    /**
     * 初始化搜索模块，注册搜索事件监听
     */
    private void initMkSearch()
    {
        mSearch = new MKSearch();
        // One listener receives every MKSearch callback; only the address, POI, suggestion and
        // POI-detail callbacks act.
        mSearch.init(appGlobal.mBMapManager, new MKSearchListener() {

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
                // A failed geocode shows a toast and falls back to the POI search via the
                // SEARCHERRER message.
                if (error != 0) {
                    Toast.makeText(ContentSearchActivity.this, "正在检索中", Toast.LENGTH_LONG).show();
                    mHandler.sendEmptyMessage(SEARCHERRER);
                    return;
                }
                // Type 0 is the forward geocode. Its point is only logged here, then
                // reverse-geocoded so that the type 1 result carries the city.
                if (res.type == 0) {
                    // 地理编码：通过地址检索坐标点
                    String strInfo = String.format("纬度：%f 经度：%f", res.geoPt.getLatitudeE6() / 1e6,
                            res.geoPt.getLongitudeE6() / 1e6);
                    Log.e("strInfo", strInfo);

                    String info = res.geoPt.getLongitudeE6() / 1e6 + "," + res.geoPt.getLatitudeE6() / 1e6;
                    mSearch.reverseGeocode(res.geoPt);


                }
                // Type 1 is the reverse geocode. It closes with the city from addressComponents,
                // the point as "longitude,latitude" and the typed keyword as the history name.
                if (res.type == 1) {// 反地理编码：通过坐标点检索详细地址及周边poi

                    String info = res.geoPt.getLongitudeE6() / 1e6 + "," + res.geoPt.getLatitudeE6() / 1e6;

                    closeForm(res.addressComponents.city, info, keyWorldsView.getText()
                            .toString());

                    String strAddr = res.strAddr;
                }
            }

            @Override
            public void onGetPoiResult(MKPoiResult res,
                                       int type,
                                       int error)
            {
                // With an error or a null result nothing happens, and the screen stays open.
                if (error == 0 && res != null)
                {
                    // 检索POI有返回结果
                    if (res.getCurrentNumPois() > 0)
                    {
                        if (!isTxtSearch)
                        {
                            // The dialog gets every POI and mHandler, which receives the chosen
                            // POI under code MAPPOINT.
                            MapDialog mapDialog = new MapDialog(ContentSearchActivity.this, mHandler, res.getAllPoi());
                        }
                    }
                    else if (res.getCityListNum() > 0)
                    {
                        // 搜索范围内在其他城市有找到
                        String strInfo = "在";
                        // Lists each city that has matches, each followed by a comma. For example,
                        // cities A and B give "在A,B,找到结果".
                        for (int i = 0; i < res.getCityListNum(); i++)
                        {
                            strInfo += res.getCityListInfo(i).city;
                            strInfo += ",";
                        }
                        strInfo += "找到结果";
                        showToast(strInfo);
                    }
                }
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                                                int error)
            {

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res,
                                                int error)
            {

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                                                int error)
            {

            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result,
                                             int error)
            {

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult res,
                                              int arg1)
            {
                // A missing result or suggestion list leaves the current dropdown unchanged.
                if (res == null || res.getAllSuggestions() == null)
                {
                    return;
                }

                List<String> listData = new ArrayList<String>();
                for (MKSuggestionInfo info : res.getAllSuggestions())
                {
                    if (info.key != null)
                    {
                        // Each suggestion is shown as city, district and key joined with no
                        // separator.
                        listData.add(info.city + info.district + info.key);

                    }
                }
                ArrayAdapter<String> sugAdapter = new ArrayAdapter<String>(ContentSearchActivity.this, android.R.layout.simple_dropdown_item_1line, listData);

                // Each suggestion result replaces the dropdown adapter with a new one.
                keyWorldsView.setAdapter(sugAdapter);

            }

            @Override
            public void onGetPoiDetailSearchResult(int type,
                                                   int error)
            {
                // Reports only success or failure as a toast; nothing else changes.
                if (error != 0)
                {
                    Toast.makeText(ContentSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(ContentSearchActivity.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult result,
                                            int type,
                                            int error)
            {

            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * A location overlay whose dispatchTap returns true, marking a tap on it as handled.
     */
    public class LocationOverlay extends MyLocationOverlay
    {

        public LocationOverlay(MapView mapView)
        {
            super(mapView);
        }

        @Override
        protected boolean dispatchTap()
        {
            return true;
        }
    }

    /**
     * 移动到定位点
     */
    private void positionTO(BDLocation location)
    {
        // A null fix is ignored, so the city text keeps its current value.
        if (location != null)
        {
            double  cLat   = location.getLatitude();
            double  cLon   = location.getLongitude();
            GeoPoint cenpt = new GeoPoint((int) (cLat * 1E6), (int) (cLon * 1E6));
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            // When the fix has no city, a fixed default city name is posted instead. Going through
            // mHandler means the city text is set under handleMessage's isFinishing check.
            mHandler.sendMessage(mHandler.obtainMessage(199, TextUtils.isEmpty(location.getCity()) ? "上海市" : location.getCity()));
        }
    }

    private void getData()
    {
        // Reloads the stored history on every call, so getData reflects the latest putHistory or
        // clear.
        mData = SettingHelper.getInstance(this).getHistory();
        if (mData == null)
        {
            mData = new ArrayList<HistoryData>();
        }
        if (mData.size() > 0)
        {
            clearBtn.setVisibility(View.VISIBLE);
            // 按时间倒序排列
            Comparator<HistoryData> comp = new Comparator<HistoryData>()
            {
                @Override
                public int compare(HistoryData s1,
                                   HistoryData s2)
                {
                    if (s1.getTime().longValue() > s2.getTime().longValue())
                    {
                        return -1;
                    }
                    else if (s1.getTime().longValue() < s2.getTime().longValue())
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            };
            Collections.sort(mData, comp);
            // The adapter maps the "name" property to the history_title view through
            // getPropertyValue.
            mAdapter = new HistoryAdapter(this, mData, R.layout.history_item, new String[] { "name" }, new int[] {

                    R.id.history_title });
            history_list.setAdapter(mAdapter);
        }
        else
        {
            // With no history, the clear button is hidden and any adapter attached earlier is
            // removed.
            clearBtn.setVisibility(Button.INVISIBLE);
            history_list.setVisibility(View.VISIBLE);
            if (mAdapter != null)
            {
                history_list.setAdapter(null);
            }
        }
    }

    /**
     * Non-null once getData has attached a list, which tells a later empty reload to detach it.
     */
    HistoryAdapter	mAdapter	= null;

    private class HistoryAdapter extends ExtListObjAdapter
    {

        public HistoryAdapter(Context context,
                              List<?> data,
                              int resource,
                              String[] from,
                              int[] to)
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent)
        {
            View     view = super.getView(position, convertView, parent);
            View[] tag = (View[]) view.getTag();
            return view;
        }

        /**
         * Returns the entry's name for "name" and an empty string for any other property.
         */
        @Override
        public Object getPropertyValue(Object dataSet,
                                          String propertyName)
        {
            String  result = "";
            HistoryData item = (HistoryData) dataSet;
            if ("name".equals(propertyName))
            {
                result = item.getName();
            }
            return result;
        }
    }

    /**
     * Records the place in history, sets RESULT_OK with the city, point and keyword, and finishes.
     * Only the point's key depends on flag.
     */
    private void closeForm(String cityName,String point, String searchKey)
    {

        putHistory(cityName,searchKey, point);
        if ("start".equals(this.flag))
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cityName);
            bundle.putString("StartPoint", point);
            bundle.putString("searchKey", searchKey);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        else
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cityName);
            bundle.putString("EndPoint", point);
            bundle.putString("searchKey", searchKey);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Adds an entry only when no stored entry has the same name. An existing entry is left as it
     * is, with its time, point and city unchanged, so it keeps its place in the newest-first
     * order.
     */
    private void putHistory(String cityName,String searchKey, String point)
    {

        List<HistoryData> history = SettingHelper.getInstance(this).getHistory();

        boolean isExsit = false;
        HistoryData item  = null;
        if (history != null)
        {
            for (int i = 0; i < history.size(); i++)
            {
                item = history.get(i);
                if (searchKey.equals(item.getName()))
                {
                    isExsit = true;
                    break;
                }
            }
        }

        if (!isExsit)
        {
            Gson gson = new Gson();

            item = new HistoryData();
            item.setName(searchKey);
            // The time in milliseconds since the epoch is the value getData sorts on.
            item.setTime(new Date().getTime());
            item.setPoint(point);
            item.setCityName(cityName);
            if (history == null)
            {
                history = new ArrayList<HistoryData>();
            }
            history.add(item);
            // The whole list is written back as JSON, replacing what was stored.
            SettingHelper.getInstance(this).putHistory(gson.toJson(history));
        }
    }

}
