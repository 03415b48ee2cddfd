/*
 * Shows the logged-in user's profile (nickname, phone, WeChat, QQ, insurance status and portrait)
 * and opens an edit or policy screen when a field is tapped. onCreateView binds the views and
 * attaches click listeners. Each time the fragment becomes visible, setUserVisibleHint registers
 * mHandler with the application's message manager under QRY_MYINFO and fills the views from the
 * stored user. A later QRY_MYINFO_WHAT message refills them, and error messages become toasts.
 * onDestroy removes the registration; initData writes to the views bound in initViews, so it
 * relies on onCreateView having run first.
 */
package com.dortalin.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.activity.Constants;
import com.dortalin.android.activity.LoginActivity;
import com.dortalin.android.activity.NewPolicyActivity;
import com.dortalin.android.activity.NewPolicyDetailActivity;
import com.dortalin.android.activity.UpdateInfoActivity;
import com.dortalin.android.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentMyInfo extends BaseFragment {

	private static final String TAG = "FragmentMyInfo";
	private UserInfo userInfo;
	/**
	 * Request codes that onActivityResult compares against to decide which bundle keys to read.
	 */
	private int requestStartCode = 200;// 起点Code
	private int requestEndCode = 201;// 终点Code

	private TextView info_txt_phone;// 个人资料_电话
	private ImageView user_img;// 个人资料_图片
	private TextView info_txt_username;// 个人资料_昵称
	private TextView info_txt_baoxian;// 个人资料_保险
	private TextView info_txt_qqnum;// 个人资料_qq
	private TextView info_txt_weixinnum;// 个人资料_微信

	private AppGlobal appGlobal;// 全局参数获取
	/**
	 * Shared ImageLoader instance; initData uses it to load the portrait URL into user_img.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application object holds the logged-in user and the message manager that
		// setUserVisibleHint, the click listeners and onDestroy all read through this field.
		appGlobal = (AppGlobal) getActivity().getApplication();
		Log.d(TAG, "on create");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "on create view");
		View v = inflater.inflate(R.layout.myinfo, container, false);
		// initListener dereferences the views found by initViews, so it runs only after they are
		// bound, and only when inflation returned a view.
		if (v != null) {
			initViews(v);
			initListener();
		}
		return v;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews(View v) {
		info_txt_username = (TextView) v.findViewById(R.id.info_txt_username);// 昵称
		info_txt_phone = (TextView) v.findViewById(R.id.info_txt_phone);// phone
		info_txt_weixinnum = (TextView) v.findViewById(R.id.info_txt_weixinnum);// 微信
		info_txt_qqnum = (TextView) v.findViewById(R.id.info_txt_qqnum);// qq
		info_txt_baoxian = (TextView) v.findViewById(R.id.info_txt_baoxian);// 保险
		user_img = (ImageView) v.findViewById(R.id.route_img_user);// 头像
	}

	private void initListener() {
		// Each of the four profile text fields opens the edit screen with its own flag and its
		// current text; an empty field sends "" rather than null.
		info_txt_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getIntents(
						"username",
						TextUtils.isEmpty(info_txt_username.getText()) ? "" : info_txt_username
								.getText().toString());
			}
		});
		info_txt_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIntents("phone",
						TextUtils.isEmpty(info_txt_phone.getText()) ? "" : info_txt_phone.getText()
								.toString());
			}
		});
		info_txt_weixinnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIntents("weixin",
						TextUtils.isEmpty(info_txt_weixinnum.getText()) ? "" : info_txt_weixinnum
								.getText().toString());
			}
		});
		info_txt_qqnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIntents("qq",
						TextUtils.isEmpty(info_txt_qqnum.getText()) ? "" : info_txt_qqnum.getText()
								.toString());
			}
		});
		info_txt_baoxian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The destination depends on login state. A logged-out user goes to the login
				// screen. A logged-in user whose insurdStatus is exactly "1" goes to the policy
				// detail screen. Any other status, including null, goes to the new-policy screen.
				Intent intent = null;
				if (isLogin(appGlobal)) {//如果登陆的话：
					UserInfo user = appGlobal.getUserInfo();
					String insurdStatus = user.getInsurdStatus();
					// The constant is compared first, so a null status falls into the not-insured
					// branch instead of throwing.
					if ("1".equals(insurdStatus)) {//投保了...
						intent = new Intent(getActivity(), NewPolicyDetailActivity.class);
					} else {//未投保...
						intent = new Intent(getActivity(), NewPolicyActivity.class);
					}
				} else {
					//未登陆...
					showToast("您还没有登录,请先登录!");
					intent = new Intent(getActivity(), LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "NewPolicyActivity");
					intent.putExtras(bundle);
				}
				startActivity(intent);
				// Called right after startActivity, so the slide animations apply to the screen
				// just launched.
				getActivity().overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	private void initData() {
		// A field that is empty on the user leaves the view's existing text in place instead of
		// blanking it. The insurance label is first reset to the not-insured text, so only a
		// status of "1" shows the insured text.
		userInfo = appGlobal.getUserInfo();
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getUserNickName())) {
				info_txt_username.setText(userInfo.getUserNickName());
			}
			if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
				info_txt_phone.setText(userInfo.getPhoneNum());
			}
			if (!TextUtils.isEmpty(userInfo.getWeiXinNum())) {
				info_txt_weixinnum.setText(userInfo.getWeiXinNum());
			}
			if (!TextUtils.isEmpty(userInfo.getQqNum())) {
				info_txt_qqnum.setText(userInfo.getQqNum());
			}
			info_txt_baoxian.setText("还未享受免费参保");
			if (!TextUtils.isEmpty(userInfo.getInsurdStatus())) {
				if ("1".equals(userInfo.getInsurdStatus())) {
					info_txt_baoxian.setText("已享受免费参保");
				} else {
					info_txt_baoxian.setText("还未享受免费参保");
				}
			}
			info_txt_qqnum.setText(userInfo.getQqNum());
			// The portrait is loaded from the user's portrait source into the image view by the
			// image loader.
			imageLoader.displayImage(userInfo.getPortraitSrc(), user_img);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the host activity has begun finishing. They are dropped
			// then, so no toast or view update runs against a closing screen.
			if (getActivity().isFinishing()) {
				return;
			}
			// Every handled message closes the progress dialog, whether it reports an error or new
			// data.
			hideProgress();
			switch (msg.what) {
				case Constants.NOCONNECT: {
					// Concatenating with "" turns msg.obj into text for the toast; for example, a
					// null obj shows the word null.
					Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
				case Constants.SYSLOS: {
					Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
				case Constants.SERLOS:
				case Constants.LOS:
					Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_LONG).show();
					break;
				// A successful profile query refreshes the views from the user currently stored in
				// the application.
				case Constants.QRY_MYINFO_WHAT: {
					initData();
					break;
				}
			}
		};
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e(TAG, isVisibleToUser + "");
		if (isVisibleToUser) {
			// The handler is registered under QRY_MYINFO each time the fragment becomes visible,
			// and onDestroy removes it under the same key.
			appGlobal.getMsgManager().registHandle(Constants.QRY_MYINFO, mHandler);// 注册handle
			UserInfo userinfos = appGlobal.getUserInfo();
			// With no logged-in user the views keep whatever they showed before.
			if (userinfos != null) {
				userInfo = userinfos;
				initData();
			}
		}
	}

	private void getIntents(String flag, String textValue) {
		// UpdateInfoActivity receives the field kind under "Flag" (capital F) and the current
		// value under "textValue".
		Intent intent = new Intent(getActivity(), UpdateInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Flag", flag);
		bundle.putString("textValue", textValue);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data returns early and skips the super call.
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		// Which keys are read depends on the code: 200 reads StartPoint, 201 reads EndPoint, and
		// both read cityName and searchKey.
		if (requestCode == requestStartCode) {
			String cityName = bundle.getString("cityName");
			String StartPoint = bundle.getString("StartPoint");
			String searchKey = bundle.getString("searchKey");
			getActivity();
		} else if (requestCode == requestEndCode) {
			String cityName = bundle.getString("cityName");
			String EndPoint = bundle.getString("EndPoint");
			String searchKey = bundle.getString("searchKey");
			getActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Removes the handler registration made under QRY_MYINFO in setUserVisibleHint.
		appGlobal.getMsgManager().unregistHandle(Constants.QRY_MYINFO);
		super.onDestroy();
	}

}
