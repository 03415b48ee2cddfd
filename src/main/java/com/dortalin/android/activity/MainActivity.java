/*
 * Runs the app's four-tab main screen: a pager of four fragments switched by bottom tab clicks,
 * with the tab highlights kept in step by a page-change listener. At startup it submits a
 * background login (only when stored credentials exist) and a version check, and their results
 * come back as messages to mHandler on the UI thread. It also fills the city table from a bundled
 * asset when that table is empty. currIndex holds the last accepted page. Pages 2 and 3 need a
 * login, and a refused switch sends the pager back to currIndex and opens the login screen. The
 * title-bar right button toggles list/map mode on page 1 and opens settings otherwise.
 */
package com.dortalin.android.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.adapter.PagersAdapter;
import com.dortalin.android.dialog.MsgDialog;
import com.dortalin.android.fragment.BaseFragment;
import com.dortalin.android.fragment.FragmentMyInfo;
import com.dortalin.android.fragment.FragmentMyRoute;
import com.dortalin.android.fragment.FragmentNearFriends;
import com.dortalin.android.fragment.FragmentOne;
import com.dortalin.android.runnable.CheckVersionRun;
import com.dortalin.android.runnable.LoginRun;
import com.dortalin.android.service.DownloadService;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.SettingHelper;
import com.dortalin.android.util.XmlPullUtil;
import com.dortalin.android.view.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	
	private ImageView imgShare;
	private TextView txtTitleName;
	private ImageView mTab1;
	private TextView tab_txt_one;

	private ImageView mTab2;
	private TextView tab_txt_near;
	
	private ImageView mTab3;
	private TextView tab_txt_info;
	
	private ImageView mTab4;
	private TextView tab_txt_setting;
	
	private LinearLayout layout_one;
	private LinearLayout layout_near;
	private LinearLayout layout_info;
	private LinearLayout layout_setting;
	
	private CustomViewPager mTabPager;

	private ArrayList<BaseFragment> fragments;
	private AppGlobal mAppGlobal;
	
	/**
	 * Set by checkDbData on the main thread and read by the worker thread it starts; stays null if
	 * the asset cannot be opened.
	 */
	InputStream  inStream;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode
		(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		mAppGlobal = (AppGlobal) this.getApplication();
        // Only submits a task; its result arrives later through mHandler, which already exists
        // here because field initializers run before onCreate.
        checkLogin();
        
        ImageView imgBack = (ImageView)findViewById(R.id.login_lbl_back);
		imgBack.setImageResource(R.drawable.abs_ic_menu_setting);
		// The back button is hidden and its click listener does nothing, so the left title slot
		// has no function on this screen.
		imgBack.setVisibility(View.INVISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		txtTitleName=(TextView)findViewById(R.id.login_lbl_name);
		txtTitleName.setText("首页");
		
		imgShare = (ImageView)findViewById(R.id.share);
		// Starts hidden; onPageSelected makes it visible only on pages 1 and 3, with a different
		// icon on each.
		imgShare.setVisibility(View.INVISIBLE);
		imgShare.setBackgroundResource(R.drawable.near_list_img);
		
		mTabPager = (CustomViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTab1 = (ImageView)findViewById(R.id.img_one);
		// The pager starts on page 0 and currIndex starts at 0, so the first tab's highlight is
		// set here directly rather than through the page listener.
		mTab1.setSelected(true);
		mTab2 = (ImageView)findViewById(R.id.img_near);
		mTab3 = (ImageView)findViewById(R.id.img_info);
		mTab4 = (ImageView)findViewById(R.id.img_settings);
		
		tab_txt_one = (TextView)findViewById(R.id.tab_txt_one);
		tab_txt_one.setSelected(true);
		tab_txt_near = (TextView)findViewById(R.id.tab_txt_near);
		tab_txt_info = (TextView)findViewById(R.id.tab_txt_info);
		tab_txt_setting = (TextView)findViewById(R.id.tab_txt_setting);

		layout_one = (LinearLayout)findViewById(R.id.pub_layout_one);
		layout_near = (LinearLayout)findViewById(R.id.pub_layout_near);
		layout_info = (LinearLayout)findViewById(R.id.pub_layout_info);
		layout_setting = (LinearLayout)findViewById(R.id.pub_layout_setting);
		
		// The layout and its icon get listeners with the same index, so tapping either one asks
		// for the same page.
		layout_one.setOnClickListener(new MyOnClickListener(0));
		layout_near.setOnClickListener(new MyOnClickListener(1));
		layout_info.setOnClickListener(new MyOnClickListener(2));
		layout_setting.setOnClickListener(new MyOnClickListener(3));
		
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));
		
		// The add order fixes the page indices 0 to 3 used by every listener and currIndex check;
		// index 1 must stay FragmentNearFriends because the right-button handler casts it.
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new FragmentOne());
		fragments.add(new FragmentNearFriends());
		fragments.add(new FragmentMyRoute());
		fragments.add(new FragmentMyInfo());

		
		PagersAdapter pAdapter = new PagersAdapter(getSupportFragmentManager(), fragments);
		// A limit equal to the fragment count keeps all four pages attached instead of destroying
		// the ones off screen.
		mTabPager.setOffscreenPageLimit(fragments.size());
		mTabPager.setAdapter(pAdapter);
		mTabPager.setScanScroll(false);
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The button is only visible on pages 1 and 3. On page 1, MODE 1 becomes 2 (and
				// any other value becomes 1); the fragment is told the new mode and the icon is
				// updated, for example 1 → switchMode(2) → near_map_img.
				if(currIndex==1)
				{
					FragmentNearFriends fragment = (FragmentNearFriends)fragments.get(currIndex);
					// toggle between list and map mode
					if(Constants.MODE==1)
					{
						Constants.MODE=2;
					}
					else
					{
						Constants.MODE = 1;
					}
					fragment.switchMode(Constants.MODE);
					if(Constants.MODE==1)
					{
						imgShare.setBackgroundResource(R.drawable.near_list_img);
					}
					else
					{
						imgShare.setBackgroundResource(R.drawable.near_map_img);
					}
					
					
				}
				else
				{
					// Reached from page 3, where the button shows the settings icon; the "flag"
					// extra tells SettingActivity which screen opened it.
					Intent intent=new Intent(MainActivity.this,SettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "MainActivity");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				

										
			}
		});
		
        // Both run after the views and pager exist: the version check only submits a task, and
        // checkDbData may start a database import.
        checkVersion();
        checkDbData();
	}

	private void checkLogin(){
        String userName= SettingHelper.getInstance(this).getUserName();
        String password= SettingHelper.getInstance(this).getPassword();
        // A login is attempted only when both stored values are non-empty; otherwise the user
        // stays logged out until they log in from LoginActivity.
        if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password)) {
        	ExecutorServiceHelper.getInstance().commit(new LoginRun(MainActivity.this,mHandler, userName, password, mAppGlobal));
		}
    }
	
	private void checkVersion(){
        ExecutorServiceHelper.getInstance().commit(new CheckVersionRun(MainActivity.this,mHandler,"appid"));
	}
	
	/** 设置监听 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/** 当前页获取 */
		@Override
		public void onPageSelected(int position) {
			// The button is hidden first, and only cases 1 and 3 show it again. Each case clears
			// the previous tab's highlight using currIndex, which still holds the old page because
			// it is updated only at the end.
			imgShare.setVisibility(View.INVISIBLE);
			switch(position){
			case 0:
				txtTitleName.setText("首页"); 
				mTab1.setSelected(true);
				tab_txt_one.setSelected(true);
				if(currIndex==1)
				{
					mTab2.setSelected(false);
					tab_txt_near.setSelected(false);
				}
				
				else if(currIndex==2)
				{
					mTab3.setSelected(false);
					tab_txt_info.setSelected(false);
				}
				
				else if(currIndex==3)
				{
					mTab4.setSelected(false);
					tab_txt_setting.setSelected(false);
				}
				break;
			case 1:
				imgShare.setVisibility(View.VISIBLE);
				txtTitleName.setText("附近拼友"); 
				if(Constants.MODE==1)
				{
					imgShare.setBackgroundResource(R.drawable.near_list_img);
				}
				else
				{
					imgShare.setBackgroundResource(R.drawable.near_map_img);
				}
				mTab2.setSelected(true);
				tab_txt_near.setSelected(true);
				if(currIndex==0)
				{
					mTab1.setSelected(false);
					tab_txt_one.setSelected(false);
				}
				else if(currIndex==2)
				{
					mTab3.setSelected(false);
					tab_txt_info.setSelected(false);
				}
				else if(currIndex==3)
				{
					mTab4.setSelected(false);
					tab_txt_setting.setSelected(false);
				}
				break;
			case 2:
				txtTitleName.setText("我的路线"); 
				if(currIndex==0)
				{
					mTab1.setSelected(false);
					tab_txt_one.setSelected(false);
				}
				
				else if(currIndex==1)
				{
					mTab2.setSelected(false);
					tab_txt_near.setSelected(false);
				}
				else  if(currIndex==3)
				{
					mTab4.setSelected(false);
					tab_txt_setting.setSelected(false);
				}
				if(isLogin(mAppGlobal))
				{
					mTab3.setSelected(true);
					tab_txt_info.setSelected(true);
				}
				else
				{
					// Going back to currIndex selects the old page again. The nested
					// onPageSelected for that page restores the highlight this case has just
					// cleared. For example, moving from 0 to 2 while logged out clears tab 0, then
					// the pager returns to 0 and tab 0 is highlighted again.
					mTabPager.setCurrentItem(currIndex);
					showToast("您还没有登录,请先登录!");
					Intent intent=new Intent(MainActivity.this,LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "MainActivity");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				break;
			case 3:
				txtTitleName.setText("个人资料"); 
				imgShare.setVisibility(View.VISIBLE);
				imgShare.setBackgroundResource(R.drawable.tab_settings_normal);
				if(currIndex==0)
				{
					mTab1.setSelected(false);
					tab_txt_one.setSelected(false);
				}
				else if(currIndex==1)
				{
					mTab2.setSelected(false);
					tab_txt_near.setSelected(false);
				}
				else if(currIndex==2)
				{
					mTab3.setSelected(false);
					tab_txt_info.setSelected(false);
				}
				
				if(isLogin(mAppGlobal))
				{
					mTab4.setSelected(true);
					tab_txt_setting.setSelected(true);
				}
				else
				{
					mTabPager.setCurrentItem(currIndex);
					showToast("您还没有登录,请先登录!");
					Intent intent=new Intent(MainActivity.this,LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "MainActivity");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				break;
			}
			
			// Pages 2 and 3 become current only when logged in. A refused switch keeps the old
			// value, so later highlight clearing and snap-backs refer to the page actually shown.
			if(position==2||position==3)
			{
				if(isLogin(mAppGlobal))
				{
					currIndex = position;
				}
			}
			else
			{
				currIndex = position;
			}
			
		}

	}
 

	/** 按钮监听 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page this listener asks for, fixed when the listener is created in onCreate.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			// Pages 2 and 3 are checked for a login here before the switch, and onPageSelected
			// checks again. Pages 0 and 1 switch straight away.
			switch(index){
			case 2:	
				if(isLogin(mAppGlobal))
				{
					mTabPager.setCurrentItem(index);
				}
				else
				{
					// The pager already shows currIndex, so this does not change the page; it only
					// leaves the view where it is before the login screen opens.
					mTabPager.setCurrentItem(currIndex);
					showToast("您还没有登录,请先登录!");
					intent=new Intent(MainActivity.this,LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "MainActivity");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				break;
			case 3:
				if(isLogin(mAppGlobal))
				{
					mTabPager.setCurrentItem(index);
				}
				else
				{
					mTabPager.setCurrentItem(currIndex);
					showToast("您还没有登录,请先登录!");
					intent=new Intent(MainActivity.this,LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "MainActivity");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				break;
			default:
				mTabPager.setCurrentItem(index);
				break;
			}
	}
  }
	
	/**
	 * Receives the results posted by LoginRun and CheckVersionRun. The isFinishing check stops
	 * toasts and dialogs from appearing after the activity is closing. hideProgress runs for every
	 * message, including codes not listed below.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				hideProgress();
				switch (msg.what) {
				case Constants.NOCONNECT:
					// Concatenating with an empty string turns a null msg.obj into the text "null"
					// instead of throwing.
					Toast.makeText(MainActivity.this,""+msg.obj, Toast.LENGTH_LONG).show();
					break;
				case Constants.SYSLOS:
					Toast.makeText(MainActivity.this,""+msg.obj, Toast.LENGTH_LONG).show();
					break;
				case Constants.SERLOS:
					Toast.makeText(MainActivity.this,""+msg.obj, Toast.LENGTH_LONG).show();
					break;
				case Constants.LOS:
					Toast.makeText(MainActivity.this,""+msg.obj, Toast.LENGTH_LONG).show();
					break;
				case Constants.VERSIONLOS:
					Toast.makeText(MainActivity.this,""+msg.obj, Toast.LENGTH_LONG).show();
					break;
				case Constants.VERSIONSUC_NO:
					if(mAppGlobal.sdCardExists()){
						// For this code msg.obj must be the download URL String; the dialog can be
						// declined, and confirming starts the download and closes it.
						final String url = (String)msg.obj;
						MsgDialog.confirm(MainActivity.this, "您有新的版本", "检测到您有新的版本,是否更新", "确定", "取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										startDownloadService(url);
										dialog.cancel();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					}else{
		                Toast.makeText(MainActivity.this, "您的sd卡不可用,暂不可以升级", Toast.LENGTH_LONG).show();
					}
					break;
				case Constants.VERSIONSUC_YES:
					// forced update: back key closes the app
					if(mAppGlobal.sdCardExists()){
						final String url = (String)msg.obj;
						// Only a confirm button is offered, so the user can either update or,
						// through the key listener, leave the app.
						Dialog dialog = MsgDialog.confirm(MainActivity.this, "您有新的版本", "检测到您有新的版本,是否更新", "确定",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDownloadService(url);
							}
						});
						dialog.show();
						// Attached after show; the listener closes the activity on back instead of
						// just dismissing the dialog.
						dialog.setOnKeyListener(new DialogOnKeyListener());
					}else{
		                Toast.makeText(MainActivity.this, "您的sd卡不可用,暂不可以升级", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			break;
		}
		// Returning true consumes every key, not only back, so no key reaches the default activity
		// handling; back always asks before leaving.
		return true;
	}

	protected void showExitDialog() {
		Dialog dialog = MsgDialog.confirm(this, getResources().getString(R.string.app_name),
				"确定要退出吗?", "确认", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Dismissing before finish() closes the dialog window while the activity
						// still exists.
						finish();

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the back key is consumed, and it ends the activity; every other key returns
			// false so the dialog handles it normally.
			boolean flag = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				flag = true;
				break;
			default:
				break;
			}
			return flag;
		}

	}
	
	/**
	 * 更新
	 */
	public void startDownloadService(String url){
		// The service receives the URL, the activity title as a display title, and a fixed appId
		// of 0.
		Intent intent = new Intent();
		intent.putExtra("url",url);
		intent.putExtra("title",getTitle().toString());
		intent.putExtra("appId", 0);
		intent.setClass(MainActivity.this, DownloadService.class);
		startService(intent);
	}
	
	/**
	 * Last page the user is allowed to be on; starts at 0 to match the tab highlighted in
	 * onCreate.
	 */
	private int currIndex = 0;
	
	/**
	 * The bundled city.xml is imported only when isCityDataEmpty() returns true.
	 */
	private void checkDbData()
	{
		boolean isEmpty= mAppGlobal.getTableCfg().isCityDataEmpty();
		if(isEmpty)
		{
			// Cleared so the worker thread never reads a stream left from an earlier call.
			inStream=null;
			try
			{
				inStream = this.getResources().getAssets().open("city.xml");
			}
			catch (IOException e)
			{
				// On failure inStream stays null and the thread below still starts, passing null
				// to readXML.
				e.printStackTrace();
			}
			 // Parsing and inserting run off the main thread, so onCreate is not blocked. Each
			 // ContentValues becomes one insertCityData call, and a null list inserts nothing.
			 new Thread(){  
				 @Override  
				 public void run() {   // 从 city.xml 读取城市数据并写入数据库
					 // Reads the stream fully before any insert, so the table is filled only after
					 // parsing has finished.
					 List<ContentValues> contentValues=XmlPullUtil.readXML(inStream);
					 
					 if(contentValues!=null)
					 {
						 for(int i=0;i<contentValues.size();i++)
						 {
							 mAppGlobal.getTableCfg().insertCityData(contentValues.get(i));
						 }
					 }
					 // This anonymous Thread has no Runnable target, so Thread.run does nothing
					 // here.
					 super.run();
				 }   
			}.start();
		}
	}
	

}
