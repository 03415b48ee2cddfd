/*
 * Finds the device's location, then fetches nearby users and shows them either in a
 * pull-to-refresh list or as numbered markers on a Baidu map. onCreateView calls initViews, which
 * calls getLocalData. The location callback there posts message 10 to mHandler. The handler stores
 * the fix in AppGlobal and submits NearFriendsRun for page 1, and that job's Constants.SUC reply
 * replaces mData and rebuilds the list adapter. Pulling up from the list end runs GetDataTask for
 * pagerNumber and appends its users to mData. switchMode toggles between list and map, and marker
 * taps fill a bottom panel from mData by index.
 */
package com.dortalin.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortalin.android.R;
import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.Constants;
import com.dortalin.android.activity.NearUserInfoActivity;
import com.dortalin.android.adapter.ExtListObjAdapter;
import com.dortalin.android.bean.NearUserInfo;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.bean.SearchInfo;
import com.dortalin.android.map.LocationInterface;
import com.dortalin.android.map.MyLocation;
import com.dortalin.android.request.NearFriendsRequester;
import com.dortalin.android.response.NearFriendResult;
import com.dortalin.android.runnable.NearFriendsRun;
import com.dortalin.android.util.DateUtil;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.JsonHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FragmentNearFriends extends BaseFragment implements
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Bundle keys under which onSaveInstanceState stores the two image-pause flags.
	 */
	private static final String TAG = "FragmentNearFriends";
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until the first successful reply arrives. queryData and switchMode do nothing with it
     * while it is null, and GetDataTask appends later pages to it.
     */
    private List<NearUserInfo> mData;
    private NearFriendsAdapter mAdapter;
    private DisplayImageOptions options;
    private AppGlobal mAppGlobal;
    protected static final int PAGERTOTAL = 10;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so queryData never starts a second page
     * request while one is running.
     */
    private boolean isLoading = false;
    /**
     * Both flags go to PauseOnScrollListener, which pauses image loading while the list scrolls or
     * flings.
     */
    protected boolean pauseOnScroll = true;
    protected boolean pauseOnFling = true;
    /**
     * Next page that GetDataTask requests. It starts at 2 because the location-triggered query
     * already asks for page 1. It only advances after a non-null page, so a failed page is asked
     * for again on the next pull.
     */
    protected int pagerNumber = 2;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private TextView tip; 
	//地图模式
	private MyOverlay	mOverlay	= null;
	private ArrayList<OverlayItem> mItems = null;
	private RelativeLayout mapbuttonbar = null;
	private RelativeLayout layout_bottom = null;
	private MapView mMapView =null;	
	private MapController mMapController = null;
	MKMapViewListener mMapListener = null;
	private MKSearch mSearch = null;
	private TextView nearmap_txt_dist,nearmap_txt_username,nearmap_txt_starcityt,nearmap_txt_endcity,nearmap_txt_time;
    private ImageView nearmap_img_user;
    private SearchInfo info;
    /**
     * Reads the clicked user through the parent's adapter, so the position is resolved in the same
     * numbering the ListView itself uses.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	NearUserInfo  info =(NearUserInfo) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), NearUserInfoActivity.class);
            Bundle bundle = new Bundle();
            // The user is passed as a Serializable under the key "nearInfo". NearUserInfoActivity
            // must read that same key.
            bundle.putSerializable("nearInfo", info);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    };
    
	/**
	 * Builds image options that show the default avatar while loading, for an empty URI and on
	 * failure. It also makes sure the application-wide map manager exists before the map view is
	 * inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "on create");
		
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
		}
		
        mAppGlobal =  (AppGlobal)getActivity().getApplication();
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.rank_def)
		.showImageForEmptyUri(R.drawable.rank_def)
		.showImageOnFail(R.drawable.rank_def)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
        
        mAppGlobal = (AppGlobal) getActivity().getApplication();
    	// The BMapManager lives on the application object, so it is created and initialised only
    	// once across fragments. initMap later registers the map listener with this same instance.
    	if (mAppGlobal.mBMapManager == null) {
    		mAppGlobal.mBMapManager = new BMapManager(getActivity());
    		mAppGlobal.mBMapManager.init(new AppGlobal.MyGeneralListener());        
        }
		
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	public  View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.d(TAG, "on create view");
		
		// attachToRoot is false because the fragment system attaches the returned view itself.
		View v = inflater.inflate(R.layout.nearfriend, container, false);
        if (v != null) {
        	initViews(v);
        }
        
        return v;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {		
		super.onDestroyView();
	}
	
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * mMapView and listView are set in initViews, so this depends on onCreateView having inflated
	 * a view. The scroll listener is re-created so it uses the current pause flags.
	 */
	@Override
	public void  onResume() {
		mMapView.onResume();		
		applyScrollListener();
		super.onResume();
	}
	
	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	/**
	 * Looks up the list, tip and map views, then starts the location lookup as its last step.
	 */
	private void  initViews(View v){
		tip = (TextView)v.findViewById(R.id.tip);
		tip.setText("正在加载");
		mPullRefreshListView = (PullToRefreshListView)v.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);		
		// Only pulling from the end is enabled, so onPullUpToRefresh is the refresh path and
		// onPullDownToRefresh is never reached.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(itemClickListener);
		
		//地图
		mMapView = (MapView)v.findViewById(R.id.map_mode);		
		mapbuttonbar = (RelativeLayout)v.findViewById(R.id.layout_map);
		layout_bottom = (RelativeLayout)v.findViewById(R.id.layout_bottom);
		getLocalData();
	}
	
	/**
	 * Shows a progress message and asks MyLocation for a fix. The callback only posts message 10,
	 * so the fix is handled on the thread that owns mHandler rather than inside the location
	 * callback.
	 */
	private void getLocalData() {
		showProgress("正在定位您的位置...");
		

		new MyLocation(getActivity(),new LocationInterface() {			
			@Override
			public void getLocation(BDLocation mLocation) {
				mHandler.sendMessage(mHandler.obtainMessage(10,mLocation));
			}
		});
		
	}

	/**
	 * A non-empty mData gets a fresh adapter, replacing any earlier one. An empty list hides the
	 * ListView and shows the tip text.
	 */
	private void adapterItemData() {
		if(mData.size() > 0){
			tip.setVisibility(View.GONE);
			listView.setVisibility(ListView.VISIBLE);
			// getView reads positions 5, 3 and 1 of the row's View[] tag as the avatar, name and
			// start-city views, in the order of this to array. Reordering these arrays changes
			// what getView writes.
			mAdapter = new NearFriendsAdapter(getActivity(), mData, R.layout.nearfriend_item,
					new String[]{"time", "startAdress","endAdress","userType", "distance",""},
					new int[]{R.id.near_txt_time,R.id.near_txt_starcityt,R.id.near_txt_endcity,R.id.near_txt_username, R.id.near_txt_dist, R.id.near_img_user});
			listView.setAdapter(mAdapter);
		}else{
			tip.setVisibility(View.VISIBLE);
			listView.setVisibility(ListView.INVISIBLE);
		}
	}
	
	/**
	 * Every message first hides the progress indicator. Messages that arrive after onDestroy, or
	 * while the activity is finishing, are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isExit || getActivity().isFinishing())
				return;	
			hideProgress();
			switch (msg.what) {
				// Replaces mData with page 1 of the results. A null result leaves the current list
				// untouched.
				case Constants.SUC:
					NearFriendResult info = (NearFriendResult) msg.obj;
					if(info != null){
						mData = info.getData().getNearUsers();
						adapterItemData();
					}
					break;	
					
				// The failure codes here and below only show msg.obj as a long toast.
				case Constants.SYSLOS:
					Toast.makeText(getActivity(), ""+msg.obj, Toast.LENGTH_LONG).show();
					break;					
				case Constants.SERLOS:
					Toast.makeText(getActivity(), ""+msg.obj, Toast.LENGTH_LONG).show();
					break;	
				case Constants.LOS:
					Toast.makeText(getActivity(), ""+msg.obj, Toast.LENGTH_LONG).show();
					break;
				// Location fix from getLocalData. The coordinates go out as strings, longitude
				// first, for example 116.4 becomes "116.4". onRefreshComplete ends any pull
				// animation that queryData started when it fell back to relocating.
				case 10:
					// location fix arrived: store it and query nearby users
					BDLocation mLocation =  (BDLocation) msg.obj;	
					mAppGlobal.setLocation(mLocation);
					ExecutorServiceHelper.getInstance().commit(new NearFriendsRun(mHandler,
							+mLocation.getLongitude()+"",+mLocation.getLatitude()+"",1));
					
					mPullRefreshListView.onRefreshComplete();
					
					break;			
				case Constants.NOCONNECT:
					Toast.makeText(getActivity(), ""+msg.obj, Toast.LENGTH_LONG).show();
					break;	
					
			}

		}
	};
	
	/**
	 * Set to true in onDestroy so mHandler ignores late replies.
	 */
	boolean isExit = false;
	 

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Stamps the current date and time on the pull header, then asks for the next page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);			
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		queryData();
	}

	@Override
	public void onLastItemVisible() {
		showToast("已滑动到最后,上拉可刷新");  		
	}
    
    /**
     * Ignored while a page is loading. With no stored location or no first page yet, it restarts
     * the location flow instead. GetDataTask needs the stored coordinates and a list to append to.
     */
    private void queryData(){
		if (!isLoading) {
			if(mAppGlobal.getLocation()!=null&&mData!=null){
				new GetDataTask().execute();
			}else{
				getLocalData();
			}
		}
    }
    
    /**
     * Appends in server order without removing duplicates. mAdapter is null when the first page
     * was empty, and then no refresh is signalled.
     */
    private void mergeListItem(List<NearUserInfo> infos){		
		for(NearUserInfo info:infos){
			mData.add(info);
		}
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}		
    }

	/**
	 * Fetches page pagerNumber for the stored location off the main thread. It yields null when
	 * there is no response, when the JSON does not parse, or when the code is not RETURN_SUCCODE.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NearUserInfo>> {

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected List<NearUserInfo> doInBackground(Void... params) {
			List<NearUserInfo> results = null;
			

			BDLocation mLocation = mAppGlobal.getLocation();
			String response = NearFriendsRequester.commit(""+mLocation.getLongitude(), ""+mLocation.getLatitude(), pagerNumber);
			
			if (response != null) {
				NearFriendResult nearFriendResult = (NearFriendResult) JsonHelper.jsonToObject(response, NearFriendResult.class);
				if (nearFriendResult != null) {
					int code = nearFriendResult.getCode();
					nearFriendResult.getMessage();
					
					if (code == Constants.RETURN_SUCCODE) {

						results = nearFriendResult.getData().getNearUsers();
					}
				}
				
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<NearUserInfo> result) {
			// isLoading is cleared and the pull animation ended even on a null result, so the user
			// can pull again after a failure.
			hideProgress();
			isLoading = false;
			if(result!=null)mergeListItem(result);
			mPullRefreshListView.onRefreshComplete();
			// Only successful pages advance the counter. After pages 2 and 3 succeed and 4 fails,
			// the next pull asks for 4 again.
			if(result!=null)pagerNumber++;
			super.onPostExecute(result);
		}
	}
	

	/**
	 * Fades an avatar in only the first time its URI finishes loading. The URI list is static and
	 * synchronized, so it is shared by every adapter instance until onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade-in.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private class NearFriendsAdapter extends ExtListObjAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public NearFriendsAdapter(Context context, List<?> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		/**
		 * The base class binds the text columns through getPropertyValue. This then overwrites the
		 * name and start-city views and starts loading the avatar.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row =  super.getView(position, convertView, parent);
			NearUserInfo obj = (NearUserInfo) getItem(position);
			View[] holder = (View[]) row.getTag();
			ImageView userImg = (ImageView)holder[5] ;
			TextView userName = (TextView)holder[3] ;
			TextView msgTip = (TextView)holder[1];			
			
			// An empty or null nickname shows the placeholder text instead of a blank.
			if(TextUtils.isEmpty(obj.getUserNickName())){
				userName.setText("未知");
			}else{
				userName.setText(obj.getUserNickName());
			}	
			RouteInfo info = obj.getRouteVo();
			// Users without a route show a no-route message in the start-city slot.
			if(info == null){
				msgTip.setText("暂时未发布路线");
			}else{
				msgTip.setText(info.getStartAdress());
			}
			
			imageLoader.displayImage(obj.getPortraitSrc(), userImg, options, animateFirstListener);
			
			return row;
		}
		
		@Override
		public Object getPropertyValue(Object dataSet, String propertyName) {
			NearUserInfo item = (NearUserInfo) dataSet;
			  RouteInfo info = item.getRouteVo();
			if ("distance".equals(propertyName)) {
				return item.getDistance();
			 }else if ("userType".equals(propertyName)){
				return item.getUserType();
			 }else if (info==null){
				return "";
			}else if ("time".equals(propertyName)){
				  return item.getRouteVo().getTime();
			  }else if ("startAdress".equals(propertyName)){
				return item.getRouteVo().getStartAdress();
			}else if ("endAdress".equals(propertyName)){
				return item.getRouteVo().getEndAdress();
			} 
			else {
				return "";
			}
		}

	}
	
	/**
	 * Mode 1 is the list and any other value is the map. Nothing happens before the first page has
	 * loaded. The first switch to the map runs initMap; later switches only rebuild the overlay,
	 * so markers include pages appended since.
	 */
	public void  switchMode(int mode){
		if(mData != null){
			if(mode == 1){
				Toast.makeText(getActivity(), "列表模式", Toast.LENGTH_LONG).show();
				mapbuttonbar.setVisibility(RelativeLayout.GONE);
				listView.setVisibility(ListView.VISIBLE);
			}else{
				Toast.makeText(getActivity(), "地图模式", Toast.LENGTH_LONG).show();
				mapbuttonbar.setVisibility(RelativeLayout.VISIBLE);
				listView.setVisibility(ListView.GONE);
				if(mMapController == null){
					initMap();
				}else{
					initOverlay();
				}
			}
		}
	}
	
	/**
	 * Sets zoom level 16 with built-in zoom buttons, and registers a listener whose callbacks all
	 * do nothing.
	 */
	private void   initMap(){
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(16);
		mMapView.setBuiltInZoomControls(true);
		mMapListener = new MKMapViewListener(){

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
			}

			@Override
			public void onMapMoveFinish() {
			}			
		};
		
        mMapView.regMapViewListener(mAppGlobal.mBMapManager, mMapListener);
        initOverlay();
	}
	
	private void  initOverlay(){
		// The earlier overlay is dropped first. With no users, no overlay is built and no bottom
		// panel is shown.
		mMapView.getOverlays().remove(mOverlay);
		if(mData != null && !mData.isEmpty()){
			int index = 0;
			// A new overlay is built on each rebuild. Each item replaces the default icon with its
			// own numbered marker.
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_markf), mMapView);
			for (NearUserInfo item : mData) {  
				// Labels are 1-based in mData order, so the first list user is marker "1".
				index++;
				 
				// GeoPoint takes latitude and then longitude in microdegrees, so pointY is used as
				// latitude and pointX as longitude. "39.915" becomes 39915000 after truncation,
				// and a non-numeric value throws NumberFormatException.
				GeoPoint pointi=new GeoPoint((int)(Double.parseDouble(item.getPointY()) * 1E6),(int)(Double.parseDouble(item.getPointX()) * 1E6)); 
		        OverlayItem overlayitem = new OverlayItem(pointi, item.getDistance(),"");  	      
		        View view = LayoutInflater.from(getActivity()).inflate(R.layout.near_map_item, null);
		        // numbered marker rendered from a layout
		        ((TextView)view.findViewById(R.id.near_map_txt)).setText(index+"");
		        Bitmap  bitmap = DateUtil.convertViewToBitmap(view);   	 
				overlayitem.setMarker(new BitmapDrawable(getResources(),bitmap));
				mOverlay.addItem(overlayitem);			
			}
			
			mItems = new ArrayList<OverlayItem>(); 
			mItems.addAll(mOverlay.getAllItem());   	
			mMapView.getOverlays().add(mOverlay);
			mMapView.refresh();  
			
			// Centres on the middle user: with 5 users, index 5/2 = 2, the third marker.
			GeoPoint point =new GeoPoint((int)(Double.parseDouble(mData.get(mData.size()/2).getPointY()) * 1E6),(int)(Double.parseDouble(mData.get(mData.size()/2).getPointX()) * 1E6));
			mMapController.setCenter(point);
			// The bottom panel starts by showing the first user.
			setValueByposition(0);
		}		
	}
	
	/**
	 * mOverlay is null until a map switch has found data. This empties the current overlay and
	 * redraws the map.
	 */
	public void clearOverlay(View view) {
		mOverlay.removeAll();
		mMapView.refresh();
	}
	

	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * Overlay items were added in mData order, so index i is also the mData position shown in
		 * the panel. Returning true consumes the tap.
		 */
		@Override
		public boolean onTap(int i) {
           getItem(i);
		   setValueByposition(i);
		   return true;
		}

		/**
		 * A tap on the map hides the detail panel. Returning false leaves the tap unconsumed.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			super.onTap(pt, mMapView);
			layout_bottom.setVisibility(View.GONE);
			return false;
		}
	}
	
	/**
	 * Clears the old panel before inflating a new one into layout_bottom, so panels never stack.
	 * The text and image fields are re-bound to the new views.
	 */
	private void  initBottomView(){
		layout_bottom.removeAllViews();
		LayoutInflater mInflater =(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bottomview = mInflater.inflate(R.layout.nearmap_item, layout_bottom);
		nearmap_txt_username = (TextView)bottomview.findViewById(R.id.nearmap_txt_username);
		nearmap_txt_time = (TextView)bottomview.findViewById(R.id.nearmap_txt_time);
		nearmap_txt_starcityt = (TextView)bottomview.findViewById(R.id.nearmap_txt_starcityt);
		nearmap_txt_endcity = (TextView)bottomview.findViewById(R.id.nearmap_txt_endcity);
		nearmap_txt_dist = (TextView)bottomview.findViewById(R.id.nearmap_txt_dist);
		nearmap_img_user = (ImageView)bottomview.findViewById(R.id.nearmap_img_user);
		layout_bottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilds and blanks the panel, then fills it from mData at position. Without a route only
	 * distance, name and the no-route message appear, and the avatar is not loaded.
	 */
	private void setValueByposition(int position){
		initBottomView();
		nearmap_txt_dist.setText("");
		nearmap_txt_username.setText("");
		nearmap_txt_starcityt.setText("");
		nearmap_txt_endcity.setText("");
		nearmap_txt_time.setText("");
		nearmap_img_user.setBackgroundDrawable(null);
	   NearUserInfo item;
	   item = mData.get(position); 
	   RouteInfo  info  = item.getRouteVo();
	   nearmap_txt_dist.setText(item.getDistance());
	   nearmap_txt_username.setText(item.getUserNickName());
	   if(info==null){
		   nearmap_txt_starcityt.setText("暂时未发布路线"); 
	   }else{
		   nearmap_txt_starcityt.setText(info.getStartAdress()); 
		   nearmap_txt_endcity.setText(info.getEndAdress()); 
		 String  datetype = info.getDateType();
		 String date = "";
		 // Date types 1 to 4 map to working days, weekends, a one-off trip with its date, and
		 // every day. Any other value leaves the label empty, so only the time is shown.
		 if("1".equals(datetype)){
			 date = "工作日";
		 }else if("2".equals(datetype)){
			 date = "周末";
		 }else if("3".equals(datetype)){
			 date = "临时 "+info.getDate();
		 }else if("4".equals(datetype)){
			 date = "每天";
		 }	
		 // Uses the loader's default display options, not the fragment's avatar options.
		 ImageLoader imageLoaders = ImageLoader.getInstance();
		 nearmap_txt_time.setText(date+" "+info.getTime()); 
		 imageLoaders.displayImage(item.getPortraitSrc(), nearmap_img_user);
	   }
	}
	
    @Override
	public void onPause() {
        isExit = false;  
		// The map view needs the host's pause and resume calls forwarded to it.
		mMapView.onPause();		
		super.onPause();
	}

	@Override
	public void onDestroy() {
        // Stops mHandler from acting on replies that arrive after the fragment is gone. Clearing
        // the static URI list makes avatars fade in again in the next instance, and the global
        // user info is reset to null.
        isExit = true;	
		mMapView.destroy();
		if(AnimateFirstDisplayListener.displayedImages != null){
			AnimateFirstDisplayListener.displayedImages.clear();
		}
		mAppGlobal.setUserInfo(null);	
		super.onDestroy();
	}

}
