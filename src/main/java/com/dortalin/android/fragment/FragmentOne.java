/*
 * Builds the home menu screen: it inflates a layout of six tappable tiles and, on each tap, picks
 * a target activity, starts it with a left slide animation, and resets the tile. The tiles for
 * insurance, publishing a route and my orders are gated on isLogin with the shared AppGlobal; when
 * that check fails they show a toast and open LoginActivity with a "flag" extra holding the
 * requested screen's class name. The search and latest-route tiles open their screens with no
 * check, and the my-route tile only changes the background alpha. appGlobal is set in onCreate
 * before any view exists. initViews must run before initListener, because every handler reads the
 * layout fields it fills.
 */
package com.dortalin.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dortalin.android.R;
import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.LatestRouteActivity;
import com.dortalin.android.activity.LoginActivity;
import com.dortalin.android.activity.MyOrderActivity;
import com.dortalin.android.activity.NewPolicyActivity;
import com.dortalin.android.activity.NewPolicyDetailActivity;
import com.dortalin.android.activity.PublishRouteActivity;
import com.dortalin.android.activity.SearchActivity;
import com.dortalin.android.bean.UserInfo;

public class FragmentOne extends BaseFragment{
	private static final String TAG="FragmentMyInfo";
	private RelativeLayout policy_layout;
	private RelativeLayout layout_publish;
	private RelativeLayout layout_myroute;
	private RelativeLayout layout_search;
	private RelativeLayout layout_newroute;
	private RelativeLayout layout_mypindan;
	
	private AppGlobal appGlobal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Application object is cast to AppGlobal once here, and every click handler reuses it
		// for the login check and for user data.
		appGlobal=(AppGlobal) getActivity().getApplication();
		Log.d(TAG, "on create");
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		Log.d(TAG, "on create view");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_myinfo, container,false);
		// The listeners are wired only when inflation produced a view, so a null view is returned
		// untouched.
		if (v != null) {
			initViews(v);
			initListener();
		}
		return v;
	}

	/**
	 * Each tile is looked up by id from the inflated layout, and the six fields stay null until
	 * this runs.
	 */
	private void initViews(View v) {
		policy_layout = (RelativeLayout) v.findViewById(R.id.layout_policy);
		layout_publish = (RelativeLayout) v.findViewById(R.id.layout_publish);
		layout_myroute = (RelativeLayout) v.findViewById(R.id.layout_myroute);
		layout_search = (RelativeLayout) v.findViewById(R.id.layout_search);
		layout_newroute = (RelativeLayout) v.findViewById(R.id.layout_newroute);
		layout_mypindan = (RelativeLayout) v.findViewById(R.id.layout_mypindan);
	}

	private void initListener() {
		policy_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Drops the tile background to alpha 60 of the 0–255 range, and the matching
				// setAlpha(255) below restores full opacity after the new screen has been started.
				policy_layout.getBackground().setAlpha(60);
				Intent intent=null;
				// A logged-in user is routed by insurance status, and everyone else is sent to
				// login.
				if(isLogin(appGlobal)){	//如果已经登录
					UserInfo userInfo=appGlobal.getUserInfo();
					String insurdStatus=userInfo.getInsurdStatus();
					
					// The constant-first equals gives false for a null status, so only the exact
					// text "1" opens the detail screen. Null, "0" or any other value opens
					// NewPolicyActivity.
					if("1".equals(insurdStatus)){  //已经被保险
						intent=new Intent(getActivity(),NewPolicyDetailActivity.class);
					}else{	//还未被保险
						intent=new Intent(getActivity(),NewPolicyActivity.class);
					}
				}else{	//如果没有登陆,进入登陆界面
					showToast("您还没有登录,请先登录!");
					intent=new Intent(getActivity(),LoginActivity.class);
					Bundle bundle=new Bundle();
					// The flag string matches the class name of the screen the user asked for, and
					// it is passed along with the login intent.
					bundle.putString("flag", "NewPolicyActivity");
					intent.putExtras(bundle);
				}
				// Both branches assign an intent, so startActivity always gets a non-null one
				// here.
				startActivity(intent);
				// Called right after startActivity so that this transition replaces the default
				// one for the launch.
				getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				policy_layout.getBackground().setAlpha(255);
				
			}
			
		});
		
		layout_publish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// 发布拼车路线
				layout_publish.getBackground().setAlpha(60);
				Intent intent=null;
				// The publish screen needs a logged-in user, and otherwise login opens with flag
				// "PublishRouteActivity".
				if(isLogin(appGlobal)){
					intent=new Intent(getActivity(),PublishRouteActivity.class);
				}else{
					showToast("您还没有登录,请先登录!");
					intent=new Intent(getActivity(),LoginActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("flag", "PublishRouteActivity");
					intent.putExtras(bundle);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				layout_publish.getBackground().setAlpha(255);
			}
			
		});
		// 我的拼车路线
		layout_myroute.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				layout_myroute.getBackground().setAlpha(60);
				layout_myroute.getBackground().setAlpha(255);
			}
		});
		// 搜索
		layout_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				layout_search.getBackground().setAlpha(60);
				// 跳转到搜索页面
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				layout_search.getBackground().setAlpha(255);
			}
		});
		// 最新路线
		layout_newroute.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				layout_newroute.getBackground().setAlpha(60);
				Intent intent = new Intent(getActivity(),LatestRouteActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				layout_newroute.getBackground().setAlpha(255);
			}
		});
		// 我的拼单
		layout_mypindan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				layout_mypindan.getBackground().setAlpha(60);
				Intent intent=null;
				// My orders follows the same gate as publishing, and its flag is
				// "MyOrderActivity".
				if(isLogin(appGlobal)){
					intent=new Intent(getActivity(),MyOrderActivity.class);
				}else{
					showToast("您还没有登录,请先登录!");
					intent=new Intent(getActivity(),LoginActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("flag", "MyOrderActivity");
					intent.putExtras(bundle);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				layout_mypindan.getBackground().setAlpha(255);
			}
			
		});
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
