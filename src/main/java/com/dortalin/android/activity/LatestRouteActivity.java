/*
 * Shows the latest routes for one city as a paged list that grows when the user pulls up from the
 * bottom. getData starts a GetDataTask, which fetches one page for the current city and page
 * number off the main thread; onPostExecute then advances pagerNumber and passes the rows to
 * mergeListItem, which appends them to mData and builds or refreshes the adapter. Picking a city
 * sends a message to mHandler, which resets the paging state and starts again from page 1. The
 * isLoading flag keeps at most one fetch running, and images are loaded through the shared
 * ImageLoader with a fade-in the first time each URL is shown.
 */
package com.dortalin.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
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
import com.dortalin.android.dialog.CityListDialog;
import com.dortalin.android.request.LatestRouteRequester;
import com.dortalin.android.response.SearchRouteResult;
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

public class LatestRouteActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private LatestRouteAdapter mAdapter;
	private List<RouteInfo> mData;
	private static final int PAGERTOTAL = 10;
	private int pagerNumber = 1;
	private String city = "";
	private TextView tip;
	private boolean isLoading = false;
	private AppGlobal mAppGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		mAppGlobal = ((AppGlobal) this.getApplication());
		// The same placeholder drawable is used while loading, for an empty URI and on failure,
		// and loaded images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.rank_def).showImageForEmptyUri(R.drawable.rank_def).showImageOnFail(R.drawable.rank_def)
				.cacheInMemory().cacheOnDisc().build();

		initTitle("最新路线");

		initView();
		initListener();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		// Reinstalled on each resume so that image loading pauses while the list scrolls or
		// flings, following pauseOnScroll and pauseOnFling, which both default to true.
		applyScrollListener();
		super.onResume();
	}

	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	private void initView() {
		tip = (TextView) this.findViewById(R.id.tip);
		tip.setText("暂无数据,请上拉刷新");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);
		// Only pulling up from the end is enabled, so onPullDownToRefresh never has work to do and
		// every pull asks for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Toast.makeText(LatestRouteActivity.this,
								"End of List!", Toast.LENGTH_SHORT).show();
						showToast("已滑动到最后,上拉可刷新");
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(itemClickListener);
	}

	private void initListener() {
		// txtCity is not declared here. The dialog is given mHandler, whose case 101 reloads the
		// list for a new city name and whose case 199 only updates this label.
		txtCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CityListDialog(LatestRouteActivity.this,mAppGlobal,mHandler);
			}
		});
	}

	private void initData() {
		// With no known location, a fixed default city is used. The first load shows a progress
		// dialog, unlike later pull-up loads.
		if (mAppGlobal.getLocation() == null) {
			city = "上海市";
			txtCity.setText(city);
		} else {
			city = mAppGlobal.getLocation().getCity();
			txtCity.setText(city);
		}
		getData(true);
	}

	/**
	 * Called only while mAdapter is null. A list with no rows shows the tip text instead. A first
	 * page with fewer than PAGERTOTAL rows (for example 4) is also the last page, so pulling is
	 * turned off.
	 */
	private void adapterItemData() {
		if (mData.size() > 0) {
			tip.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Each key in the from array fills the view id at the same index. The empty fifth key
			// makes getPropertyValue return "", and getView then loads the portrait into that
			// image view itself.
			mAdapter = new LatestRouteAdapter(this, mData,
					R.layout.route_item, new String[] { "time", "startAdress",
							"endAdress", "userType", "" }, new int[] {
							R.id.route_txt_time, R.id.route_txt_starcityt,
							R.id.route_txt_endcity, R.id.route_txt_username,
							R.id.route_img_user });
			listView.setAdapter(mAdapter);
			if (mData.size() < PAGERTOTAL) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		} else {
			tip.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
	}

	private class LatestRouteAdapter extends ExtListObjAdapter {

		public LatestRouteAdapter(Context context, List<?> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = super.getView(position, convertView, parent);
			RouteInfo obj = (RouteInfo) getItem(position);
			// The tag holds views in the order of the to array, so index 3 is the user name and
			// index 4 is the portrait. The user-type value bound by the base class is replaced
			// here with a passenger or driver label.
			View[] holder = (View[]) rowView.getTag();
			ImageView useImg = ((ImageView) holder[4]);
			TextView username = ((TextView) holder[3]);
			if (obj.getUserVo().getUserType() == Constants.identity_chengke) {
				username.setText("乘客");
			} else {
				username.setText("车主");
			}
			imageLoader.displayImage(obj.getUserVo().getPortraitSrc(), useImg,
					options, animateFirstListener);
			return rowView;
		}

		@Override
		public Object getPropertyValue(Object dataSet, String propertyName) {
			RouteInfo item = (RouteInfo) dataSet;
			// The time column joins a label for the date type with the time. For example, dateType
			// "1" with time "08:30" gives "工作日 08:30", and "3" also adds the date. Any other
			// dateType leaves the label empty, so the result begins with a space.
			if ("time".equals(propertyName)) {
				String dateTypeStr = "";
				String dateType = item.getDateType();
				if ("1".equals(dateType))
					dateTypeStr = "工作日";
				else if ("2".equals(dateType))
					dateTypeStr = "周末";
				else if ("3".equals(dateType))
					dateTypeStr = "临时 " + item.getDate();
				else if ("4".equals(dateType))
					dateTypeStr = "每天";
				return dateTypeStr + " " + item.getTime();
			} else if ("startAdress".equals(propertyName)) {
				return item.getStartAdress();
			} else if ("endAdress".equals(propertyName)) {
				return item.getEndAdress();
			} else if ("userType".equals(propertyName)) {
				return item.getUserVo().getUserType();
			} else {
				return "";
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(LatestRouteActivity.this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Records the moment of this pull in the pull-to-refresh header. The load itself runs
		// without a progress dialog.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		getData(false);
	}

	private void getData(boolean isShow) {
		// isLoading is set in onPreExecute and cleared in onPostExecute. A pull made while a
		// request is running is dropped rather than queued, so the same page is never fetched
		// twice at once; a city picked meanwhile is fetched when that request answers.
		if (!isLoading) {
			if (isShow) {
				showProgress("正在加载数据...");
			}
			new GetDataTask().execute();
		}
	}

	private void mergeListItem(List<RouteInfo> infos) {
		// After a city change mData is null, so the first page for the new city starts a new list.
		if (mData == null) {
			mData = new ArrayList<RouteInfo>();
		}
		for (RouteInfo item : infos)
			mData.add(item);
		// Once an adapter exists, rows are appended to the same list it holds and the adapter is
		// told to redraw. Otherwise one is built from the list.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		else
			adapterItemData();
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, SearchRouteResult> {
		/** The city this page is asked for; a pick made meanwhile asks again when it answers. */
		private final String taskCity = city;

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected SearchRouteResult doInBackground(Void... params) {
			// Returns null when there is no response, when the JSON cannot be parsed, or when the
			// code is anything but RETURN_SUCCODE, so onPostExecute treats every one of these as a
			// failure.
			SearchRouteResult result = null;
			String data = LatestRouteRequester.commit(taskCity,
					pagerNumber);
			if (data != null) {
				result = (SearchRouteResult) JsonHelper.jsonToObject(data,
						SearchRouteResult.class);
				if (result != null) {
					int resultCode = result.getCode();
					result.getMessage();
					// Only a result code of 0 counts as success
					switch (resultCode) {
					case Constants.RETURN_SUCCODE:
						break;
					case Constants.RETURN_SYSLOSCODE:
						result = null;
						break;
					case Constants.RETURN_SERLOSCODE:
						result = null;
						break;
					default:
						result = null;
						break;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(SearchRouteResult result) {
			hideProgress();
			isLoading = false;
			// If the city changed while this page was loading, the page belongs to the old city
			// and is dropped. Paging was already reset by mHandler, so the new request asks for
			// page 1 of the new city.
			if (!taskCity.equals(city)) {
				getData(true);
				return;
			}
			if (result != null) {
				List<RouteInfo> infos = result.getData().getRouteVo();
				if (infos != null) {
					// A full page of 10 rows means more may follow, so the next pull asks for
					// pagerNumber + 1. A shorter page, for example 7 rows, is the last one and
					// turns pulling off.
					if (infos.size() >= PAGERTOTAL) {
						pagerNumber++;
					} else if (infos.size() < PAGERTOTAL) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						showToast("已经加载到最后一页");
					}
					mergeListItem(infos);
				}
			} else {
				showToast("加载失败!");
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the set of URLs already faded in is shared by every adapter and survives a
		 * city change. It is emptied in onDestroy, so images fade in again the next time the
		 * screen opens.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms only on the first completed load of each URI. Later
					// loads, such as rows recycled while scrolling, appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = true;
	protected boolean pauseOnFling = true;

	@Override
	public void onDestroy() {
		if (AnimateFirstDisplayListener.displayedImages != null) {
			AnimateFirstDisplayListener.displayedImages.clear();
		}
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(android.widget.AdapterView<?> parent,
				android.view.View view, int position, long id) {
			RouteInfo info = (RouteInfo) parent.getAdapter()
					.getItem(position);
			Intent intent = new Intent(LatestRouteActivity.this,
					RouteDetailActivity.class);
			Bundle mbundle = new Bundle();
			// The tapped RouteInfo is passed to the detail screen as a Serializable extra under
			// the key "routeInfo".
			mbundle.putSerializable("routeInfo", info);
			intent.putExtras(mbundle);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has begun finishing are ignored, so no view
			// is touched or fetch started while it is going away.
			if (!LatestRouteActivity.this.isFinishing()) {
				switch (msg.what) {
				case 101:
					// A city change resets paging to page 1 and drops both list and adapter.
					// mergeListItem then builds a fresh adapter instead of appending to the old
					// city's routes.
					pagerNumber = 1;
					mData = null;
					mAdapter = null;
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					txtCity.setText(msg.obj.toString());
					city = msg.obj.toString();
					getData(true);
					break;
				case 199:
					txtCity.setText(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		}
	};
}
