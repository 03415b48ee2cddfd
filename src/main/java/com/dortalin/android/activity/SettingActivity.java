/*
 * Settings screen offering an update check, clearing of the image disc cache, an about page and
 * logout. checkVersion submits a CheckVersionRun to the shared executor, which reports back
 * through mHandler. The handler hides progress and either toasts msg.obj or, when an update is
 * found and an SD card exists, offers a download that startDownloadService hands to
 * DownloadService. The VERSIONSUC_YES case shows a single-button dialog whose back key closes this
 * screen through DialogOnKeyListener. onDestroy stops DownloadService when the screen goes away.
 */
package com.dortalin.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalin.android.R;
import com.dortalin.android.dialog.MsgDialog;
import com.dortalin.android.runnable.CheckVersionRun;
import com.dortalin.android.service.DownloadService;
import com.dortalin.android.util.ExecutorServiceHelper;
import com.dortalin.android.util.SettingHelper;
import com.dortalin.android.util.VersionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity {
	private static final String TAG = "FragmentSetting";
	RelativeLayout layout_update, layout_clearcache, layout_about;
	Button layout_exit;
	TextView update_version;
	AppGlobal appGlobal;

	/**
	 * 图片缓存实例
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "on create");
		super.onCreate(savedInstanceState);
		appGlobal = (AppGlobal) getApplication();
		setContentView(R.layout.fragment_setting);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		TextView txtRight = (TextView) findViewById(R.id.login_lbl_regis);
		txtRight.setVisibility(View.INVISIBLE);
		TextView txtTitle = (TextView) findViewById(R.id.login_lbl_name);
		txtTitle.setText("设置");
		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		imgBack.setVisibility(View.VISIBLE);
		layout_update = (RelativeLayout) findViewById(R.id.layout_update);
		layout_clearcache = (RelativeLayout) findViewById(R.id.layout_clearcache);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_exit = (Button) findViewById(R.id.layout_exit);
		update_version = (TextView) findViewById(R.id.update_version);
		// Set as a hint, so it shows only while the text view has no text.
		update_version.setHint("版本信息：" + VersionHelper.getVersionName(this));

		// //////////////////////事件//////////////////////////////

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		layout_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion();

			}
		});
		layout_clearcache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress("正在处理中");
				// The disc cache is cleared on a separate thread to keep file work off the UI
				// thread; progress is shown before the thread starts and hidden from the thread
				// when it ends.
				new Thread() {
					public void run() {
						super.run();
						imageLoader.clearDiscCache();

						hideProgress();
					}

				}.start();
			}
		});
		layout_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog();

			}
		});
		layout_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SettingActivity.this,
						PolicyDetailActivity.class);
				Bundle bundle = new Bundle();
				// Passes the Flag extra with the value about to PolicyDetailActivity.
				bundle.putString("Flag", "about");
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

	}

	/**
	 * 检查版本升级
	 */
	private void checkVersion() {
		// Progress stays visible until mHandler gets a reply, because every message handled while
		// the activity is not finishing first calls hideProgress.
		showProgress("正在请求数据");
		// The literal appid is passed as given, together with mHandler, which receives the result.
		ExecutorServiceHelper.getInstance().commit(
				new CheckVersionRun(this, mHandler, "appid"));

	}

	/**
	 * 通知UI变更handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Messages that arrive after finishing has begun are dropped, so no toast or dialog
			// appears on a closing screen.
			if (!isFinishing()) {
				hideProgress();
				switch (msg.what) {
				case Constants.SUC:
					Toast.makeText(SettingActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();

					break;
				case Constants.NOCONNECT:
					Toast.makeText(SettingActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();

					break;
				case Constants.SYSLOS:
					Toast.makeText(SettingActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();

					break;
				case Constants.SERLOS:
					Toast.makeText(SettingActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();

					break;
				case Constants.LOS:
					Toast.makeText(SettingActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();

					break;
				case Constants.VERSIONLOS:
					Toast.makeText(SettingActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();

					break;
				case Constants.VERSIONSUC_NO:
					// The update is offered only when AppGlobal.sdCardExists returns true; otherwise
					// a toast says it cannot proceed.
					if(appGlobal.sdCardExists()){
						// 有新版本
						final String url = (String) msg.obj;
						MsgDialog
								.confirm(SettingActivity.this, "您有新的版本", "是否更新",
										"确定", "取消",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												startDownloadService(url);
												dialog.cancel();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					
					}else{
						Toast.makeText(SettingActivity.this, "您的sd卡不可用,暂不可以升级", Toast.LENGTH_LONG).show();
					}

					break;
				case Constants.VERSIONSUC_YES:
					// 只有确定按钮，返回键关闭页面
					if(appGlobal.sdCardExists()){
						// 有新版本
						final String url = (String) msg.obj;
						Dialog dialog = MsgDialog.confirm(SettingActivity.this,
								"您有新的版本", "是否更新", "确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										startDownloadService(url);
									}
								});

						dialog.show();
						dialog.setOnKeyListener(new DialogOnKeyListener());
						}else{
							Toast.makeText(SettingActivity.this, "您的sd卡不可用,暂不可以升级", Toast.LENGTH_LONG).show();
						}

					break;

				default:
					break;
				}
			}
		};
	};

	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the back key, so the dialog is not dismissed by it; any
			// other key falls through to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}

	}

	/**
	 * Sends the URL, this activity's title and an appId of 0 as extras to DownloadService.
	 */
	public void startDownloadService(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", getTitle().toString());
		intent.putExtra("appId", 0);
		intent.setClass(SettingActivity.this, DownloadService.class);
		startService(intent);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	protected void exitDialog() {
		// Confirming clears the stored password, brings up the home screen and then ends the whole
		// process; cancelling only dismisses the dialog.
		Dialog dialog = MsgDialog.confirm(this, getResources().getString(
				R.string.app_name), "确定要退出登录吗?", "确认", "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SettingHelper.getInstance(SettingActivity.this)
								.setPassword("");
						// ACTION_MAIN with CATEGORY_HOME brings the launcher to the front before
						// the process is killed.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						android.os.Process.killProcess(android.os.Process.myPid());
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	public void onDestroy() {
		// DownloadService is asked to stop here, so a download started from this screen is stopped
		// once the screen is destroyed.
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, DownloadService.class);
		stopService(intent);
		super.onDestroy();
	}

}
