/*
 * Provides the login screen. checkLogin requires a non-empty phone number and password; LoginRun
 * then runs on the shared executor, and its result comes back to the UI thread through mHandler.
 * The handler hides the progress dialog, shows the message text and, only on success, calls
 * getIntents. getIntents uses the flag the caller passed in to decide which screen opens next.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.runnable.LoginRun;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.SettingHelper;

public class LoginActivity extends BaseActivity {
	private TextView login_txt_regis;
	private Button btn_login;
	private EditText login_name;
	private EditText login_password;
	private TextView txtReSetPass;

	private String flag = "";
	private AppGlobal mAppGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		if (savedInstanceState == null) {
			// On a first launch the flag comes from the launching intent's extras. After
			// recreation it comes from the state saved in onSaveInstanceState, so the destination
			// after login is kept.
			savedInstanceState = getIntent().getExtras();
		}
		flag = savedInstanceState.getString("flag");
		mAppGlobal = ((AppGlobal) this.getApplication());
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		// Fills in the user name saved in settings each time the screen returns, for example after
		// coming back from registration, and leaves the field alone when none is saved.
		String userName = SettingHelper.getInstance(this).getUserName();
		if (!TextUtils.isEmpty(userName)) {
			login_name.setText(userName);
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("flag", flag);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		login_txt_regis = (TextView) findViewById(R.id.login_txt_regis);
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		btn_login = (Button) findViewById(R.id.button_login);
		txtReSetPass = (TextView) findViewById(R.id.login_resetpass);
		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListener() {
		login_txt_regis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegistActivity.class));
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkLogin()) {
					// The progress dialog shown here is hidden in mHandler for every message code,
					// so each path through LoginRun has to post a message or the dialog stays
					// open.
					showProgress("正在登录...");
					ExecutorServiceHelper.getInstance().commit(
							new LoginRun(LoginActivity.this, mHandler,
									login_name.getText().toString(),
									login_password.getText().toString(),
									mAppGlobal));
				}
			}
		});
		txtReSetPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ReSetPassActivity.class));
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	private boolean checkLogin() {
		String name = login_name.getText().toString();
		// Checks stop at the first empty field, so an empty name and password show only the name
		// prompt. Nothing besides emptiness is checked here.
		if (TextUtils.isEmpty(name)) {
			showToast("请您输入手机号码！");
			return false;
		}
		String pass = login_password.getText().toString();
		if (TextUtils.isEmpty(pass)) {
			showToast("请您输入密码！");
			return false;
		}
		return true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each handled code shows msg.obj as a long toast. Concatenating with "" turns a null
			// obj into the text "null" rather than throwing. Only SUC moves on to another screen.
			if (!LoginActivity.this.isFinishing()) {
				hideProgress();
				switch (msg.what) {
				case Constants.SUC:
					Toast.makeText(LoginActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					getIntents();
					break;
				case Constants.NOCONNECT:
					Toast.makeText(LoginActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.SYSLOS:
					Toast.makeText(LoginActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.SERLOS:
					Toast.makeText(LoginActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.LOS:
					Toast.makeText(LoginActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

	private void getIntents() {
		// For the policy flow, the user goes to the policy detail screen when the stored insured
		// status is "1" and to the new-policy screen otherwise.
		if ("NewPolicyActivity".equals(flag)) {
			UserInfo info = mAppGlobal.getUserInfo();
			String insurdStatus = info.getInsurdStatus();
			Intent intent = null;
			if ("1".equals(insurdStatus)) {
				intent = new Intent(this, NewPolicyDetailActivity.class);
			} else {
				intent = new Intent(this, NewPolicyActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			this.finish();
		} else if ("PublishRouteActivity".equals(flag)) {
			Intent intent = new Intent(this, PublishRouteActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			this.finish();
		} else if ("MyOrderActivity".equals(flag)) {
			Intent intent = new Intent(this, MyOrderActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			this.finish();
		} else if ("MainActivity".equals(flag)) {
			// Callers flagged as MainActivity or RouteDetailActivity simply get their own screen
			// back when this one closes. For a flag that matches no case, the login screen stays
			// open after success.
			this.finish();
		}else if("RouteDetailActivity".equals(flag)){
			this.finish();
		}else if("FragmentSetting_myinfo".equals(flag)){
			Intent intent=new Intent(this, MyInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			this.finish();

		}
	}

}
