/*
 * Shows one of three fixed text pages chosen by the "Flag" intent extra, filling a shared header
 * and a body text view, and closes when the back icon is tapped.
 */
package com.dortalin.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalin.android.R;

/**
 * 说明页：Flag 为 "about"(关于)、"mark"(保单协议) 或 "describle"(保单说明)
 */
public class PolicyDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_detail);
		String flag = getIntent().getStringExtra("Flag");
		// Any flag other than "mark" or "describle", including a missing extra, keeps these
		// about-page defaults.
		int title = R.string.policy_about_title, text = R.string.policy_about_text;
		if ("mark".equals(flag)) {
			title = R.string.policy_mark_title;
			text = R.string.policy_mark_text;
		} else if ("describle".equals(flag)) {
			title = R.string.policy_describle_title;
			text = R.string.policy_describle_text;
		}
		((TextView) findViewById(R.id.login_lbl_regis)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.login_lbl_name)).setText(title);
		((TextView) findViewById(R.id.policy_detail_text)).setText(text);
		ImageView imgBack = (ImageView) findViewById(R.id.login_lbl_back);
		// The back icon is hidden by default in the shared header and is shown here; tapping it
		// finishes this screen and returns to the one that started it.
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
