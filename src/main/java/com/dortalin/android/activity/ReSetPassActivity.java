/*
 * Resets a password in two steps: ask for a validation code for a phone number, then send that
 * code with a new password. Asking for a code starts a one-second Timer. Its ticks, sent from the
 * timer thread, go to mHandler, which counts down on the button and enables it again at zero. Both
 * network requests run on the shared executor and reply through the same handler. Only REGSUC
 * closes the page. onDestroy cancels any timer still running.
 */
package com.dortalin.android.activity;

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
import com.dortalin.android.runnable.GetValidationCodeRun;
import com.dortalin.android.runnable.ReSetPassRun;
import com.dortalin.android.util.ExecutorServiceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码页面
 */
public class ReSetPassActivity extends BaseActivity {

    /**
     * The what value for countdown ticks. It shares one switch with the Constants reply codes, so
     * it must differ from all of them.
     */
    private static final int TIME = 100;
    /**
     * Reset to 60 by startRef and decremented on the timer thread after each tick is built.
     */
    private int timeCount = 60;
    private EditText repass_name;
    private EditText repass_code;
    private EditText login_password;
    private EditText login_repassword;
    private Button btnCode;
    /**
     * A new Timer is made on each code request. It is cancelled when the count reaches zero or
     * when the page is destroyed.
     */
    private Timer timer;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // A countdown tick leaves a running request's progress dialog up.
            if (msg.what != TIME) {
                // Ticks arrive while a submit may still be running, so only real replies close the
                // progress dialog.
                hideProgress();
            }
            switch (msg.what) {
                case TIME:
                    btnCode.setText("等待：" + msg.arg1 + " 秒");
                    // Ticks carry 60, 59 and so on down to 0. The tick with 0 cancels the timer
                    // and shows "重新发送", about 60 seconds after the request.
                    if (msg.arg1 < 1) {
                        timer.cancel();
                        btnCode.setText("重新发送");
                        btnCode.setEnabled(true);
                    }
                    break;
                // SUC only shows the server text and keeps the page open. REGSUC shows it and
                // closes the page.
                case Constants.SUC:
                    Toast.makeText(ReSetPassActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                case Constants.REGSUC:
                    Toast.makeText(ReSetPassActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case Constants.NOCONNECT:
                    Toast.makeText(ReSetPassActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;

                case Constants.SYSLOS:
                    Toast.makeText(ReSetPassActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                case Constants.SERLOS:
                    Toast.makeText(ReSetPassActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                case Constants.LOS:
                    Toast.makeText(ReSetPassActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpass);
        initView();
    }

    private void initView() {
        // 初始化title和找到实际控件
        TextView txtRegis = (TextView) findViewById(R.id.login_lbl_regis);
        txtRegis.setVisibility(View.INVISIBLE);
        TextView txtTitleName = (TextView) findViewById(R.id.login_lbl_name);
        txtTitleName.setText("重置密码");
        ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
        imgBack.setVisibility(View.VISIBLE);
        repass_name = (EditText) findViewById(R.id.repass_name);
        repass_code = (EditText) findViewById(R.id.repass_code);
        login_password = (EditText) findViewById(R.id.login_password);
        login_repassword = (EditText) findViewById(R.id.login_repassword);
        //返回按钮监听
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //提交监听
        Button submitBtn = (Button) findViewById(R.id.button_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkSubmit()) {
                    showProgress("正在发送请求...");
                    // Only the first password is sent, because checkSubmit has already required
                    // the second one to match.
                    ExecutorServiceHelper.getInstance().commit(new ReSetPassRun(mHandler, repass_name.getText().toString(), repass_code.getText().toString(), login_password.getText().toString()));
                }
            }

        });
        //获取验证码监听
        btnCode = (Button) findViewById(R.id.repass_btn_pass);
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the countdown ends. This stops a second click
                // from starting another Timer that would replace the field while the first one
                // still runs.
                if (checkValiCode()) {
                    startRef();
                    ExecutorServiceHelper.getInstance().commit(new GetValidationCodeRun(mHandler, repass_name.getText().toString()));
                    btnCode.setEnabled(false);
                }
            }
        });
    }

    private void initData() {
    }

    /**
     * Only checks that the phone number is not empty. It does not check its format.
     */
    private boolean checkValiCode() {
        String phoneNum = repass_name.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请您输入手机号码！");
            return false;
        }
        return true;
    }

    /**
     * Checks run in the order the fields appear. The first failure shows its toast and stops. The
     * two passwords must match exactly, including case and spaces.
     */
    private boolean checkSubmit() {
        String phoneNum = repass_name.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请您输入手机号码！");
            return false;
        }
        String code = repass_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请您输入验证码！");
            return false;
        }
        String pass = login_password.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            showToast("请您输入密码！");
            return false;
        }

        String repass = login_repassword.getText().toString();
        if (TextUtils.isEmpty(repass)) {
            showToast("请您再次输入新密码！");
            return false;
        }
        if (!pass.equals(repass)) {
            showToast("您两次密码输入不一致,请修改！");
            return false;
        }
        return true;
    }


    private void startRef() {
        // 启动计时器
        timeCount = 60;
        timer = new Timer();
        // A delay of 0 makes the first tick, 60, show at once. Each later tick follows a second
        // after the one before it.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TIME;
                // The post-decrement sends the current value and then lowers it, so 60 is the
                // first value shown.
                msg.arg1 = timeCount--;// 倒计时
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
