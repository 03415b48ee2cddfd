/*
 * Feeds a pager from a list of fragments built by the caller, one page per list entry, in list
 * order.
 */
package com.dortalin.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dortalin.android.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 主界面的分页适配器，直接返回传入的 Fragment 实例
 */
public class PagersAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, so the caller's list decides both the page count and which instance each
	 * position returns.
	 */
	private ArrayList<BaseFragment> fragments;

	public PagersAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
