/*
 * Supplies the four pages of the main tab pager, one fragment per position from 0 to 3.
 */
package com.lanrenor.fit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanrenor.fit.fragment.HistoryDataFragment;
import com.lanrenor.fit.fragment.MineFragment;
import com.lanrenor.fit.fragment.MyDeviceFragment;
import com.lanrenor.fit.fragment.TimeLineFragment;

public class MainTabFragmentAdapter extends FragmentPagerAdapter {
	public final int FRAGMENT_HOME = 0;
	public final int FRAGMENT_HISTORY = 1;
	public final int FRAGMENT_MY_DEVICE = 2;
	public final int FRAGMENT_ME = 3;

	/**
	 * getCount returns this array's length, so its four entries set how many pages the pager
	 * shows.
	 */
	public int[] ARRAY_FRAGMENT = { FRAGMENT_HOME, FRAGMENT_HISTORY,FRAGMENT_MY_DEVICE,
			FRAGMENT_ME };
	public MainTabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case FRAGMENT_HOME:
			return new TimeLineFragment();
		case FRAGMENT_HISTORY:
			return new HistoryDataFragment();
		case FRAGMENT_MY_DEVICE:
			return new MyDeviceFragment();
		case FRAGMENT_ME:
			return new MineFragment();
		}
		return new TimeLineFragment();
	}
	@Override
	public int getCount() {
		return ARRAY_FRAGMENT.length;
	}
}
