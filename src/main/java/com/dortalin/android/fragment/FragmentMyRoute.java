/*
 * Lists the logged-in user's routes in a pull-to-refresh list and opens a route's detail screen on
 * tap. GetMyDataTask fetches JSON for userId off the UI thread, parses it into MyRouteResult and
 * keeps it only on the success code. onPostExecute then replaces mData and rebuilds the adapter,
 * or shows a tip when there are no routes. A load starts on the first visible call with a
 * logged-in user, on a pull-up at the list end, or on a QRY_MYROUTE_WHAT message from the
 * application's message manager. isLoading keeps a second task from starting while one is running.
 */
package com.dortalin.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortalin.android.R;
import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.Constants;
import com.dortalin.android.activity.MyRouteDetailActivity;
import com.dortalin.android.adapter.ExtListObjAdapter;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.request.MyRouteRequester;
import com.dortalin.android.response.MyRouteResult;
import com.dortalin.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的线路
 * 
 */
public class FragmentMyRoute extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "FragmentMyRoute";

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private TextView tip;
    private MyRouteAdapter mAdapter;

    /**
     * Null until the first load finishes. setUserVisibleHint treats null as "never loaded", and
     * onPostExecute always assigns a list (empty on failure), so becoming visible again after a
     * load does not reload by itself.
     */
    private List<RouteInfo> mData;
    /**
     * Taken from the stored user in setUserVisibleHint and read by the background task; it stays
     * null if no user was logged in.
     */
    private String userId;

    /**
     * Set in onPreExecute and cleared in onPostExecute. While it is true, getData starts nothing,
     * so a pull-up or handler message during a load is ignored.
     */
    private boolean isLoading = false;
    AppGlobal appGlobal;// 全局参数获取


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "on create");
        super.onCreate(savedInstanceState);
        // 获取到APP
        appGlobal = (AppGlobal) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "on create view");
        View v = inflater.inflate(R.layout.fragment_myroute, container, false);
        if (v != null) {
            initViews(v);
        }
        return v;
    }

    private void initViews(View v) {
        tip = (TextView)v.findViewById(R.id.tip);
        tip.setText("暂时没有内容");
        mPullRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(this);
        // Only pulling up at the end of the list triggers a refresh, and that is handled by
        // onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });
        // The inner ListView is the view that later gets the adapter and the item click listener.
        listView = mPullRefreshListView.getRefreshableView();
        // 添加
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 加载数据
     */
    private void initData(boolean isShow) {
        // isShow is true only for the first load, started from setUserVisibleHint; pull-ups and
        // handler messages reload without the dialog.
        if (isShow) {
            showProgress("正在加载数据...");
        }
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        if (!isLoading) {
            // An AsyncTask instance can run only once, so each load creates a new task.
            new GetMyDataTask().execute();
        }
    }

    /**
     * 主注册Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the host activity is finishing are dropped.
            if (getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // A route-query message triggers a load without the dialog; it is still skipped
                // while a task is running.
                case Constants.QRY_MYROUTE_WHAT: {
                    initData(false);
                    break;
                }
            }
        }
    };

    /**
     * 该方法如果为true的话 说明当前Fragment进入到可见状态，适合加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, isVisibleToUser + "");
        if (isVisibleToUser) {
            // Registered under QRY_MYROUTE each time the fragment becomes visible; onDestroy
            // removes it under the same key.
            appGlobal.getMsgManager().registHandle(Constants.QRY_MYROUTE, mHandler);// 注册handle
            // 从Application里面获取角色
            UserInfo userinfo = appGlobal.getUserInfo();
            // Without a logged-in user, userId is not set and no load starts.
            if (userinfo != null) {
                userId = userinfo.getUserID();
                // 当没有数据的时候，我们去获取数据！
                if(mData == null){
                	initData(true);
                }
            }

        }
    }

    /**
     * 为ListView设置适配器
     */
    private void adapterItemData() {
        // A new adapter is built on every load, replacing the previous one.
        if (mData.size() > 0) {
        	// With routes, the tip is hidden and the adapter maps the keys time, startAdress and
        	// endAdress to the three row text views. With none, the tip shows and the list becomes
        	// INVISIBLE, which keeps its layout space, rather than GONE.
        	tip.setVisibility(View.GONE);
        	listView.setVisibility(View.VISIBLE);
            mAdapter = new MyRouteAdapter(getActivity(), mData,
                    R.layout.myroute_item, new String[]{"time", "startAdress",
                    "endAdress"}
                    , new int[]{R.id.route_txt_time, R.id.route_txt_starcityt,
                    R.id.route_txt_endcity});
            listView.setAdapter(mAdapter);
        } else {
        	tip.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 自定义adapter
     *
     */
    private class MyRouteAdapter extends ExtListObjAdapter {

        public MyRouteAdapter(Context context, List<?> data, int resource,
                              String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            RouteInfo item = (RouteInfo) getItem(position);
            View[] tag = (View[]) row.getTag();
            return row;
        }

        @Override
        public Object getPropertyValue(Object dataSet, String propertyName) {
            // Every property request first builds the date label from dateType: "1" gives 工作日, "2"
            // gives 周末, "3" gives 临时 followed by the route's date, and "4" gives 每天. Any other
            // value leaves the label empty.
            RouteInfo item = (RouteInfo) dataSet;
            String dateType = item.getDateType();
            String date = "";
            if ("1".equals(dateType)) {
                date = "工作日";
            } else if ("2".equals(dateType)) {
                date = "周末";
            } else if ("3".equals(dateType)) {
                date = "临时 " + item.getDate();
            } else if ("4".equals(dateType)) {
                date = "每天";
            }


            // Each key joins two route fields with two spaces; for example, dateType "1" and time
            // "08:00" give "工作日  08:00". An unrecognised key returns an empty string.
            if ("time".equals(propertyName)) {

                return date + "  " + item.getTime();
            }
            else if ("startAdress".equals(propertyName)) {
                return item.getCity() + "  " + item.getStartAdress();
            }
            else if ("endAdress".equals(propertyName)) {
                return item.getEndCity() + "  " + item.getEndAdress();
            }
            else if ("userType".equals(propertyName)) {
                return item.getUserVo().getUserType();
            }
            return "";
        }
    }

    /**
     * 事件监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 获取传过来的数据 Route
            RouteInfo route = (RouteInfo) parent.getAdapter()
                    .getItem(position);
            Intent intent = new Intent(FragmentMyRoute.this.getActivity(),
                    MyRouteDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routeInfo", null);
            bundle.putString("linkId", route.getLineID());// 传递LineID。用于在详情页面查询
            intent.putExtras(bundle);
            startActivity(intent);
            FragmentMyRoute.this.getActivity().overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows the current date and time in abbreviated form and is set as the loading
        // layout's last-updated text before the reload starts.
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        initData(false);
    }

    /**
     * 获取路线数据的AsyncTask
     *
     */
    private class GetMyDataTask extends
            AsyncTask<Void, Void, MyRouteResult> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the guard is raised before any later
            // getData call can check it.
            isLoading = true;
        }

        @Override
        protected MyRouteResult doInBackground(Void... params) {
            // Runs off the UI thread. A null response skips parsing, and the task delivers null.
            String ret = MyRouteRequester.commit(userId);
            MyRouteResult result = null;
            if (ret != null) {
                result = (MyRouteResult) JsonHelper.jsonToObject(ret,
						MyRouteResult.class);
                int code = -1;
                String msg = "";
                if (result != null) {
                    // 从结果中读取code.用于判断是否成功
                    code = result.getCode();
                    // 获取返回的错误提示
                    msg = result.getMessage();
                    // Only RETURN_SUCCODE keeps the parsed result. Every other code, including the
                    // error and no-data codes, turns it into null, which onPostExecute reports as
                    // a load failure.
                    switch (code) {
                        case Constants.RETURN_SUCCODE: {// 请求成功
                            break;
                        }
                        case Constants.RETURN_SYSLOSCODE: {// 请求异常
                            result = null;
                            break;
                        }
                        case Constants.RETURN_SERLOSCODE: {// 没有数据
                            result = null;
                            break;
                        }
                        default: {
                            result = null;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(MyRouteResult result) {
            // Runs on the UI thread. hideProgress is called even when no dialog was shown. mData
            // is replaced with a new empty list first, so a failure or a null route list ends in
            // the empty-tip state, and isLoading is cleared so the next getData can start a task.
            hideProgress();
            mData = new ArrayList<RouteInfo>();
            isLoading = false;// 加载完毕～
            if (result != null) {
                // On success the result is expected to carry a data object; a null route list
                // inside it keeps the empty list.
                List<RouteInfo> routes = result.getData().getMyRouteVo();
                if (routes != null) {
                    mData = routes;
                }
            } else {
                showToast("加载失败!");
            }
            // Closes the pull-up indicator before the adapter is rebuilt, on success and on
            // failure alike.
            mPullRefreshListView.onRefreshComplete();
            // 先调用完成方法，然后调用适配器来绑定数据
            adapterItemData();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 生命周期：销毁
     */
    @Override
    public void onDestroy() {
        // Removes the handler registration made under QRY_MYROUTE in setUserVisibleHint.
        appGlobal.getMsgManager().unregistHandle(Constants.QRY_MYROUTE);
        super.onDestroy();
    }

}
