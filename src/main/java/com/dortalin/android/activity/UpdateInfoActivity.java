/*
 * Edits one field of the signed-in user's profile, or returns a typed text to its caller, using a
 * single text box that is prefilled from "textValue" and whose meaning is chosen by the "Flag"
 * extra. For "policyName" and "publishmark" the text goes back as an activity result. For the
 * profile flags, checkSubmit builds a RigsterInfo that copies the user's other stored fields, and
 * UpdateInfoRun sends it on a background executor. mHandler receives that runnable's results and
 * also the once-a-second countdown ticks that re-enable the verification-code button.
 */
package com.dortalin.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.response.UserLoginResult;
import com.dortalin.android.runnable.GetValidationCodeRun;
import com.dortalin.android.runnable.UpdateInfoRun;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.SettingHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更新用户信息
 */
public class UpdateInfoActivity extends BaseActivity {
	private static final String TAG = "UpdateInfoActivity";

	private EditText pub_name;
	
	private EditText regist_pass;
	private Button btn_getcode;
	private LinearLayout pub_passlayout;
	private Button btn_submit;
	
	private UserInfo userInfo;
	
	private RigsterInfo rigInfo;
	
	private Timer timer;
	/**
	 * Seconds left on the code countdown; startRef resets it to 60, and the timer thread
	 * decrements it, sending each value as arg1.
	 */
	private int timeCount = 60;
	private static final int TIME = 100;
	
	/**
	 * Selects the validation and submit branch in checkSubmit, initData and the submit listener.
	 */
	private String flag;
	private String textValue;
	
