/*
 * Runs a two-step sign-up screen. In the first step, the code button asks for a verification code
 * and starts a 60-second countdown, and the next button sends the phone number and code to be
 * checked. Background runnables report back through mHandler, and the shared isNext flag tells it
 * whether a success should swap the first form for the second. The second form builds a
 * RigsterInfo and submits it. On a registration-success message the phone number is saved as the
 * user name and the screen closes.
 */
package com.dortalin.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.RigsterInfo;
import com.dortalin.android.runnable.CheckValidationCodeRun;
import com.dortalin.android.runnable.GetValidationCodeRun;
import com.dortalin.android.runnable.RegisterInfoRun;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.SettingHelper;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity {
	private LinearLayout layout;
	/**
	 * Message code for countdown ticks, which are the only messages that leave the progress dialog
	 * showing.
	 */
	private static final int TIME = 100;
	private TextView txtRegis;
	private EditText regist_name;
	private EditText regist_pass;
	private Button btnCode;
	/**
	 * Seconds left on the resend countdown. startRef resets it to 60, and the timer thread
	 * decrements it.
	 */
	private int timeCount = 60;
	/**
	 * True only while a first-step code check is pending, so that its success moves on to page
	 * two. A success after requesting a code only shows a toast.
	 */
	private boolean isNext = false;
	private Timer timer;
	private RigsterInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		isNext = false;
		initView();
		initData();
	}
	/**
	 * Runnables and the countdown timer post results here, so all view updates happen on the main
	 * thread. Every message but a countdown tick hides the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			if (msg.what != TIME)
				hideProgress();
			switch (msg.what) {
				case TIME:
					// arg1 holds the value before the decrement, so the button reads 60, 59 … 0.
					// The tick carrying 0 arrives about 60 seconds after the first, cancels the
					// timer and re-enables the button.
					btnCode.setText("等待：" + msg.arg1 + " 秒");
					if (msg.arg1<1){
						timer.cancel();
						btnCode.setText("重新发送");
						btnCode.setEnabled(true);
					}
					break;
				case Constants.SUC:
					Toast.makeText(RegistActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
					if (isNext)
						replaceView();
					break;
				case Constants.NOCONNECT:
					Toast.makeText(RegistActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
					break;
				case Constants.REGSUC:
					// regist_name belongs to the first page, which is no longer on screen, but the
					// field object still holds the phone number that was verified.
					SettingHelper.getInstance(RegistActivity.this).setUserName(regist_name.getText().toString());
					Toast.makeText(RegistActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
					finish();
					break;
				case Constants.SYSLOS:
					Toast.makeText(RegistActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
					break;
				case Constants.SERLOS:
					Toast.makeText(RegistActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
					break;
				case Constants.LOS:
					Toast.makeText(RegistActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	private void initView() {
		layout = (LinearLayout) findViewById(R.id.regist_layout);
		txtRegis = (TextView) findViewById(R.id.login_lbl_regis);
		TextView lblName = (TextView) findViewById(R.id.login_lbl_name);
		lblName.setText("注册");
		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		regist_name = (EditText) findViewById(R.id.regist_name);
		regist_pass = (EditText) findViewById(R.id.regist_pass);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Button nextBtn = (Button) findViewById(R.id.button_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkNext()) {
					showProgress("正在发送请求...");
					isNext = true;
					// Both first-step fields are sent: the phone number and the entered
					// verification code.
					ExecutorServiceHelper.getInstance().commit(new CheckValidationCodeRun(mHandler, regist_name.getText().toString(), regist_pass.getText().toString()));
				}
			}
		});
		btnCode = (Button) findViewById(R.id.regist_btn_pass);
		btnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkValiCode()) {
					isNext = false;
					// The countdown starts before the request is sent. The button then stays
					// disabled until the countdown ends, whatever the request returns.
					startRef();
					ExecutorServiceHelper.getInstance().commit(new GetValidationCodeRun(mHandler, regist_name.getText().toString()));
					btnCode.setEnabled(false);
				}
			}
		});
	}

	private void initData() {
		txtRegis.setText("1/2");
	}

	private EditText regist_txt_phone, regist_txt_username, regist_txt_passward, regist_txt_weixinnum, regist_txt_qqnum;

	private void replaceView() {
		// Clearing the container drops the first-step views. Inflating with the container as root
		// attaches the second form and returns the container, so the lookups below find the new
		// fields.
		layout.removeAllViews();
		txtRegis.setText("2/2");
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.regist_two, layout);
		regist_txt_phone = (EditText) view.findViewById(R.id.regist_txt_phone);
		// The number that was verified is carried over and locked so it cannot be changed on this
		// page.
		regist_txt_phone.setText(regist_name.getText().toString());
		regist_txt_phone.setEnabled(false);
		regist_txt_username = (EditText) view.findViewById(R.id.regist_txt_username);
		regist_txt_passward = (EditText) view.findViewById(R.id.regist_txt_passward);
		regist_txt_weixinnum = (EditText) view.findViewById(R.id.regist_txt_weixinnum);
		regist_txt_qqnum = (EditText) view.findViewById(R.id.regist_txt_qqnum);
		Button button_submit = (Button) view.findViewById(R.id.button_submit);
		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkSubmit()) {
					isNext = false;
					showProgress("正在提交数据...");
					// info was filled by checkSubmit just before this call, so it always holds the
					// values that passed validation.
					ExecutorServiceHelper.getInstance().commit(new RegisterInfoRun(mHandler, info));
				}
			}
		});
	}

	private boolean checkSubmit() {
		// A fresh RigsterInfo is created on every attempt. Its fields are set only once all
		// required checks pass, and blank optional contact numbers are stored as empty strings.
		info = new RigsterInfo();
		String phoneNum = regist_txt_phone.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请您输入手机号码！");
			return false;
		}
		String username = regist_txt_username.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showToast("请您输入用户昵称！");
			return false;
		}
		String passward = regist_txt_passward.getText().toString();
		if (TextUtils.isEmpty(passward)) {
			showToast("请您输入密码！");
			return false;
		}
		String weixinnum = regist_txt_weixinnum.getText().toString();
		if (TextUtils.isEmpty(weixinnum)) {
			info.setWeiXinNum("");
		} else
			info.setWeiXinNum(weixinnum);
		String qqnum = regist_txt_qqnum.getText().toString();
		if (TextUtils.isEmpty(qqnum)) {
			info.setQqNum("");
		} else
			info.setQqNum(qqnum);
		info.setPhoneNum(phoneNum);
		info.setUserNickName(username);
		info.setPass(passward);
		return true;
	}

	private boolean checkValiCode() {
		// Only checks that the number is present. Its format is left to the server.
		String phoneNum = regist_name.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请您输入手机号码！");
			return false;
		}
		return true;
	}

	private boolean checkNext() {
		// Both fields are required before a check is sent, with the phone number tested first.
		String phoneNum = regist_name.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请您输入手机号码！");
			return false;
		}
		String pass = regist_pass.getText().toString();
		if (TextUtils.isEmpty(pass)) {
			showToast("请您输入验证码！");
			return false;
		}
		return true;
	}
	// Counts down once per second for the resend button
	private void startRef(){
		// Each call creates a new Timer. The zero initial delay makes the first tick post right
		// away, updating the button text at once.
		timeCount = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TIME;
				msg.arg1 = timeCount--;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// The countdown would otherwise tick on after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
