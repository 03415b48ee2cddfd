/*
 * Shows a paged list of route search results and loads more pages when the user pulls from the end
 * of the list. onCreate takes the search criteria and the first page of results from saved state
 * or, failing that, from the launching intent's extras. initData hands that first page to
 * SearchRouteAdapter. A pull from the end runs getData, which starts a GetDataTask only when none
 * is running; the task asks GetSearchRouteRequester for page pagerNumber, and onPostExecute
 * appends the rows through mergeListItem. PAGERTOTAL decides whether pulling stays enabled, and
 * tapping a row opens RouteDetailActivity with that RouteInfo.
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
import com.dortalin.android.bean.SearchInfo;
import com.dortalin.android.request.GetSearchRouteRequester;
import com.dortalin.android.response.SearchRouteResult;
import com.dortalin.android.util.JsonHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchRouteActivity extends BaseActivity implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView mPullRefreshListView;
    private List<RouteInfo> mData;
    private SearchInfo info;

    private ListView listView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private SearchRouteAdapter mAdapter;
    private DisplayImageOptions options;
    /**
     * Page size: a response with fewer rows than this is treated as the last page, and pulling is
     * then disabled.
     */
    protected static final int PAGERTOTAL = 10;// 数据加载一次加载多少数据
    /**
     * Next page to request. It starts at 2 because page 1 arrives with the intent, and it grows by
     * one after each full page, e.g. 2 becomes 3 once a 10-row page is appended.
     */
    protected int pagerNumber = 2;// 加载更多的数据是从第几页加载
    /**
     * Set in onPreExecute and cleared in onPostExecute, so getData never starts a second task
     * while one is running.
     */
    private boolean isLoading = false;
    private TextView tip;
    private AppGlobal mAppGlobal;
    // 状态缓存
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

    /**
     * Passed to PauseOnScrollListener so image loading pauses while the list scrolls or flings;
     * both values are written in onSaveInstanceState.
     */
    protected boolean pauseOnScroll = true;
    protected boolean pauseOnFling = true;

    /**
     * First page of results as received; initData shows it, and it is saved when the activity may
     * be recreated.
     */
    private SearchRouteResult routeInfo;

    /**
     * 通知UI变更handler
     */
    private Handler mHandler = new Handler() {
        // Does nothing once the activity is finishing. Otherwise it hides progress, and for each
        // listed status code it shows msg.obj as a long toast; other codes only hide progress.
        public void handleMessage(Message msg) {

            if (!isFinishing()) {
                hideProgress();
                switch (msg.what) {
                case Constants.SUC:
                    Toast.makeText(SearchRouteActivity.this,
                            msg.obj + "", Toast.LENGTH_LONG).show();

                    break;
                case Constants.NOCONNECT:
                    Toast.makeText(SearchRouteActivity.this,
                            msg.obj + "", Toast.LENGTH_LONG).show();

                    break;
                case Constants.SYSLOS:
                    Toast.makeText(SearchRouteActivity.this,
                            msg.obj + "", Toast.LENGTH_LONG).show();

                    break;
                case Constants.SERLOS:
                    Toast.makeText(SearchRouteActivity.this,
                            msg.obj + "", Toast.LENGTH_LONG).show();

                    break;
                case Constants.LOS:
                    Toast.makeText(SearchRouteActivity.this,
                            msg.obj + "", Toast.LENGTH_LONG).show();

                    break;

                default:
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchresult);
        // A fresh start has no saved state, so the intent extras are used instead; one of the two
        // must supply a bundle, or the next line fails on null.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        info = (SearchInfo) savedInstanceState.getSerializable("searchInfo");
        routeInfo = (SearchRouteResult) savedInstanceState.getSerializable("routeInfo");
        // Keeps the default of 2 when the key is absent, as on a first launch from the intent.
        pagerNumber = savedInstanceState.getInt("pagerNumber", pagerNumber);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();

        }
        mAppGlobal = (AppGlobal) getApplication();
        // Any missing, empty or failed avatar shows rank_def, and loaded images are cached in
        // memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.rank_def)
                .showImageForEmptyUri(R.drawable.rank_def)
                .showImageOnFail(R.drawable.rank_def).cacheInMemory()
                .cacheOnDisc().build();

        // Order matters: initView creates listView and tip, which initData and later onResume rely
        // on.
        initView();
        initListener();
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("searchInfo", info);
        outState.putSerializable("routeInfo", routeInfo);
        // Saving the page counter lets a recreated activity keep requesting from the same page.
        outState.putInt("pagerNumber", pagerNumber);
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Runs on every resume; listView must already exist, which initView in onCreate ensures.
        applyScrollListener();
        super.onResume();

    }

    private void applyScrollListener() {
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                pauseOnScroll, pauseOnFling));

    }

    @SuppressWarnings("deprecation")
    private void initView() {
        tip = (TextView) findViewById(R.id.tip);
        tip.setText("暂无数据");

        ((TextView) findViewById(R.id.login_lbl_regis))
                .setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.login_lbl_name)).setText("快拼车");
        ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
        imgBack.setVisibility(View.VISIBLE);

        // 添加下拉刷新
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // 启用下拉刷新
        mPullRefreshListView.setOnRefreshListener(this);
        // Only pulling from the end is allowed, so a pull always means load more, never a top
        // refresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnLastItemVisibleListener(this);

        listView = mPullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(itemClickListener);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    private void initListener() {
    }

    private void initData() {
        // Without a first page no adapter is set and mData stays unassigned.
        if (routeInfo != null) {
            mData = routeInfo.getData().getRouteVo();
            adapterItemData();

        }
    }

    private void adapterItemData() {
        // An empty first page shows the tip instead of the list and turns pulling off.
        if (mData.size() > 0) {
            tip.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The first four property names are bound to text views through getPropertyValue; the
            // empty fifth name maps to the avatar view, which getView fills instead.
            mAdapter = new SearchRouteAdapter(this, mData, R.layout.route_item,
                    new String[] { "time", "startAdress", "endAdress",
                            "userType", "" }, new int[] {
                            R.id.route_txt_time, R.id.route_txt_starcityt,
                            R.id.route_txt_endcity, R.id.route_txt_username,
                            R.id.route_img_user });
            listView.setAdapter(mAdapter);
            // A short first page, e.g. 7 rows against 10, means there is no further page, so
            // pulling is disabled.
            if (mData.size() < PAGERTOTAL) {
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else {
            tip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        }

    }

    /**
     * item点击处理
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // 获得数据项
            RouteInfo obj = (RouteInfo) parent.getAdapter().getItem(position);

            // The clicked RouteInfo is passed to the detail screen under the key routeInfo.
            Intent intent = new Intent(SearchRouteActivity.this,
                    RouteDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routeInfo", obj);
            intent.putExtras(bundle);
            SearchRouteActivity.this.startActivity(intent);
            SearchRouteActivity.this.overridePendingTransition(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

    };

    private class SearchRouteAdapter extends ExtListObjAdapter {

        /**
         * Each adapter gets its own listener, but the record of URIs already shown is static and
         * shared.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public SearchRouteAdapter(Context context, List<?> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Lets the base adapter bind the named properties first, then adjusts the user-type
            // text and the avatar.
            View viewObj = super.getView(position, convertView, parent);

            RouteInfo obj = (RouteInfo) getItem(position);

            // Indices 3 and 4 are treated as the fourth and fifth views of the to array given in
            // adapterItemData: the user-type label and the avatar.
            View[] holder = (View[]) viewObj.getTag();

            ImageView user_logo = (ImageView) holder[4];
            TextView tv_utype = (TextView) holder[3];
            // Replaces the bound numeric type with a label: passenger when it equals
            // identity_chengke, car owner for any other value.
            if (obj.getUserVo().getUserType() == Constants.identity_chengke) {
                tv_utype.setText("乘客");
            } else {
                tv_utype.setText("车主");

            }

            imageLoader.displayImage(obj.getUserVo().getPortraitSrc(),
                    user_logo, options, animateFirstListener);

            return viewObj;

        }

        @Override
        public Object getPropertyValue(Object dataSet, String property) {
            RouteInfo obj = (RouteInfo) dataSet;

            if ("time".equals(property)) {
                return obj.getTime();
            } else if ("startAdress".equals(property)) {
                return obj.getStartAdress();
            } else if ("endAdress".equals(property)) {
                return obj.getEndAdress();
            } else if ("userType".equals(property)) {

                return obj.getUserVo().getUserType();
            }

            // Any other name, including the empty one for the avatar, binds as an empty string.
            return "";
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Do work to refresh the list here.
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The time label is updated on every pull, even when getData starts nothing because a load
        // is already running.
        getData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private class GetDataTask extends
            AsyncTask<Void, Void, SearchRouteResult> {
        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected SearchRouteResult doInBackground(Void... params) {

            SearchRouteResult data = null;
            // Writes the page into the shared info object, so the saved searchInfo also carries
            // the last requested page.
            info.setPageNum(pagerNumber);
            String message = GetSearchRouteRequester.commit(info);
            // A null reply, an unparsable body, or any code other than RETURN_SUCCODE all yield
            // null, which onPostExecute reports as a failed load.
            if (message != null) {

                data = (SearchRouteResult) JsonHelper.jsonToObject(message,
                        SearchRouteResult.class);
                if (data != null) {
                    int code = data.getCode();
                    data.getMessage();
                    if (code == Constants.RETURN_SUCCODE) {
                        return data;
                    } else if (code == Constants.RETURN_SYSLOSCODE) {

                        return null;
                    } else if (code == Constants.RETURN_SERLOSCODE) {
                        return null;
                    }
                    return null;

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(SearchRouteResult data) {
            // 将响应的数据更新适配器
            hideProgress();
            // Cleared before the UI updates so that the next pull can start a new task.
            isLoading = false;
            // 停止刷新
            mPullRefreshListView.onRefreshComplete();
            if (data != null) {

                List<RouteInfo> mArray = data.getData().getRouteVo();
                if (mArray != null) {
                    // A full page, e.g. 10 rows, advances the counter and keeps pulling on; a
                    // short page ends paging. On failure pagerNumber is unchanged, so the next
                    // pull asks for the same page again.
                    if (mArray.size() >= PAGERTOTAL) {
                        pagerNumber++;
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else if (mArray.size() < PAGERTOTAL) {

                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    mergeListItem(mArray);
                } else {
                    // A result with no row list keeps pulling enabled without advancing the page,
                    // so the next pull tries the same page again.
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                }
            } else {
                showToast("加载失败!");
            }

            super.onPostExecute(data);

        }

    }

    /**
     * Appends to mData, the list handed to the adapter, then redraws; before an adapter exists
     * only the list grows.
     */
    private void mergeListItem(List<RouteInfo> newallitems) {
        for (RouteInfo item : newallitems) {
            mData.add(item);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        /**
         * Static and synchronized, this list remembers which URIs were already shown, so each
         * image fades in once; onDestroy clears it.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Later loads of the same URI, e.g. when scrolling back, appear without the 500 ms
                // fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    public void onLastItemVisible() {

    }

    @Override
    public void onDestroy() {
        if (AnimateFirstDisplayListener.displayedImages != null) {
            AnimateFirstDisplayListener.displayedImages.clear();
        }
        super.onDestroy();
    }

    private void getData() {
        if (!isLoading) {
            // A new task is created each time, because an AsyncTask instance can run only once.
            new GetDataTask().execute();
        }

    }
}
