/*
 * Pages a ViewPager through one DayViewFragment per calendar day from MIN_DATE to MAX_DATE, where
 * page n is MIN_DATE plus n days. Fragments are created lazily in getItem and kept in a map until
 * destroyItem drops them, so getFragment reaches only pages that currently exist.
 */
package com.syvedex.calendar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.syvedex.calendar.view.DayViewFragment;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;

import java.util.HashMap;

public class DatePagerAdapter extends FragmentStatePagerAdapter {
	public static CalendarDate MIN_DATE = new CalendarDate(1900, 1, 1);
	public static CalendarDate MAX_DATE = new CalendarDate(2070, 11, 31);

	private static int pageCount;
	static {
		// Both ends are included, hence the +1: a range from one day to the next gives two pages.
		pageCount = CalendarUtils.daysBetween(MAX_DATE, MIN_DATE) + 1;
	}

	private final HashMap<Integer, Fragment> fragments = new HashMap<>();
	private int styleId;

	public DatePagerAdapter(FragmentManager fm, int styleId) {
		super(fm);
		this.styleId = styleId;
	}

	public CalendarDate dateAt(int position) {
		return CalendarUtils.addDays(MIN_DATE, position);
	}

	/**
	 * The live fragment of a page, or null when that page does not exist now.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);

		if (fragment == null) {
			fragment = createFragment(position);
			fragments.put(position, fragment);
		}

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Removing the entry keeps getFragment from returning a fragment whose page was torn down;
		// a later getItem for that position builds a new one.
		fragments.remove(position);
	}

	private DayViewFragment createFragment(int position) {
		CalendarDate date = dateAt(position);

		DayViewFragment fragment = new DayViewFragment();
		Bundle arguments = new Bundle();
		// Each fragment gets its date as toYmdString and the adapter's style id in its arguments
		// bundle.
		arguments.putString("yyyymmdd", date.toYmdString());
		arguments.putInt("styleId", this.styleId);

		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// A CalendarDate maps to its page by day offset; anything else (a page's fragment) returns
		// -1, POSITION_UNCHANGED.
		if (object instanceof CalendarDate) {
			return (CalendarUtils.daysBetween((CalendarDate) object, MIN_DATE));

		}

		return POSITION_UNCHANGED;
	}
}
