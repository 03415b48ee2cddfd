/*
 * Builds and submits a carpool order from a route passed in by the caller. On creation the route
 * is read from the launching intent or from saved state, and the views are bound, wired and then
 * filled from it in that order. On submit, checkSubmit validates the form and builds orderInfo,
 * and createOrder hands it to a background runnable along with mHandler. mHandler then receives
 * the outcome on the main thread, either opening the order detail screen or showing the error
 * text. The remark field round-trips through a separate edit screen via startActivityForResult.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.CreateOrderInfo;
import com.dortalin.android.bean.RouteInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.dialog.DateTimePickerDialog;
import com.dortalin.android.response.OrderVoResult;
import com.dortalin.android.runnable.CreateOrderRun;
import com.dortalin.android.util.DateUtil;
import com.dortalin.android.util.ExecutorServiceHelper;

import java.util.Date;

//拼单创建界面，在这里创建即可发布拼车信息
public class CreateOrderActivity extends BaseActivity {

	private TextView order_lbl_name;
	private TextView order_txt_name;
	private TextView order_txt_citystartname;
	private TextView order_txt_cityendname;
	private TextView order_txt_choosedate;
	private TextView order_txt_time;
	private TextView order_txt_date;
	private TextView order_lbl_fee;
	private TextView order_txt_phone;
	private TextView order_txt_dec, layout_bao;
	private RelativeLayout layout_pay;

	private EditText order_txt_fee;

	private Button button_submit;

	private RadioGroup order_radio_global;

	/**
	 * Route the order is created for; while it is null, initData fills nothing and checkSubmit
	 * always returns false, so no order can be sent.
	 */
	private RouteInfo info = null;
	// 标识是否带入了路线信息
	private boolean isNew = false;
	/**
	 * Raw schedule code copied from the route; "3" marks a one-off trip whose date comes from the
	 * route itself, and the other codes need a date picked on screen.
	 */
	private String dateType;

	// 用户类型，1为乘客，其他为车主
	private int userType;

	/**
	 * Request code for the remark edit screen, matched again in onActivityResult.
	 */
	private int requestMark = 202;

	private AppGlobal mAppGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createorder);
		Bundle bundle = null;
		// A fresh start reads the route from the intent extras, while a recreation reads it from
		// the bundle written by onSaveInstanceState under the same "routeInfo" key.
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}

		if (bundle != null) {
			isNew = true;
			info = (RouteInfo) bundle.getSerializable("routeInfo");
		} else {
			isNew = false;
		}

		mAppGlobal = (AppGlobal) getApplication();

		// The order matters: initData changes views that initView looks up and forces visible.
		initView();
		initListener();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Keeps the route across recreation so the form can be refilled.
			outState.putSerializable("routeInfo", info);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		// 标题名
		((TextView) findViewById(R.id.login_lbl_regis)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.login_lbl_name)).setText("拼单创建");
		ImageView imgBack = ((ImageView) findViewById(R.id.login_lbl_back));
		imgBack.setVisibility(View.VISIBLE);

		order_lbl_name = (TextView) findViewById(R.id.order_lbl_name);
		order_txt_name = (TextView) findViewById(R.id.order_txt_name);

		order_txt_citystartname = (TextView) findViewById(R.id.order_txt_citystartname);
		order_txt_cityendname = (TextView) findViewById(R.id.order_txt_cityendname);
		order_txt_choosedate = (TextView) findViewById(R.id.order_txt_choosedate);
		order_txt_time = (TextView) findViewById(R.id.order_txt_time);
		order_txt_date = (TextView) findViewById(R.id.order_txt_date);
		order_lbl_fee = (TextView) findViewById(R.id.order_lbl_fee);
		order_txt_phone = (TextView) findViewById(R.id.order_txt_phone);
		order_txt_fee = (EditText) findViewById(R.id.order_txt_fee);
		order_txt_dec = (TextView) findViewById(R.id.order_txt_dec);

		layout_pay = (RelativeLayout) findViewById(R.id.layout_pay);
		layout_bao = (TextView) findViewById(R.id.layout_bao);

		order_radio_global = (RadioGroup) findViewById(R.id.order_radio_global);

		button_submit = (Button) findViewById(R.id.button_submit);

		// Everything starts visible here, and initData then hides whatever does not apply to the
		// route's user type or schedule.
		layout_pay.setVisibility(View.VISIBLE);
		order_txt_choosedate.setVisibility(View.VISIBLE);
		order_radio_global.setVisibility(View.VISIBLE);
		order_txt_fee.setVisibility(View.VISIBLE);

		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 数据提交
	 */
	CreateOrderInfo orderInfo;

	private void initData() {
		if (info != null) {
			userType = info.getUserVo().getUserType();
			String userName = "";
			// Passengers get no payment section, while drivers keep it but show a fixed negotiable
			// label in place of the fee input.
			if (userType == Constants.identity_chengke) {
				layout_pay.setVisibility(View.GONE);
				userName = "乘客";
			} else {
				userName = "车主";
				order_lbl_fee.setText("面议");
				order_txt_fee.setVisibility(View.GONE);
			}
			order_txt_name.setText(userName);
			order_lbl_name.setText(info.getUserVo().getUserNickName());
			order_txt_phone.setText(info.getUserVo().getPhoneNum());
			order_txt_citystartname.setText(info.getStartAdress());
			order_txt_cityendname.setText(info.getEndAdress());

			layout_bao.setText("还未享受免费参保");
			// Defaults to the not-insured text and switches only when the logged-in user's status
			// is exactly "1".
			if (!TextUtils.isEmpty(mAppGlobal.getUserInfo().getInsurdStatus())) {
				if ("1".equals(mAppGlobal.getUserInfo().getInsurdStatus())) {
					layout_bao.setText("已享受免费参保");
				} else {
					layout_bao.setText("还未享受免费参保");
				}
			}

			String date = "";
			dateType = info.getDateType();
			order_txt_time.setText("  " + info.getTime());
			// A dateType outside "1" to "4" leaves the date label empty.
			if ("1".equals(dateType)) {
				date = "工作日";
			} else if ("2".equals(dateType)) {
				date = "周末";
			} else if ("3".equals(dateType)) {
				// A one-off trip already carries its date, so the date picker is hidden.
				order_txt_choosedate.setVisibility(View.GONE);
				date = "临时：" + info.getDate();
			} else if ("4".equals(dateType)) {
				date = "每天";
			}
			order_txt_date.setText(date);
		}
	}

	/**
	 * 监听事件
	 */
	private void initListener() {
		order_txt_dec.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Sends the current remark, or "" when empty, so the edit screen opens prefilled.
				getIntents(
						"publishmark",
						TextUtils.isEmpty(order_txt_dec.getText()) ? ""
								: order_txt_dec.getText().toString());
			}
		});

		// -----------------------------选择出车具体时间-----------------------------
		order_txt_choosedate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
						CreateOrderActivity.this);
				dateTimePicKDialog
						.dateTimePicKDialog(order_txt_choosedate, 1);// 初始化日期时间
			}
		});

		// -----------------------------参保状态-----------------------------
		layout_bao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				// A logged-in user goes to the policy detail screen if the status is "1" and to
				// enrollment otherwise; a guest is sent to login with a flag naming the enrollment
				// screen.
				if (isLogin(mAppGlobal)) {
					UserInfo userInfo = mAppGlobal.getUserInfo();
					String insurdStatus = userInfo.getInsurdStatus();
					if ("1".equals(insurdStatus)) {
						// 这里跳转到参保详情界面
						intent = new Intent(CreateOrderActivity.this, NewPolicyDetailActivity.class);
					} else {
						// 这里跳转到入保界面
						intent = new Intent(CreateOrderActivity.this, NewPolicyActivity.class);
					}
				} else {
					showToast("您还没有登录,请先登录!");
					intent = new Intent(CreateOrderActivity.this, LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "NewPolicyActivity");
					intent.putExtras(bundle);
				}
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);

			}
		});
		// 提交数据
		button_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (checkSubmit()) {
					// 进行提交数据
					createOrder();
				}
			}
		});
	}

	/**
	 * 备注
	 */
	private void getIntents(String flag, String textValue) {
		// The edit screen gets the "publishmark" flag and the current text, and its reply is read
		// in onActivityResult under the "txtValue" key.
		Intent intent = new Intent(this, UpdateInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Flag", flag);
		bundle.putString("textValue", textValue);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestMark);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * 检查提交
	 */
	private boolean checkSubmit() {
		boolean flag = false;
		if (info != null) {
			// A new order object is built on each attempt, so the result of a failed check is
			// never reused.
			orderInfo = new CreateOrderInfo();
			orderInfo.setLineId(info.getLineID());

			// An empty fee is stored as "", and drivers send payType 0 with no fee.
			if (userType == Constants.identity_chengke) {// 乘客
				String fee = order_txt_fee.getText().toString();
				if (TextUtils.isEmpty(fee)) {
					orderInfo.setFee("");
				} else {
					orderInfo.setFee(fee);
				}
			} else {// 车主
				orderInfo.setPayType(0);
			}

			// For example, dateType "1" with nothing picked shows the prompt and returns false,
			// while dateType "3", or any code not listed, takes the route's own date and skips the
			// picker check.
			boolean dateIsNeed = false;
			if ("1".equals(dateType)) {
				dateIsNeed = true;
			} else if ("2".equals(dateType)) {
				dateIsNeed = true;
			} else if ("3".equals(dateType)) {
				dateIsNeed = false;
			} else if ("4".equals(dateType)) {
				dateIsNeed = true;
			}

			String choosedate = order_txt_choosedate.getText().toString();
			flag = dateIsNeed;
			if (flag) {
				if (TextUtils.isEmpty(choosedate)) {
					showToast("请选择具体时间");
					return false;
				}
			} else {
				choosedate = info.getDate();
			}

			// The departure is formed as the chosen date, a space, and the route time, then
			// checked against the current time formatted as "yyyy-MM-dd HH:mm"; when compare_date
			// returns false, the order is refused.
			Date date = new Date();
			String timeNow = DateUtil.getSimpleDateFormat(date,
					"yyyy-MM-dd HH:mm");
			if (!DateUtil.compare_date(choosedate
					+ " "
					+ info.getTime(), timeNow)) {
				flag = false;
				showToast("发车时间不能小于当前时间");
				return flag;
			}

			String mark = order_txt_dec.getText().toString();
			if (TextUtils.isEmpty(choosedate)) {
				orderInfo.setMark("");
			} else {
				orderInfo.setMark(mark);
			}

			// Only at this point is the object complete: line, fee or pay type, mark, date and
			// user id.
			orderInfo.setDate(choosedate);
			orderInfo.setUserId(mAppGlobal.getUserInfo().getUserID());

			flag = true;
		}

		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle b = data.getExtras();
			// Only the remark screen's reply is handled here, and its text replaces the remark
			// field.
			if (requestCode == requestMark) {
				String txtValue = b.getString("txtValue");
				order_txt_dec.setText(txtValue);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 拼单创建
	 */
	private void createOrder() {
		// The progress indicator stays up until mHandler receives a message and calls
		// hideProgress.
		showProgress("正在发送数据...");
		// The runnable gets mHandler, which is how the result comes back to this screen.
		ExecutorServiceHelper.getInstance().commit(
				new CreateOrderRun(mHandler, orderInfo));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the screen is finishing, the result is dropped, so no toast is shown and no
			// screen is started from a closing activity.
			if (!isFinishing()) {
				hideProgress();
				switch (msg.what) {
				case Constants.SUC:
					// A success message carries an OrderVoResult, whose order is passed to the
					// detail screen as "orderVo".
					OrderVoResult result = (OrderVoResult) msg.obj;
					Toast.makeText(CreateOrderActivity.this, "发送成功", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(CreateOrderActivity.this,
							OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderVo", result.getData().getOrderVo());
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				// Each failure code carries displayable text in msg.obj, and it is shown as a long
				// toast.
				case Constants.NOCONNECT:
					Toast.makeText(CreateOrderActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.SYSLOS:
					Toast.makeText(CreateOrderActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.SERLOS:
					Toast.makeText(CreateOrderActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.LOS:
					Toast.makeText(CreateOrderActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};
}
