/*
 * Lets a logged-in user edit their profile: nickname, phone, WeChat and QQ numbers, with the
 * portrait shown read-only. The fields are filled from the global user info, checked by
 * checkSubmit, packed into a RigsterInfo and sent by UpdateInfoRun on the shared executor.
 * Changing the phone number reveals a verification-code row. GetValidationCodeRun requests that
 * code while a Timer counts down 60 seconds. The runnables and the timer all report through
 * mHandler, which shows toasts, updates the countdown button and, on success, stores the new
 * profile and closes the screen.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class MyInfoActivity extends BaseActivity {

	private TextView title;
	private EditText info_txt_username,info_txt_phone,info_txt_qqnum,info_txt_weixinnum,info_txt_code;
	private Button btn_submit,btn_getcode;
	private ImageView user_img;
	private LinearLayout layout_bao,layout_code;
	/**
	 * Universal Image Loader singleton, used only in initData to load the portrait URL into
	 * user_img.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private AppGlobal appGlobal;
	/**
	 * Stored profile read once in onCreate; its phone number is what the watcher and checkSubmit
	 * compare the edited number against.
	 */
	private UserInfo userInfo;
	/**
	 * Rebuilt on every checkSubmit call and handed to UpdateInfoRun only when validation passes.
	 */
	private RigsterInfo rigInfo;
	
	/**
	 * A new Timer is created on each code request; the final tick and onDestroy cancel it.
	 */
	private Timer timer;
	/**
	 * Seconds left on the countdown; the timer thread posts the current value and then decrements
	 * it.
	 */
	private int timeCount=60;

	/**
	 * Message code that separates countdown ticks from request results in mHandler.
	 */
	private static final int TIME = 100;

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there even for ticks
	 * posted from the Timer thread, which is what makes the button text updates legal.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 表示已被释放
			if (MyInfoActivity.this.isFinishing()){
				return;
			}
			// A countdown tick leaves a running request's progress dialog up.
			if (msg.what != TIME) {
				hideProgress();
			}
			
			switch (msg.what) {
			case Constants.SERLOS:
				Toast.makeText(MyInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			
			case Constants.SUC:
				Toast.makeText(MyInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case Constants.NOCONNECT:
				Toast.makeText(MyInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case Constants.LOS:
				Toast.makeText(MyInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case Constants.REGSUC:
				Toast.makeText(MyInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				// msg.obj must be a UserLoginResult; the phone field's current text becomes the
				// saved user name and the returned data replaces the global user info.
				UserLoginResult loginInfo = (UserLoginResult) msg.obj;
				SettingHelper.getInstance(MyInfoActivity.this).setUserName(info_txt_phone.getText().toString());
				appGlobal.setUserInfo(loginInfo.getData());
				finish();
				break;
			case Constants.SYSLOS:
				Toast.makeText(MyInfoActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			// Ticks carry 60, 59, ... 0, one per second; the tick with 0 cancels the timer and
			// re-enables the button about 60 seconds after the click.
			case TIME:
				btn_getcode.setText("等待：" + msg.arg1 + " 秒");
				if (msg.arg1 < 1) {
					timer.cancel();
					btn_getcode.setText("重新发送");
					btn_getcode.setEnabled(true);
				}
				break;

			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		
		appGlobal = (AppGlobal) getApplication();
		// May be null; initData then leaves every field empty.
		userInfo = appGlobal.getUserInfo();
		
		initView();
		// Runs before initListener, so filling the phone field here never reaches the phone
		// watcher.
		initData();
		initListener();
	}
	
	/**
	 * The title variable is reused: it first hides the registration label, then points at the name
	 * label.
	 */
	private void initView(){
		 title=(TextView)this.findViewById(R.id.login_lbl_regis);
		 title.setVisibility(View.INVISIBLE);
		 title =(TextView)this.findViewById(R.id.login_lbl_name);
		 title.setText("我的资料");
		 ImageView back=(ImageView)this.findViewById(R.id.login_lbl_back);
		 back.setVisibility(View.VISIBLE);
		 layout_bao=(LinearLayout)findViewById(R.id.layout_bao);
		 
		 info_txt_username=(EditText)findViewById(R.id.info_txt_username);
		 info_txt_phone=(EditText)findViewById(R.id.info_txt_phone);
		 info_txt_weixinnum=(EditText)findViewById(R.id.info_txt_weixinnum);
		 info_txt_qqnum=(EditText)findViewById(R.id.info_txt_qqnum);
		 
		 btn_submit=(Button)findViewById(R.id.button_submit);
		 btn_getcode=(Button)findViewById(R.id.btn_getcode);
		 layout_code=(LinearLayout)findViewById(R.id.layout_code);
		 info_txt_code=(EditText)findViewById(R.id.info_txt_code);
		 
		 user_img=(ImageView)findViewById(R.id.route_img_user);
		 
		 back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	private void initData(){
		if(userInfo!=null){
			if(!TextUtils.isEmpty(userInfo.getUserNickName())){
				info_txt_username.setText(userInfo.getUserNickName());
			}
			if(!TextUtils.isEmpty(userInfo.getPhoneNum())){
				info_txt_phone.setText(userInfo.getPhoneNum());
			}
			if(!TextUtils.isEmpty(userInfo.getWeiXinNum())){
				info_txt_weixinnum.setText(userInfo.getWeiXinNum());
			}
			if(!TextUtils.isEmpty(userInfo.getQqNum())){
				info_txt_qqnum.setText(userInfo.getQqNum());
			}
			imageLoader.displayImage(userInfo.getPortraitSrc(), user_img);
		}
	}
	
	private void initListener(){
		btn_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only a non-empty phone is required; the button is disabled at once and comes
				// back only on the countdown's last tick, whatever the request returns.
				if (checkValiCode()) {
					startRef();
					ExecutorServiceHelper.getInstance().commit(
							new GetValidationCodeRun(mHandler, info_txt_phone.getText().toString()));
					btn_getcode.setEnabled(false);

					
				}

			}
		});
		
		layout_bao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=null;
				// A logged-in user goes to the policy detail when insured status is "1" and to
				// NewPolicyActivity for any other value, null included.
				if(isLogin(appGlobal)){
					UserInfo userinfo1 = appGlobal.getUserInfo();
					String status = userinfo1.getInsurdStatus();
					if("1".equals(status)){
						intent=new Intent(MyInfoActivity.this, NewPolicyDetailActivity.class);
					}else{
						intent=new Intent(MyInfoActivity.this, NewPolicyActivity.class);
					}
				}else{
					showToast("您还没有登录,请先登录!");
					intent=new Intent(MyInfoActivity.this, LoginActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("flag", "NewPolicyActivity");
					intent.putExtras(bundle);
				}
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		info_txt_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The code row is shown only while the field holds a number that differs from the
				// stored one; an empty field or the original number hides it.
				if(!TextUtils.isEmpty(s)){
					if(TextUtils.equals(userInfo.getPhoneNum(), s)){
						
						layout_code.setVisibility(View.GONE);
					}else{
						
						layout_code.setVisibility(View.VISIBLE);
					}
				}else{
					layout_code.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if (checkSubmit()) {
					// The progress dialog stays up until a non-TIME result message reaches
					// mHandler.
					showProgress("正在提交数据...");
					
					ExecutorServiceHelper.getInstance().commit(
							new UpdateInfoRun(mHandler, rigInfo));
					
				}
			}
		});
	}
	
	/**
	 * Returns true exactly when the phone field is non-empty, showing a toast otherwise.
	 */
	private boolean checkValiCode() {
		boolean result = true;

		String phone = info_txt_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			result = false;
			showToast("请您输入手机号码！");
			return result;
		}else{
			return result;
		}
	}
	
	/**
	 * Checks the phone, then the nickname, then the code, stopping with a toast at the first one
	 * missing. WeChat and QQ are optional.
	 */
	private boolean checkSubmit(){
		boolean result=false;
		rigInfo=new RigsterInfo();
		String phone=info_txt_phone.getText().toString();
		if(TextUtils.isEmpty(phone)){
			showToast("请您输入手机号码！");
			return result;
		}
		
		String username=info_txt_username.getText().toString();
		if(TextUtils.isEmpty(username)){
			showToast("请您输入用户昵称！");
			return result;
		}
		
		String code="";
		// A code is demanded only for a changed phone. With the phone unchanged, code stays "" and
		// that empty string is what goes into setPass.
		if(!TextUtils.equals(userInfo.getPhoneNum(), phone)){
			code=info_txt_code.getText().toString();
			if(TextUtils.isEmpty(code)){
				showToast("请您输入动态码！");
				return result;
			}
		}
		String weinxinum=info_txt_weixinnum.getText().toString();
		
		if(TextUtils.isEmpty(weinxinum)){
			rigInfo.setWeiXinNum("");
			
		}else{
			rigInfo.setWeiXinNum(weinxinum);
		}
		
		String qqnum=info_txt_qqnum.getText().toString();
		if(TextUtils.isEmpty(qqnum)){
			rigInfo.setQqNum("");
			
		}else{
			rigInfo.setQqNum(qqnum);
		}
		result=true;
		
		rigInfo.setPhoneNum(phone);
		rigInfo.setUserNickName(username);
		rigInfo.setPass(code);
		rigInfo.setUserId(userInfo.getUserID());
		
		return result;
	}
	
	
	/**
	 * 开始倒计时，每秒发送一次剩余秒数。
	 */
	private void startRef() {
		// The delay of 0 makes the first tick fire immediately, showing 60 before any second has
		// passed.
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
