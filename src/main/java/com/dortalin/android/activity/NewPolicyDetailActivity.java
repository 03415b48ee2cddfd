/*
 * Shows one policy's number, name, sex, birthday, city, validity date and status. onCreate takes a
 * PolicyVo from the intent extras or from saved state. When one is present, initData shows it at
 * once; otherwise a NewPolicyRun is committed with an empty name, birthday and city and sex -1,
 * and mHandler fills the screen on success. onSaveInstanceState writes the current policyVo back,
 * so a policy already shown, whether passed in or fetched, is restored after recreation without
 * another request.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.PolicyVo;
import com.dortalin.android.response.PolicyVoResult;
import com.dortalin.android.runnable.NewPolicyRun;
import com.dortalin.android.util.ExecutorServiceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 保单信息
 */
public class NewPolicyDetailActivity extends BaseActivity {

   TextView policy_txt_dec;
   TextView policy_txt_number;
   TextView policy_txt_name;
   TextView policy_txt_sex;
   TextView policy_txt_birthday;
   TextView policy_txt_city;
   TextView policy_txt_date;
   TextView policy_txt_status;
   private RadioGroup rgbSex_global;

   /**
    * This is the policy on display. It is set in onCreate from a bundle or in mHandler on SUC, and
    * it is saved in onSaveInstanceState.
    */
   PolicyVo policyVo = null;
   /**
    * True when onCreate found a PolicyVo, in which case the screen is filled without a request.
    */
   private boolean isNew = false;
   private AppGlobal mAppGlobal;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // 设置视图
      super.onCreate(savedInstanceState);
      setContentView(R.layout.policydetail);
      Bundle bundle = null;
      // On first launch the extras are used; on recreation only the saved state is read, and the
      // intent's extras are not consulted again.
      if (savedInstanceState == null) {
         bundle = getIntent().getExtras();
      }
      else {
         bundle = savedInstanceState;
      }
      // Only a bundle, from the intent extras or from saved state, that holds a "policyVo" counts as
      // "new"; without one the policy is fetched.
      if (null != bundle && null != bundle.getSerializable("policyVo")) {
         isNew = true;
         policyVo = (PolicyVo) bundle.getSerializable("policyVo");
      }
      else{
         isNew = false;
      }
      mAppGlobal = (AppGlobal) getApplication();
      initView();
      initListener();
      if (isNew) {
         initData();
      }
      else {
         showProgress("正在发送数据...");
         String userId = mAppGlobal.getUserInfo().getUserID();
         // Empty strings and sex -1 go to the same runnable that NewPolicyActivity uses to submit,
         // and the reply arrives on mHandler.
         ExecutorServiceHelper.getInstance().commit(new NewPolicyRun(mHandler, userId, "", -1, "", ""));
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      if (outState != null) {
         // outState is written even when policyVo is null, and a null value makes the recreated
         // screen fetch again.
         outState.putSerializable("policyVo", policyVo);
      }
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
      txtTitle.setText("保单信息");
      ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
      imgBack.setVisibility(View.VISIBLE);
      // 控件
      policy_txt_dec = (TextView) findViewById(R.id.policy_txt_dec);
      policy_txt_number = (TextView) findViewById(R.id.policy_txt_number);
      policy_txt_name = (TextView) findViewById(R.id.policy_txt_name);
      policy_txt_sex = (TextView) findViewById(R.id.policy_txt_sex);
      policy_txt_birthday = (TextView) findViewById(R.id.policy_txt_birthday);
      policy_txt_city = (TextView) findViewById(R.id.policy_txt_city);
      policy_txt_date = (TextView) findViewById(R.id.policy_txt_date);
      policy_txt_status = (TextView) findViewById(R.id.policy_txt_status);
      imgBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            NewPolicyDetailActivity.this.finish();
         }
      });
      // 保单条约
      policy_txt_dec.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intents = new Intent(NewPolicyDetailActivity.this, PolicyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Flag", "mark");
            intents.putExtras(bundle);
            startActivity(intents);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
         }
      });
      // 保单说明
      imgPolicyDesc.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intents = new Intent(NewPolicyDetailActivity.this, PolicyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Flag", "describle");
            intents.putExtras(bundle);
            startActivity(intents);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
         }
      });
   }

   private void initData() {
      // Nothing is written until policyVo is set, so a call made before a fetch completes leaves
      // the views untouched.
      if (policyVo != null) {
         policy_txt_number.setText(policyVo.getPolicyNo());
         policy_txt_name.setText(policyVo.getInsuredName());
         policy_txt_sex.setText(policyVo.getSex());
         policy_txt_birthday.setText(policyVo.getBirthday());
         policy_txt_city.setText(policyVo.getCity());
         policy_txt_date.setText(policyVo.getValidDate());
         String status = policyVo.getStatus();
         // Only the exact string "1" counts as in force; null, "0" or any other value shows the
         // expired text. Writing "1".equals(status) avoids a NullPointerException when status is
         // null.
         if ("1".equals(status)) {
            policy_txt_status.setText("保单生效");
         }
         else {
            policy_txt_status.setText("保单过期");
         }
         // The raw status, not the displayed text, is copied into the application-wide user info,
         // where it outlives this activity.
         mAppGlobal.getUserInfo().setInsurdStatus(status);
      }
   }

   public String decode(InputStream is) {
      StringBuffer sb = new StringBuffer();
      try {
         BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
         String data = "";
         while (null!=(data= br.readLine())) {
            sb.append(data);
         }
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
      return sb.toString(); // 返回数据
   }

   private void initListener() {
   }

   private class MyWebViewClient extends WebViewClient {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * Created with the activity, it binds to the main thread. Every message hides the progress
    * unless the activity is finishing. SUC stores the returned PolicyVo and shows it through
    * initData; the failure codes show msg.obj in a toast.
    */
   private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (!isFinishing()) {
            hideProgress();
            switch (msg.what) {
               case Constants.SUC:
                  PolicyVoResult codeInfo = (PolicyVoResult) msg.obj;
                  // Replacing policyVo here also means onSaveInstanceState will save the fetched
                  // policy, so recreation skips the request.
                  policyVo = codeInfo.getData().getPolicyVo();
                  Toast.makeText(NewPolicyDetailActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                  initData();
                  break;
               case Constants.LOS:
                  Toast.makeText(NewPolicyDetailActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case Constants.SERLOS:
                  Toast.makeText(NewPolicyDetailActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case Constants.SYSLOS:
                  Toast.makeText(NewPolicyDetailActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
               case Constants.NOCONNECT:
                  Toast.makeText(NewPolicyDetailActivity.this, "" + msg.obj, Toast.LENGTH_LONG).show();
                  break;
            }
         }
      }
   };
}
