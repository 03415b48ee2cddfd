/*
 * Collects a name, birthday, city, sex and an agreement tick, then submits them off the UI thread
 * and opens the created policy. Tapping the name field opens UpdateInfoActivity for a result, and
 * onActivityResult writes the returned text back. The birthday and city fields open picker
 * dialogs. On submit, checkValue copies the field texts into instance fields, and only then is a
 * NewPolicyRun built from those fields and committed to the shared executor. The worker reports
 * back through mHandler; the same handler is also given to CityListDialog, and its case 101 fills
 * the city field.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.dialog.CityListDialog;
import com.dortalin.android.dialog.DateTimePickerDialog;
import com.dortalin.android.response.PolicyVoResult;
import com.dortalin.android.runnable.NewPolicyRun;
import com.dortalin.android.util.ExecutorServiceHelper;

/**
 * 新建保单
 */
public class NewPolicyActivity extends BaseActivity {

   Button submitBtn;
   TextView policy_txt_username;
   TextView policy_txt_beizhu;
   TextView newpolicy_birthday;
   TextView newpolicy_city;
   // 用户性别
   private RadioGroup rgbSex_global;
   /**
    * These are filled by checkValue from the on-screen fields and read by the submit listener
    * right afterwards, so they hold the last validated input.
    */
   String policy_name;
   /**
    * This is 1 or 2 and is set by checkValue from the radio group; it is 1 when the boy button or
    * no listed button is checked.
    */
   int sex;
   String policy_birthday;
   String policy_city;
   /**
    * The application object supplies the logged-in user's ID on submit and is passed to
    * CityListDialog.
    */
   private AppGlobal mAppGlobal;
   CheckBox chkIsRead;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // 设置视图
      super.onCreate(savedInstanceState);
      setContentView(R.layout.newpolicy);
      if (savedInstanceState == null) {
         getIntent().getExtras();
      }
      mAppGlobal = (AppGlobal) getApplication();
      initView();
      initListener();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * UI
    */
   private void initView() {
      // 头部区域
      ImageView imgPolicyDesc = (ImageView) findViewById(R.id.share);
      imgPolicyDesc.setVisibility(View.VISIBLE);
      imgPolicyDesc.setBackgroundResource(R.drawable.policy_dec);
      // 头部
      TextView txtTitle = (TextView) findViewById(R.id.login_lbl_name);
      txtTitle.setText("免费投保");
      ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
      imgBack.setVisibility(View.VISIBLE);
      // 控件
      policy_txt_username = (TextView) findViewById(R.id.newpolicy_name);
      newpolicy_birthday = (TextView) findViewById(R.id.newpolicy_birthday);
      newpolicy_city = (TextView) findViewById(R.id.newpolicy_city);
      policy_txt_beizhu = (TextView) findViewById(R.id.policy_txt_beizhu);
      rgbSex_global = (RadioGroup) findViewById(R.id.sex_radio_global);
      submitBtn = (Button) findViewById(R.id.button_pinche);
      chkIsRead = (CheckBox) findViewById(R.id.chk_isread);
      // 返回
      imgBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            NewPolicyActivity.this.finish();
         }
      });
      // 提交保单
      submitBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // checkValue both validates and fills policy_name, policy_birthday, policy_city and
            // sex, so it must run before NewPolicyRun is built from those fields.
            if (checkValue()) {
               String userId = mAppGlobal.getUserInfo().getUserID();
               // The progress shown here is hidden by mHandler when the next message arrives,
               // unless the activity is already finishing.
               showProgress("正在发送数据...");
               ExecutorServiceHelper.getInstance().commit(
                     new NewPolicyRun(mHandler, userId, policy_name, sex, policy_birthday, policy_city));
            }
         }
      });
      newpolicy_birthday.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            DateTimePickerDialog dateTimePicKDialog_birth = new DateTimePickerDialog(NewPolicyActivity.this);
            // The dialog is given the birthday TextView itself, and checkValue later reads
            // whatever text that view holds.
            dateTimePicKDialog_birth.dateTimePicKDialog(newpolicy_birthday, 1);
         }
      });
      newpolicy_city.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The instance is not kept; the dialog receives mHandler, whose case 101 writes
            // msg.obj into the city field.
            CityListDialog cityWindow = new CityListDialog(NewPolicyActivity.this, mAppGlobal, mHandler);
         }
      });
      policy_txt_beizhu.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intents = new Intent(NewPolicyActivity.this, PolicyDetailActivity.class);
            Bundle bundle = new Bundle();
            // 进入保单协议说明
            bundle.putString("Flag", "mark");
            intents.putExtras(bundle);
            startActivity(intents);
            // 切换动画
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
         }
      });
      // 保单说明
      imgPolicyDesc.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intents = new Intent(NewPolicyActivity.this, PolicyDetailActivity.class);
            Bundle bundle = new Bundle();
            // 进入保单步骤说明
            bundle.putString("Flag", "describle");
            intents.putExtras(bundle);
            startActivity(intents);
            // 切换动画
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
         }
      });
      // 姓名输入跳转
      policy_txt_username.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The current name, or an empty string when blank, goes out as the starting text; the
            // edited value comes back through onActivityResult under requestStartCode.
            getIntents("policyName",
                  TextUtils.isEmpty(policy_txt_username.getText()) ? "" : policy_txt_username.getText().toString());
         }
      });
   }

   /**
    * Checks run in a fixed order (name, birthday, city, then the read checkbox) and stop at the
    * first failure with a toast, so only one message appears at a time. For example, an empty name
    * together with an empty city returns false after the name toast, without reading the birthday
    * or city. Each text is stored in its field before its emptiness check.
    */
   private boolean checkValue() {
      policy_name = policy_txt_username.getText().toString();
      if (TextUtils.isEmpty(policy_name)) {
         showToast("请您输入姓名");
         return false;
      }
      policy_birthday = newpolicy_birthday.getText().toString();
      if (TextUtils.isEmpty(policy_birthday)) {
         showToast("请您选择生日日期");
         return false;
      }
      policy_city = newpolicy_city.getText().toString();
      if (TextUtils.isEmpty(policy_city)) {
         showToast("请您选择城市");
         return false;
      }
      if (!chkIsRead.isChecked()) {
         showToast("您还没有勾选");
         return false;
      }
      // 性别的选择
      sex = 1;
      if (rgbSex_global.getCheckedRadioButtonId() == R.id.sex_radio_boy) {
         sex = 1;
      }
      else if (rgbSex_global.getCheckedRadioButtonId() == R.id.sex_radio_gril) {
         sex = 2;
      }
      return true;
   }

   /**
    * 跳转Activity抽取
    */
   private void getIntents(String flag, String textValues) {
      // This launcher is shared for editing a field: flag and textValues travel as the "Flag" and
      // "textValue" extras, and the result returns to onActivityResult under requestStartCode.
      Intent intent = new Intent(NewPolicyActivity.this, UpdateInfoActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("Flag", flag);
      bundle.putString("textValue", textValues);
      intent.putExtras(bundle);
      startActivityForResult(intent, requestStartCode);
      overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
   }

   private void initListener() {
   }

   /**
    * Request code 200 is used for the name edit; onActivityResult applies only results that carry
    * this code.
    */
   private int requestStartCode = 200;

   /**
    * A result with no data Intent is ignored entirely, and super is not called for it. For
    * requestStartCode, the "txtValue" extra replaces the name text; other codes only reach super.
    */
   public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
      if (data != null) {
         Bundle bundle = data.getExtras();
         // 姓名回调
         if (requestCode == requestStartCode) {
            String txtValue = bundle.getString("txtValue");
            policy_txt_username.setText(txtValue);
         }
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Created as an activity field, it binds to the main thread, so its cases may touch views.
    * Messages that arrive after the activity starts finishing are dropped, and hideProgress is
    * skipped for them. SUC opens NewPolicyDetailActivity with the returned PolicyVo. Each failure
    * code shows msg.obj in a toast; the "" + concatenation turns a null obj into the text null
    * instead of throwing.
    */
   private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (!isFinishing()) {
            hideProgress();
            switch (msg.what) {
               case Constants.SUC:
                  PolicyVoResult codeInfo = (PolicyVoResult) msg.obj;
                  Intent intent = new Intent(NewPolicyActivity.this, NewPolicyDetailActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("policyVo", codeInfo.getData().getPolicyVo());
                  intent.putExtras(bundle);
                  startActivity(intent);
                  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                  Toast.makeText(NewPolicyActivity.this, "创建成功", Toast.LENGTH_LONG).show();
                  // Finishing after startActivity removes the form from the back stack, so Back on
                  // the detail screen does not return to it.
                  NewPolicyActivity.this.finish();
                  break;
               case Constants.LOS:
                  Toast.makeText(NewPolicyActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case Constants.SERLOS:
                  Toast.makeText(NewPolicyActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case Constants.SYSLOS:
                  Toast.makeText(NewPolicyActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case Constants.NOCONNECT:
                  Toast.makeText(NewPolicyActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case 101:
                  // The city text becomes msg.obj's toString, and checkValue later submits exactly
                  // that text.
                  newpolicy_city.setText(msg.obj.toString());
                  break;
            }
         }
      }
   };
}
