/*
 * Lets the user publish a new route or edit an existing one. onCreate turns on edit mode when the
 * intent extras or the saved state hold a "routeInfo", builds the views and listeners, and in edit
 * mode fills the form from that RouteInfo. The start place, end place and mark are chosen in other
 * screens started for a result, and onActivityResult writes what comes back into the fields that
 * checkSearch later reads. On submit, checkSearch checks the form and builds a PublishInfo. That
 * object goes to a publish or update runnable on the shared executor, and mHandler takes the reply
 * on the main thread.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.PublishInfo;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.dialog.DateTimePickerDialog;
import com.dortalin.android.response.PublishRouteResult;
import com.dortalin.android.runnable.PublishRouteRun;
import com.dortalin.android.runnable.UpdateRouteRun;
import com.dortalin.android.util.DateUtil;
import com.dortalin.android.util.ExecutorServiceHelper;

import java.util.Date;

/**
 * 发布和修改路线页面
 */
public class PublishRouteActivity extends BaseActivity {

    private static final String TAG = "PublishRouteActivity";
    //标记
    private TextView txt_mark;
    /**
     * Request codes tell onActivityResult which picker returned. The content search screen and the
     * map search screen share the start and end codes, so their results go through the same
     * branch.
     */
    private int requestStartCode = 200;
    private int requestEndCode = 201;
    private int requestMark = 202;
    private Button button_search;
    //标记，出发城市-坐标，到达城市-坐标
    private String StartPoints = "";
    private String EndPoints = "";
    private String startCity = "";
    private String endCity = "";
    private String startAdress = "";
    private String endAdress = "";
    //对象
    private AppGlobal mAppGlobal;
    /**
     * Set only in edit mode and null when publishing. onSaveInstanceState stores it so the mode
     * survives the page being recreated.
     */
    private RouteInfo routeInfo;
    /**
     * Rebuilt by checkSearch on every valid submit and handed to the runnable, so it always holds
     * the latest form values.
     */
    private PublishInfo info;
    //页面得到实际控件:路线标签; 精灵图标; 起点文本；终点文本；定位图标
    private RadioGroup rgbSearch_global;
    private RadioGroup rgbIdentity_global;
    private TextView txtDate;
    private ImageView city_img_end;
    private ImageView city_img_start;
    private TextView city_end_txtname;
    private TextView city_start_txtname;
    //控件：日期；起点布局；终点布局
    private TextView txtTime;
    private RelativeLayout layout_startchoose;
    private RelativeLayout layout_endcity;
    // 是否为修改路线
    private boolean isEdit = false;

