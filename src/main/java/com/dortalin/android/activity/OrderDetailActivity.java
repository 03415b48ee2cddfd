/*
 * Shows one order's details and lets the user send a status change for it. The OrderVo comes from
 * the launch intent extras or from restored state. initView binds the views and hides every action
 * button, then initData fills the text and reveals the buttons chosen by the order's showType.
 * initListener must run after initView, because it uses the same view fields. A button click goes
 * to commit, which shows progress and hands an UpdateMyOrderRun to a shared executor; the result
 * comes back through mHandler, which closes the progress, shows a toast and, on success, closes
 * the screen.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.OrderVo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.runnable.UpdateMyOrderRun;
import com.dortalin.android.util.ExecutorServiceHelper;

public class OrderDetailActivity extends BaseActivity {
	private OrderVo orderInfo = null;
	
	/**
	 * Set to true whenever a bundle is present, even if that bundle holds no order.
	 */
	private boolean isNew = false;
	
	private String dateType;
	private AppGlobal mAppGlobal;
	private Button button_cancel ;
	private Button button_ok;
	private Button button_finish;
	
	private TextView order_lbl_name;
    private TextView order_txt_name;
    private TextView order_txt_citystartname;
    private TextView order_txt_cityendname;
    private TextView order_txt_date;
    private TextView order_txt_phone;
    private TextView order_txt_fee;
    private TextView order_txt_mark;
    private TextView order_txtl_status;
    private TextView order_txt_orderid;
    private TextView info_txt_baoxian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);

		// Saved state is preferred over the intent extras. Both use the key "orderVo", so a
		// recreated activity reloads the order written in onSaveInstanceState.
		Bundle bundle = null;
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}

		// If the bundle lacks "orderVo", orderInfo stays null and initData leaves every view at
		// its layout default.
		if (bundle != null) {
			isNew = true;
			orderInfo = (OrderVo) bundle.getSerializable("orderVo");
		} else {
			isNew = false;
		}

		// Must be set before initData, which reads the user's insured status from it.
		mAppGlobal = (AppGlobal) getApplication();
		initView();
		initListener();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key that onCreate reads back.
			savedInstanceState.putSerializable("orderVo", orderInfo);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the header, the order fields and the three action buttons, and wires the back arrow to
	 * finish().
	 */
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.login_lbl_regis);
		tv.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.login_lbl_name);
		title.setText("拼单信息");
		ImageView ivBack = (ImageView) findViewById(R.id.login_lbl_back);
		ivBack.setVisibility(View.VISIBLE);

		order_lbl_name = ((TextView) findViewById(R.id.order_lbl_name));
		order_txt_name = ((TextView) findViewById(R.id.order_txt_name));
		order_txt_citystartname = ((TextView) findViewById(R.id.order_txt_citystartname));
		order_txt_cityendname = ((TextView) findViewById(R.id.order_txt_cityendname));
		
		order_txt_date = ((TextView) findViewById(R.id.order_txt_date));
		order_txt_phone = ((TextView) findViewById(R.id.order_txt_phone));
		order_txt_fee = ((TextView) findViewById(R.id.order_txt_fee));
		order_txt_mark = ((TextView) findViewById(R.id.order_txt_mark));
		order_txtl_status = ((TextView) findViewById(R.id.order_txtl_status));
		order_txt_orderid = ((TextView) findViewById(R.id.order_txt_orderid));
		info_txt_baoxian = ((TextView) findViewById(R.id.info_txt_baoxian));
		
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_finish = (Button) findViewById(R.id.button_finish);
		
		// All three start hidden so that initData only has to turn on the ones a given showType
		// calls for.
		button_cancel.setVisibility(View.GONE);
		button_ok.setVisibility(View.GONE);
		button_finish.setVisibility(View.GONE);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Does nothing without an order. Otherwise it copies the order's fields into the views,
	 * joining city and address, and date and time, with spaces between them.
	 */
	private void initData()
	{
		if(orderInfo != null)
		{
			final String userType = orderInfo.getUserType();
			order_txt_orderid.setText(orderInfo.getOrderNo());
			order_lbl_name.setText(userType);
			order_txt_name.setText(orderInfo.getUserNickName());
			order_txt_phone.setText(orderInfo.getmPhone());
			order_txt_citystartname.setText(orderInfo.getStartCity() + "  " + orderInfo.getStartAdress());
			order_txt_cityendname.setText(orderInfo.getEndCity() + "   " + orderInfo.getEndAdress());
			order_txt_date.setText(orderInfo.getDate() + "  " + orderInfo.getTime());
			order_txtl_status.setText(orderInfo.getStatusName());
			order_txt_mark.setText(orderInfo.getMark());
			order_txt_fee.setText(orderInfo.getFee());
			
			// The default text stays unless the status is exactly "1". An empty, null or any other
			// value, such as "0", keeps the default.
			info_txt_baoxian.setText("还未享受免费参保");
			if (!TextUtils.isEmpty(mAppGlobal.getUserInfo().getInsurdStatus())) {
				if ("1".equals(mAppGlobal.getUserInfo().getInsurdStatus())) {
					info_txt_baoxian.setText("已享受免费参保");
				} else {
					info_txt_baoxian.setText("还未享受免费参保");
				}
			}
			
			// Button mapping: "1" shows cancel, "2" ok, "3" finish, "4" cancel and ok, and "0"
			// none. Any other value, null included, falls through to cancel only.
			final String showType = orderInfo.getShowType();
			if ("1".equals(showType)) {
				button_cancel.setVisibility(View.VISIBLE);
			} else if ("2".equals(showType)) {
				button_ok.setVisibility(View.VISIBLE);
			} else if ("3".equals(showType)) {
				button_finish.setVisibility(View.VISIBLE);
			} else if ("4".equals(showType)) {
				button_cancel.setVisibility(View.VISIBLE);
				button_ok.setVisibility(View.VISIBLE);
			} else if ("0".equals(showType)) {
				// no action buttons for this type
			} else {
				button_cancel.setVisibility(View.VISIBLE);
			}
			
			
		}
	}
	
	private void initListener() {
		info_txt_baoxian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判段是否已经享受保险
				Intent intent = null;
				// When logged in, insured status "1" opens NewPolicyDetailActivity and anything
				// else opens NewPolicyActivity. When not logged in, it opens LoginActivity with
				// the flag "NewPolicyActivity" as an extra.
				if (isLogin(mAppGlobal)) {
					final UserInfo userInfo = mAppGlobal.getUserInfo();
					final String insurdStatus = userInfo.getInsurdStatus();
					if ("1".equals(insurdStatus)) {
						intent = new Intent(OrderDetailActivity.this, NewPolicyDetailActivity.class);
					} else {
						intent = new Intent(OrderDetailActivity.this, NewPolicyActivity.class);
					}
				} else {
					showToast("您还没有登录,请先登录!");
					intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
					Bundle b = new Bundle();
					b.putString("flag", "NewPolicyActivity");
					intent.putExtras(b);
				}
				startActivity(intent);
				// Applies the slide animation to whichever screen was chosen above.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		
		// Each button sends a fixed status code: cancel "1", ok "2", finish "3". A null or empty
		// payType is sent as "".
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String payType = orderInfo.getPayType();
				commit("1", TextUtils.isEmpty(payType)?"":payType);
			}
		});

		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String payType = orderInfo.getPayType();
				commit("2", TextUtils.isEmpty(payType)?"":payType);
			}
		});

		button_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String payType = orderInfo.getPayType();
				commit("3", TextUtils.isEmpty(payType)?"":payType);
			}
		});
	}

	/**
	 * Receives the result that UpdateMyOrderRun posts back after commit.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The isFinishing check skips the handling if the activity is already closing.
			if (isFinishing()) {
				return;
			}
			// Runs before the switch, so the progress opened by commit is closed for every message
			// code, including unknown ones.
			hideProgress();
			switch (msg.what) {
			case Constants.SUC:
				Toast.makeText(OrderDetailActivity.this, "发送成功", Toast.LENGTH_LONG).show();
				((AppGlobal) getApplication()).getMsgManager().notifyMsgHandle("qry_myorder", 101, 1, "");
				finish();
				break;
			case Constants.NOCONNECT:
				// Each error case shows msg.obj as the toast text. Concatenating with "" turns a
				// null obj into the text "null".
				Toast.makeText(OrderDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.SYSLOS:
				Toast.makeText(OrderDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.SERLOS:
				Toast.makeText(OrderDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case Constants.LOS:
				Toast.makeText(OrderDetailActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送我的订单
	 */
	private void commit(final String status, final String payType) {
		// The progress shown here stays up until mHandler handles the runnable's reply. The order
		// id and user id are read when the call is made.
		showProgress("正在发送数据...");
		ExecutorServiceHelper.getInstance()
				.commit(new UpdateMyOrderRun(mHandler, status, payType, orderInfo.getOrderId(), mAppGlobal.getUserInfo().getUserID()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