	private AppGlobal appGlobal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "on create");
		super.onCreate(savedInstanceState);

		// Saved state is preferred over the launch extras, so flag and textValue survive
		// recreation of the activity.
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras()
				: savedInstanceState;
		flag = bundle.getString("Flag");
		textValue = bundle.getString("textValue");
		setContentView(R.layout.updateinfo);
		appGlobal = (AppGlobal) getApplication();
		// Read once here; checkSubmit copies every field the user is not editing from this object.
		userInfo = appGlobal.getUserInfo();
		initViews();
		initListener();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("Flag", flag);
		outState.putString("textValue", textValue);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		TextView txtRegis = (TextView) findViewById(R.id.login_lbl_regis);
		// The title bar's right label is hidden; button_ok does the submitting.
		txtRegis.setVisibility(View.INVISIBLE);
		txtRegis.setText("确定");
		TextView txtName = (TextView) findViewById(R.id.login_lbl_name);
		txtName.setText("快拼车");
		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pub_name = (EditText) findViewById(R.id.pub_name);
		regist_pass = (EditText) findViewById(R.id.regist_pass);
		btn_submit = (Button) findViewById(R.id.button_ok);
		btn_getcode = (Button) findViewById(R.id.regist_btn_pass);
		pub_passlayout = (LinearLayout) findViewById(R.id.pub_passlayout);
		// The code row starts hidden; for "phone" the watcher shows it once the box differs from
		// the stored number.
		pub_passlayout.setVisibility(View.GONE);
		// Must run after the views are found, because it attaches a watcher to pub_name and sets
		// its text.
		initData();
	}

	private void initListener() {
		btn_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts before the request, and the button stays disabled until the
				// countdown reaches zero.
				if (checkValiCode()) {
					startRef();
					ExecutorServiceHelper.getInstance().commit(
							new GetValidationCodeRun(mHandler, pub_name
									.getText().toString()));
					btn_getcode.setEnabled(false);
				}
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These two flags make no network call; an empty box returns "".
				if("policyName".equals(flag)){
					String pub_txtName = pub_name.getText().toString();
					if(TextUtils.isEmpty(pub_txtName)){
						pub_txtName = "";
					}
					closeForm(pub_txtName);
					
				}else if("publishmark".equals(flag)){
					String pub_txtName = pub_name.getText().toString();
					if(TextUtils.isEmpty(pub_txtName)){
						pub_txtName = "";
					}
					closeForm(pub_txtName);
				}else if (checkSubmit()) {
					showProgress("正在提交数据...");
					ExecutorServiceHelper.getInstance().commit(
							new UpdateInfoRun(mHandler, rigInfo));

				}
			}
		});

	}

	/**
	 * 校验获取验证码表单
	 */
	private boolean checkValiCode() {
		// Only emptiness is checked, so any non-empty text is sent as the phone number.
		boolean success = true;
		String phoneNum = pub_name.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请您输入手机号码！");
			success = false;
		}
		return success;
	}

	/**
	 * 校验修改信息表单
	 */
	private boolean checkSubmit() {
		// Returns false after a toast on bad input, and true only once rigInfo is fully populated.
		boolean success = false;
		// A fresh object on each attempt keeps values from an earlier attempt out of this request.
		rigInfo = new RigsterInfo();
		String pub_txtName = pub_name.getText().toString();
		String phoneNum = "";
		String userNickName = "";
		String pass = "";
		String weixin = "";
		String qq = "";
		
		// Each branch takes the edited field from the box and copies the rest from userInfo, so
		// the update carries the whole profile; pass is non-empty only when a changed phone number
		// needs a code.
		if("username".equals(flag)){
			if(TextUtils.isEmpty(pub_txtName)){
				showToast("请您输入用户昵称！");
				return success;
			}
			phoneNum = userInfo.getPhoneNum();
			userNickName = pub_txtName;
			pass = "";
			if(!TextUtils.isEmpty(userInfo.getQqNum())){
				qq = userInfo.getQqNum();
			}
			if(!TextUtils.isEmpty(userInfo.getWeiXinNum())){
				weixin = userInfo.getWeiXinNum();
			}
		}else if("phone".equals(flag)){
			if(TextUtils.isEmpty(pub_txtName)){
				showToast("请您输入手机号码！");
				return success;
			}
			// Example: with 13800000000 stored and typed, no code is needed; any other number
			// requires the code in regist_pass.
			if(userInfo.getPhoneNum().equals(pub_txtName)){
				pass = "";
			}else{
				pass = regist_pass.getText().toString();

				if (TextUtils.isEmpty(pass)) {
					showToast("请您输入验证码！");
					return success;
				}
			}
			phoneNum = pub_txtName;
			userNickName = userInfo.getUserNickName();
			if(!TextUtils.isEmpty(userInfo.getQqNum())){
				qq = userInfo.getQqNum();
			}
			if(!TextUtils.isEmpty(userInfo.getWeiXinNum())){
				weixin = userInfo.getWeiXinNum();
			}
		}else if("weixin".equals(flag)){
			// An empty box clears the WeChat number rather than keeping the stored one.
			if(TextUtils.isEmpty(pub_txtName)){
				weixin = "";
			}else{
				weixin = pub_txtName;
			}
			phoneNum = userInfo.getPhoneNum();
			userNickName = userInfo.getUserNickName();
			if(!TextUtils.isEmpty(userInfo.getQqNum())){
				qq = userInfo.getQqNum();
			}
		}else if("qq".equals(flag)){
			// As with weixin, an empty box clears the stored QQ number.
			if(TextUtils.isEmpty(pub_txtName)){
				qq = "";
			}else{
				qq = pub_txtName;
			}
			phoneNum = userInfo.getPhoneNum();
			userNickName = userInfo.getUserNickName();
			if(!TextUtils.isEmpty(userInfo.getWeiXinNum())){
				weixin = userInfo.getWeiXinNum();
			}
		}else if("mark".equals(flag)){
			// No profile field goes with a mark: nothing is sent, so no field is blanked.
			return success;
		}
		// A flag that matches no branch reaches this point with every text field still empty.
		rigInfo.setWeiXinNum(weixin);
		rigInfo.setQqNum(qq);
		rigInfo.setPhoneNum(phoneNum);
		rigInfo.setUserNickName(userNickName);
		rigInfo.setPass(pass);
		rigInfo.setUserId(userInfo.getUserID());
		success = true;
		return success;
	}
	
	private void initData(){
		if("username".equals(flag)){
			
		}else if("phone".equals(flag)){
			addListener();
		}else if("weixin".equals(flag)){
			
		}else if("qq".equals(flag)){
			
		}else if("mark".equals(flag)){
			
		}
		// Set after the watcher is attached, so for "phone" the prefilled value already decides
		// whether the code row shows.
		pub_name.setText(textValue);
	}

	/**
	 * 添加文本框监听事件
	 */
	private void addListener() {
		pub_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					// Concatenating with "" turns the CharSequence into a String so equals
					// compares the text.
					if (userInfo.getPhoneNum().equals("" + s)) {
						pub_passlayout.setVisibility(View.GONE);
					} else {
						pub_passlayout.setVisibility(View.VISIBLE);
					}
				}else{
					pub_passlayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 验证码倒计时刷新
	private void startRef() {
		// Each start counts again from 60; a new Timer is created per press because the old one
		// was cancelled when its count ran out.
		timeCount = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TIME;
				// The post-decrement together with the zero delay means the first tick shows 60
				// immediately, and the tick carrying 0 arrives about 60 seconds later, which ends
				// the countdown.
				msg.arg1 = timeCount--;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	/**
	 * 关闭表单返回数据
	 */
	private void closeForm(String txtValue){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the result under the key "txtValue".
		bundle.putString("txtValue", txtValue);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results arriving after the screen has begun finishing are dropped.
			if (isFinishing()) {
				return;
			}
			// A countdown tick leaves a running request's progress dialog up.
			if (msg.what != TIME) {
				hideProgress();
			}
			switch (msg.what) {
			case Constants.REGSUC:
				Toast.makeText(UpdateInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				UserLoginResult result = (UserLoginResult) msg.obj;
				
				// The phone number may have just changed, so the saved user name is updated from
				// the server's copy.
				SettingHelper.getInstance(UpdateInfoActivity.this).setUserName(
						result.getData().getPhoneNum());
				appGlobal.setUserInfo(result.getData());
				// Tells listeners for the my-info query to reload the profile.
				appGlobal.getMsgManager().notifyMsgHandle(
						Constants.QRY_MYINFO, Constants.QRY_MYINFO_WHAT, 1, "");
				finish();
				break;
			case Constants.SUC:
				Toast.makeText(UpdateInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case Constants.NOCONNECT:
				Toast.makeText(UpdateInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case Constants.SYSLOS:
				Toast.makeText(UpdateInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case Constants.SERLOS:
				Toast.makeText(UpdateInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case Constants.LOS:
				Toast.makeText(UpdateInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			/************************* timer start ************************************/
			case TIME:
				btn_getcode.setText("等待：" + msg.arg1 + " 秒");
				// arg1 of 0 is the last tick: the timer stops, and the button offers to resend.
				if (msg.arg1 < 1) {
					timer.cancel();
					btn_getcode.setText("重新发送");
					btn_getcode.setEnabled(true);
				}
				break;
			/************************* timer end ************************************/
			default:
				break;
			}
		}

	};

	@Override
	public void onDestroy() {
		// The countdown would otherwise tick on after the screen is gone.
		if (timer != null) {
			// The timer is null if no code was ever requested.
			timer.cancel();
		}
		super.onDestroy();
	}
}
