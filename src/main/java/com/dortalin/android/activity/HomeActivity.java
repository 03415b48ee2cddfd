/*
 * Acts as a timed launch screen: on creation it shows its layout and posts message 0 to its own
 * handler with a 2000 ms delay. When that message arrives, it opens MainActivity with a fade and
 * finishes, so back does not return here. If the screen is already finishing, the message is
 * ignored and nothing opens.
 */
package com.dortalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dortalin.android.R;

public class HomeActivity extends BaseActivity {
	/**
	 * handler处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				hideProgress();
				switch (msg.what) {
				// This is the only message sent within the class, posted from onCreate.
				case 0:
					getIntents();
					break;
				case Constants.NOCONNECT:
					Toast.makeText(HomeActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.SYSLOS:
					Toast.makeText(HomeActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.SERLOS:
					Toast.makeText(HomeActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case Constants.LOS:
					Toast.makeText(HomeActivity.this, msg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/***************************************************************************
	 * 
	 * private methods
	 ***************************************************************************/
	private void initView() {

	}

	private void initListener() {

	}

	private void getIntents() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Removes this screen from the back stack after the handoff.
		finish();
	}

}