    /*******************************************************************************/
    private Handler mHandler = new Handler() {
        // Created with the no-argument constructor while the activity is built, so replies from
        // the worker runnables are handled on the main thread. A finishing page returns at once,
        // with no toast and no navigation. Every other message first hides the progress dialog
        // shown at submit.
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            switch (msg.what) {
                case Constants.SUC://成功
                    // Posts QRY_MYROUTE with arg 1 through the app message manager before this
                    // page leaves.
                    mAppGlobal.getMsgManager().notifyMsgHandle(Constants.QRY_MYROUTE, Constants.QRY_MYROUTE_WHAT, 1, "");
                    // For SUC the runnable must put a PublishRouteResult in obj. Its getData gives
                    // the saved route, whose line id comes from the server even for a new route.
                    PublishRouteResult result = (PublishRouteResult) msg.obj;
                    Toast.makeText(PublishRouteActivity.this,
                            isEdit ? "修改成功" : "发布成功",
                            Toast.LENGTH_LONG).show();
                    // 根据返回的对象进入详情页面
                    RouteInfo info = result.getData();
                    Intent intent = new Intent(PublishRouteActivity.this,
                            MyRouteDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("routeInfo", info);
                    // 发布路线，线路ID从后台得到
                    bundle.putString("linkId", info.getLineID());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // Finishing means Back from the detail page does not return to this filled-in
                    // form.
                    finish();
                    break;

                // Error replies carry their text in obj. Appending "" turns a null obj into the
                // text "null" instead of throwing. A what value not listed here only hides the
                // progress dialog.
                case Constants.NOCONNECT:
                    Toast.makeText(PublishRouteActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;

                case Constants.SYSLOS:
                    Toast.makeText(PublishRouteActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                case Constants.SERLOS:
                    Toast.makeText(PublishRouteActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                case Constants.LOS:
                    Toast.makeText(PublishRouteActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_publish);
        Log.d(TAG, "on create");
        mAppGlobal = (AppGlobal) getApplication();
        super.onCreate(savedInstanceState);
        // 判断是否通过修改路线传递过来的值
        Bundle bundle = null;
        // After the page is recreated, the saved state replaces the intent extras. Both use the
        // same "routeInfo" key.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }
        // Only a bundle, intent extras or saved state, that holds a "routeInfo" puts the page into
        // edit mode.
        if (null != bundle && null != bundle.getSerializable("routeInfo")) {
            isEdit = true;
            routeInfo = (RouteInfo) bundle.getSerializable("routeInfo");
        } else {
            isEdit = false;
        }
        // initViews must run first because the other two use the views it finds. initListener runs
        // before initData, so the radio checks in initData fire the date-type listener. initData
        // then overwrites the date and time that listener set.
        initViews();
        initListener();
        if (isEdit) {
            initData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the route being edited, so a recreated page stays in edit mode.
        outState.putSerializable("routeInfo", routeInfo);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        // 初始化title
        TextView txtTitleName = (TextView) findViewById(R.id.login_lbl_name);
        // isEdit must already be set, because both the title and the submit button text depend on
        // it.
        txtTitleName.setText(isEdit ? "修改路线" : "发布路线");
        TextView txtRegis = (TextView) findViewById(R.id.login_lbl_regis);
        txtRegis.setVisibility(View.INVISIBLE);
        ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //找到实际控件
        city_img_start = (ImageView) findViewById(R.id.city_img_start);
        city_img_end = (ImageView) findViewById(R.id.city_img_end);
        txt_mark = (TextView) findViewById(R.id.publish_txt_beizhu);
        txtDate = (TextView) findViewById(R.id.choose_txttime);
        city_end_txtname = (TextView) findViewById(R.id.city_end_txtname);
        city_start_txtname = (TextView) findViewById(R.id.city_start_txtname);
        txtTime = (TextView) findViewById(R.id.choose_txtdate);
        rgbSearch_global = (RadioGroup) findViewById(R.id.search_radio_global);
        rgbIdentity_global = (RadioGroup) findViewById(R.id.identity_radio_global);
        layout_startchoose = (RelativeLayout) findViewById(R.id.layout_startchoose);
        layout_endcity = (RelativeLayout) findViewById(R.id.layout_endcity);
        button_search = (Button) findViewById(R.id.button_search);
        button_search.setText(isEdit ? "修改路线" : "发布路线");
    }

    private void initListener() {
        // 实现标记点击事件
        txt_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到“更多”界面（修改标记）
                getIntentToMark("publishmark", TextUtils.isEmpty(txt_mark.getText()) ? "" : txt_mark.getText().toString());
            }
        });
        button_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkSearch both checks the form and fills info. Progress is shown and a
                // runnable is committed only when it returns true.
                if (checkSearch()) {
                    showProgress("正在请求中...");
                    if (!isEdit) {
                        // Publishing and updating differ only in the runnable. Both get the same
                        // info and reply through mHandler.
                        ExecutorServiceHelper.getInstance().commit(new PublishRouteRun(mHandler, info));
                    } else {

                        ExecutorServiceHelper.getInstance().commit(new UpdateRouteRun(mHandler, info));
                    }
                }
            }
        });
        //改变日期显示
        rgbSearch_global.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the temp type shows a date and defaults it to today. Every switch resets the
                // time to 09:00, so a time picked before changing type is lost.
                if (checkedId == R.id.search_radio_temp) {
                    //默认当前日期
                    txtDate.setText(DateUtil.getSimpleDateFormat(new Date(), "yyyy-MM-dd"));
                    //默认时间
                    txtTime.setText("09:00");
                    //日期可见
                    txtDate.setVisibility(View.VISIBLE);
                } else {
                    txtTime.setText("09:00");
                    //日期不可见
                    txtDate.setVisibility(View.GONE);
                }

            }
        });
        //点击输入日期，绑定日期输入框
        txtDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The second argument is 1 for txtDate, the view the listener above fills with a
                // yyyy-MM-dd date, and 2 for txtTime.
                DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(PublishRouteActivity.this);
                dateTimePicKDialog.dateTimePicKDialog(txtDate, 1);
            }
        });
        //点击输入时间，绑定时间输入框
        txtTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(PublishRouteActivity.this);
                dateTimePicKDialog.dateTimePicKDialog(txtTime, 2);
            }
        });
        //点击出发地布局，跳转到城市信息搜索界面
        layout_startchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "start" or "end" flag picks which side's current city and address go to the
                // search screen.
                getIntentToContent("start", requestStartCode);
            }
        });
        //点击目的地布局，跳转到城市信息搜索界面
        layout_endcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntentToContent("end", requestEndCode);
            }
        });
        //点击出发地定位图标，跳转到地图信息搜索界面
        city_img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen is started with the same request codes as the content search, so
                // its result updates the same fields.
                getIntentToMap("start", requestStartCode);
            }
        });
        //点击目的地定位图标，跳转到地图信息搜索界面
        city_img_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntentToMap("end", requestEndCode);
            }
        });
    }

    /**
     * Maps the route's date type back to a radio button, the reverse of the mapping in
     * checkSearch. For example, "3" checks the temp button: the listener shows txtDate set to
     * today, and the line below replaces it with the route's own date. Text that cannot be parsed
     * counts as 1. A number outside 1 to 4 checks no button.
     */
    private void initData() {
        if (null != routeInfo) {
            startCity = routeInfo.getCity();
            endCity = routeInfo.getEndCity();
            StartPoints = routeInfo.getStartPoint();
            EndPoints = routeInfo.getEndPoint();
            startAdress = routeInfo.getStartAdress();
            endAdress = routeInfo.getEndAdress();
            String dateTypes = routeInfo.getDateType();
            // 选择出行日期类型，解析失败时默认为1
            int dateType = 1;
            try {
                dateType = Integer.parseInt(dateTypes);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (dateType == 1) {
                rgbSearch_global.check(R.id.search_radio_day);
            } else if (dateType == 2) {
                rgbSearch_global.check(R.id.search_radio_week);
            } else if (dateType == 3) {
                rgbSearch_global.check(R.id.search_radio_temp);
            } else if (dateType == 4) {
                rgbSearch_global.check(R.id.search_radio_everyday);
            }
            if (dateType == 3) {
                txtDate.setText(routeInfo.getDate());
            }
            // 选择身份类型:1顾客2车主
            int userType = routeInfo.getUserVo().getUserType();
            if (userType == Constants.identity_chengke) {
                rgbIdentity_global.check(R.id.identity_radio_custom);
            } else if (userType == Constants.identity_chezhu) {
                rgbIdentity_global.check(R.id.identity_radio_chezhu);
            }
            // Must come after the radio checks, because the date-type listener resets the time to
            // 09:00.
            txtTime.setText(routeInfo.getTime());
            txt_mark.setText(routeInfo.getMark());
            // The shown names are what checkSearch tests for emptiness, so an edited route passes
            // that check without any new pick.
            city_start_txtname.setText(routeInfo.getStartAdress());
            city_end_txtname.setText(routeInfo.getEndAdress());
        }

    }

    //‘发布路线’按钮校验
    private boolean checkSearch() {
        //获得出发地名称（用作判空）
        String city_start_name = city_start_txtname.getText().toString();
        // TextUtils判断字符串是否为空或者null
        if (TextUtils.isEmpty(city_start_name)) {
            showToast("请您选择出发地");
            return false;
        }
        //获得目的地名称（用作判空）
        String city_end_name = city_end_txtname.getText().toString();
        // TextUtils判断字符串是否为空或者null
        if (TextUtils.isEmpty(city_end_name)) {
            showToast("请您选择目的地");
            return false;
        }
        //获得标记
        String mark = txt_mark.getText().toString();
        // TextUtils判断字符串是否为空或者null
        if (TextUtils.isEmpty(mark)) {
            mark = "";
        }
        // With no date-type button checked, getCheckedRadioButtonId matches none of the ids and
        // dateType stays 1.
        info = new PublishInfo();
        int dateType = 1;
        if (rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_day) {
            dateType = 1;
        } else if (rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_week) {
            dateType = 2;
        } else if (rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_temp) {
            dateType = 3;
        } else if (rgbSearch_global.getCheckedRadioButtonId() == R.id.search_radio_everyday) {
            dateType = 4;
        }

        // Only date type 3 sends a date. Every other type sends "".
        if (dateType == 3) {
            // 指定日期
            info.setDate(txtDate.getText().toString());
        } else {
            info.setDate("");
        }

        // With no identity button checked, the user type stays passenger.
        int userType = Constants.identity_chengke;
        if (rgbIdentity_global.getCheckedRadioButtonId() == R.id.identity_radio_custom) {
            userType = Constants.identity_chengke;
        } else if (rgbIdentity_global.getCheckedRadioButtonId() == R.id.identity_radio_chezhu) {
            userType = Constants.identity_chezhu;
        }
        //分别给发布路线实体赋值
        if (startCity.equals(endCity)) {
            info.setLineLongDisFlag(1);
        } else {
            info.setLineLongDisFlag(2);
        }
        info.setCity(startCity);
        info.setEndCity(endCity);
        info.setStartPoint(StartPoints);
        info.setEndPoint(EndPoints);
        info.setDateType(dateType);
        info.setUserType(userType);
        info.setTime(txtTime.getText().toString());
        info.setStartAdress(startAdress);
        info.setEndAdress(endAdress);
        info.setMark(mark);
        // Needs a logged-in user in AppGlobal, because getUserInfo is dereferenced directly.
        info.setUserId(mAppGlobal.getUserInfo().getUserID());
        // An update sends the existing line id. A new route sends "", and the server returns the
        // new id in the SUC result.
        info.setLineId(isEdit ? routeInfo.getLineID() : "");
        return true;
    }

    //跳转到城市信息搜索界面
    private void getIntentToContent(String flag, int requestCode) {
        // Callers pass the start or end code, and that value alone decides which branch of
        // onActivityResult runs.
        Intent intent = new Intent(PublishRouteActivity.this, ContentSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        String city = "", address = "";
        // Any flag other than "start" sends the end side's city and address.
        if ("start".equals(flag)) {
            city = startCity;
            address = startAdress;
        } else {
            city = endCity;
            address = endAdress;
        }
        bundle.putString("city", city);
        bundle.putString("address", address);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    //跳转到地图信息搜索界面
    private void getIntentToMap(String flag, int requestCode) {
        Intent intent = new Intent(PublishRouteActivity.this, MapSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        String city = "", address = "";
        if ("start".equals(flag)) {
            city = startCity;
            address = startAdress;
        } else {
            city = endCity;
            address = endAdress;
        }
        bundle.putString("city", city);
        bundle.putString("address", address);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    //跳转到更多（修改标记）界面
    private void getIntentToMark(String flag, String textValue) {
        Intent intent = new Intent(PublishRouteActivity.this, UpdateInfoActivity.class);
        Bundle bundle = new Bundle();
        // The mark goes out under "textValue", and onActivityResult reads the answer under
        // "txtValue".
        bundle.putString("Flag", flag);
        bundle.putString("textValue", textValue);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestMark);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data intent is ignored completely, and super.onActivityResult is not
        // called for it.
        if (data != null) {
            Bundle bundle = data.getExtras();
            //假如是点击了出发地，跳转到城市信息搜索界面
            if (requestCode == requestStartCode) {
                // The start values are cleared before resultCode is checked. So if data comes back
                // with a result other than RESULT_OK, the start city, point and address are left
                // empty, while city_start_txtname keeps its old text.
                StartPoints = "";
                startCity = "";
                startAdress = "";
                String cityName = bundle.getString("cityName");
                String StartPoint = bundle.getString("StartPoint");
                String searchKey = bundle.getString("searchKey");
                if (resultCode == RESULT_OK) {
                    city_start_txtname.setText(searchKey);
                    StartPoints = StartPoint;
                    startCity = cityName;
                    startAdress = searchKey;
                }
            }
            //假如是点击了目的地，跳转到城市信息搜索界面
            else if (requestCode == requestEndCode) {
                // Same as the start branch: a result that is not OK leaves the end values empty
                // and the shown end name unchanged.
                EndPoints = "";
                endCity = "";
                endAdress = "";
                String cityName = bundle.getString("cityName");
                String EndPoint = bundle.getString("EndPoint");
                String searchKey = bundle.getString("searchKey");
                if (resultCode == RESULT_OK) {
                    city_end_txtname.setText(searchKey);
                    EndPoints = EndPoint;
                    endCity = cityName;
                    endAdress = searchKey;
                }
            }
            //假如是点击了标记，跳转到更多（修改标记）界面
            else if (requestCode == requestMark) {
                // The mark is applied whatever the result code is.
                String txtValue = bundle.getString("txtValue");
                txt_mark.setText(txtValue);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
