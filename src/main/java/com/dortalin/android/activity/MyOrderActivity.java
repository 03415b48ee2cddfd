/*
 * Shows the user's orders as a paged list that grows when the user pulls up from its end. getData
 * starts a GetDataTask, which fetches the page numbered pagerNumber off the UI thread, parses the
 * JSON and keeps it only on the success code. onPostExecute then advances the page and appends
 * rows through mergeListItem. isLoading keeps more than one task from running at a time. A handler
 * registered with the app's message manager under "qry_myorder" can reset paging and reload from
 * page one, and tapping a row opens its detail screen.
 */
package com.dortalin.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortalin.android.R;
import com.dortalin.android.adapter.ExtListObjAdapter;
import com.dortalin.android.bean.OrderVo;
import com.dortalin.android.request.MyOrderRequester;
import com.dortalin.android.response.MyOrderVoResult;
import com.dortalin.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Expected page size: a page with fewer rows is treated as the last one.
	 */
	private static final int PAGERTOTAL = 10;
	private TextView title,tip;
	private ListView listView;
	private List<OrderVo> mData;
	private MyOrderAdapter mAdapter;
	private AppGlobal mAppGlobal;
	private String userId;
	/**
	 * Page the next request asks for; it only advances after a non-empty page arrives.
	 */
	private int pagerNumber = 1;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread.
	 */
	private boolean isLoading = false;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (MyOrderActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			// Clearing mAdapter as well as mData makes the next mergeListItem build a fresh
			// adapter via adapterItemData rather than notify the old one.
			case 101: // 从第一页重新加载
				pagerNumber = 1;
				mData = null;
				mAdapter = null;
				getData(true);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		
		mAppGlobal = (AppGlobal) getApplication();
		// Requires a logged-in user: getUserInfo() must be non-null here.
		userId = mAppGlobal.getUserInfo().getUserID();
		// The same key is unregistered in onDestroy, so the handler gets no messages after the
		// screen is destroyed.
		mAppGlobal.getMsgManager().registHandle("qry_myorder", mHandler);
		
		initView();
		initListener();
		initData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView(){
		 tip=(TextView)this.findViewById(R.id.tip);
		 tip.setText("暂无数据");
		 title=(TextView)this.findViewById(R.id.login_lbl_regis);
		 title.setVisibility(View.INVISIBLE);
		 title =(TextView)this.findViewById(R.id.login_lbl_name);
		 title.setText("我的拼单");
		 ImageView back=(ImageView)this.findViewById(R.id.login_lbl_back);
		 back.setVisibility(View.VISIBLE);
		 
		 mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		 mPullRefreshListView.setOnRefreshListener(this);
		 // Only pulling up from the list's end triggers loading, which is why onPullDownToRefresh
		 // is empty.
		 mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}

		});
       listView = mPullRefreshListView.getRefreshableView();
	   listView.setOnItemClickListener(itemClickListener);
	
	
		 back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initListener(){
		
	}
	
	private void initData(){
	    getData(true);
	}
	
	private void adapterItemData(){

	    // Only reached for the first merged page. A first page shorter than 10 disables pulling,
	    // so no further requests are made. An empty result shows the tip.
	    if (mData.size() > 0 ) {
	    	tip.setVisibility(View.GONE);
	    	listView.setVisibility(View.VISIBLE);
			mAdapter = new MyOrderAdapter(this, mData , R.layout.myorder_item,
					new String[]{"time", "startAdress", "endAdress","status",},//String[] from
					new int[]{R.id.myorder_txt_time, R.id.myorder_txt_starcityt, R.id.myorder_txt_endcity,R.id.myorder_txt_status});//int[] to
			listView.setAdapter(mAdapter);
			if(mData.size()<PAGERTOTAL){
				// 已经加载完最后一页
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			
		} else {
			tip.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
	 }
	
	@Override
	public void onDestroy() {
		mAppGlobal.getMsgManager().unregistHandle("qry_myorder");
		super.onDestroy();
	}
	
	/**
	 * Opens OrderDetailActivity with the tapped OrderVo passed as a Serializable extra under
	 * "orderVo".
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long listViewId) {
			Adapter adapter = adapterView.getAdapter();
			OrderVo row =(OrderVo) adapter.getItem(position);
			Intent intent=new Intent(MyOrderActivity.this,OrderDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("orderVo", row);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};														
	
	private class MyOrderAdapter extends ExtListObjAdapter {
		public MyOrderAdapter(Context context, List<?> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curView = super.getView(position, convertView, parent);
			
			OrderVo object = (OrderVo) this.getItem(position);
			// 从Tag中取出子View
			View[] childViews = (View[])curView.getTag();

			
			return curView;
		}

		/**
		 * The keys match the "from" array in adapterItemData. City and address are joined with two
		 * spaces, and any other key yields an empty string.
		 */
		@Override
		public Object getPropertyValue(Object dataSet, String propertyName) {
			OrderVo object = (OrderVo) dataSet;
			if ("time".equals(propertyName)) {
				return object.getDate() + " " + object.getTime();
			}else if("startAdress".equals(propertyName)){
				return object.getStartCity()+"  "+object.getStartAdress();
			}else if("endAdress".equals(propertyName)){
				return object.getEndCity()+"  "+object.getEndAdress();
			}else if("status".equals(propertyName)){
				return object.getStatusName();
			}
			return "";
		}
	}
	
	/* (non-Javadoc)
	 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/* (non-Javadoc)
	 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull indicator with the current date and time in abbreviated form.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

	    // No progress dialog here, since the pull indicator already shows activity.
	    getData(false);
	}
	
	/**
	 * 获取数据
	 */
	private void getData(boolean isShow) {

		// While a task is running, getData starts nothing and shows no progress.
		if (!isLoading) {
			if (isShow) {
				showProgress("正在加载数据...");
			}
			new GetDataTask().execute();
		}
	}
	
	
	/**
	 * 合并列表项，翻页操作使用
	 * 
	 * @param dataAdd
	 */
	private void mergeListItem(List<OrderVo> dataAdd) {
		// The list is created lazily on the first merge. Later merges append and refresh the
		// existing adapter; an empty first page still goes to adapterItemData, which shows the
		// tip.
		if (null == mData) {
			mData = new ArrayList<OrderVo>();
		}

		for (OrderVo item : dataAdd) {
			mData.add(item);
		}

		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		} else {
			adapterItemData();
		}
	}
	
	/**
	 * 获取数据Task
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, MyOrderVoResult> {

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected MyOrderVoResult doInBackground(Void... params) {
			// A null response, a failed parse or any code other than RETURN_SUCCODE all end as a
			// null result.
			String result = MyOrderRequester.commit(userId, pagerNumber);
			if (null != result) {
				MyOrderVoResult vo = (MyOrderVoResult) JsonHelper.jsonToObject(result, MyOrderVoResult.class);
				if (null != vo) {
					int code = vo.getCode();
					vo.getMessage();
					switch (code) {
					case Constants.RETURN_SUCCODE: // 成功
						break;
					
					case Constants.RETURN_SYSLOSCODE: // 失败
						vo = null;
						break;
						
					case Constants.RETURN_SERLOSCODE: // 失败
						vo = null;
						break;
					default: // 失败
						vo = null;
						break;
					}
				}
				return vo;
			}
			return null;
		}

		@Override
		protected void onPostExecute(MyOrderVoResult result) {
			// hideProgress runs even for pull-up loads that never showed a dialog.
			hideProgress();
			isLoading = false;
			if (null != result) {
				List<OrderVo> data = result.getData().getMyOrders();
				if (null != data) {
					int count = data.size();
					if (count > 0) { // 访问到数据
						// Example: page 1 returns 10 rows, so the next pull asks for page 2. If
						// that returns 3 rows, pagerNumber becomes 3. An empty page keeps the
						// number and shows the last-page toast.
						pagerNumber++;
					} else { // 没有访问到数据
						showToast("已经加载到最后一页");
					}
					if (count < PAGERTOTAL) {
						// 已经加载完最后一页
					}
					
					mergeListItem(data);
				}

			} else { // 没有访问到数据
				showToast("加载失败!");
			}
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
