/*
 * Gives activities shared helpers: long toasts, a title bar setup, one reusable progress dialog,
 * and a login check against the user held by AppGlobal.
 */
package com.dortalin.android.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.dialog.MsgDialog;

public class BaseActivity extends FragmentActivity {

	private ProgressDialog prDialog;
	
	TextView txtCity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	/**
	 * Must run after setContentView with a layout holding the three title views, or findViewById
	 * returns null. It shows the left label as a city selector with fixed text and a trailing
	 * drawable, sets the title, and makes the back image finish the activity.
	 */
	public void initTitle(String title){
		
		txtCity = (TextView)findViewById(R.id.login_lbl_regis);		
		txtCity.setVisibility(View.VISIBLE);
				
		txtCity.setCompoundDrawablesWithIntrinsicBounds(null,null,this.getResources().getDrawable(R.drawable.city_choose),null);	
		txtCity.setText("上海市");
		
		TextView txtTitleName = (TextView)findViewById(R.id.login_lbl_name);
		txtTitleName.setText(title);
		
		 ImageView imgBack = (ImageView)findViewById(R.id.login_lbl_back);
		 imgBack.setVisibility(View.VISIBLE);
		 
		 imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	/**
	 * Only one dialog is created per activity; later calls just change its message before showing
	 * it again.
	 */
	protected void showProgress(String sText){
		
		if ( prDialog == null ){
			prDialog = MsgDialog.getProgress(this, sText);
		}else{
			prDialog.setMessage(sText);
		}
		prDialog.show();
	}
	
	/**
	 * Logged in means only that the application currently holds a non-null UserInfo.
	 */
	public boolean isLogin(AppGlobal appGlobal){
		UserInfo userinfo=appGlobal.getUserInfo();
		if(userinfo!=null)
			return true;
		return false;
	}
	/**
	 * Does nothing if showProgress was never called.
	 */
	protected void hideProgress(){
		if ( prDialog != null )
			prDialog.cancel();
	}
	
}
