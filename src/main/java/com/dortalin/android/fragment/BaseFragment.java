/*
 * Base class for the app's fragments that gives them a login check against the application's
 * stored user, long toasts, and one reusable progress dialog. Subclasses call showProgress before
 * background work and hideProgress when it ends. onDestroy cancels any dialog still open, so it
 * does not outlive the fragment.
 */
package com.dortalin.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.dortalin.android.activity.AppGlobal;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.dialog.MsgDialog;

public class BaseFragment extends Fragment {
	/**
	 * Created on the first showProgress call and reused afterwards, so each fragment has at most
	 * one progress dialog and later calls only change its message.
	 */
	private ProgressDialog prDialog;

	/**
	 * 生命周期：初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** support-v4 r7 的 Fragment 没有此回调，子类的重写由此保留 */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}

	/**
	 * 用于验证是否已经登录
	 */
	public boolean isLogin(AppGlobal app) {
		UserInfo u = app.getUserInfo();
		if (u == null) {
			return false;
		}
		return true;
	}

	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示对话框
	 * 
	 * @param sText
	 */
	protected void showProgress(final String sText) {
		if (prDialog == null) {

			prDialog = MsgDialog.getProgress(getActivity(), sText);
		} else {
			prDialog.setMessage(sText);
		}
		prDialog.show();// 显示
	}

	/**
	 * 隐藏提示框
	 */
	protected void hideProgress() {
		if (prDialog != null) {
			prDialog.cancel();
		}
	}

	@Override
	public void onDestroy() {
		if (prDialog != null) {
			prDialog.cancel();
		}
		Log.d("onDestroy", "onDestroy()");
		super.onDestroy();
	}

}
