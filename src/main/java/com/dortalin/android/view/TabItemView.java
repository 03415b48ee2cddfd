/*
 * Tab view that inflates tab_item into itself and shows a title in its tab_title TextView.
 */
package com.dortalin.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortalin.android.R;

public class TabItemView extends FrameLayout {

	private String mTitle;
	private TextView mTextView;

	/**
	 * With this constructor alone, the title stays unset and initTitle is not run.
	 */
	public TabItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tab_item, this);
	}

	public TabItemView(Context context, String title) {
		// Inflation in the delegated constructor comes first, so initTitle can find tab_title.
		this(context);
		mTitle = title;
		initTitle();
	}


	public void initTitle() {
		mTextView = (TextView) findViewById(R.id.tab_title);
		mTextView.setText(mTitle);
	}
}
