package com.syvedex.calendar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.r;
import android.view.ViewGroup;

import com.syvedex.calendar.view.DayViewFragment;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;

import java.util.HashMap;

/**
 * One page per day from MIN_DATE to MAX_DATE, both included; page 0 is MIN_DATE.
 */
public class DatePagerAdapter extends r {
	public static CalendarDate MIN_DATE = new CalendarDate(1900, 1, 1);
	public static CalendarDate MAX_DATE = new CalendarDate(2070, 11, 31);

	private static int pageCount;
	static {
		// Adding 1 counts both end dates, so a range of a single day gives one page.
		pageCount = CalendarUtils.daysBetween(MAX_DATE, MIN_DATE) + 1;
	}

	/**
	 * Caches live fragments by page; entries are removed when a page is destroyed, so the map
	 * tracks only pages that still exist.
	 */
	private final HashMap<Integer, Fragment> fragments = new HashMap<>();
	private int styleId;

	public DatePagerAdapter(o fm, int styleId) {
		super(fm);
		this.styleId = styleId;
	}

	public CalendarDate dateAt(int position) {
		return CalendarUtils.addDays(MIN_DATE, position);
	}

	@Override
	public Fragment a(int position) {
		Fragment fragment = fragments.get(position);

		if (fragment == null) {
			fragment = createFragment(position);
			fragments.put(position, fragment);
		}

		return fragment;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		super.a(container, position, object);
		fragments.remove(position);
	}

	private DayViewFragment createFragment(int position) {
		CalendarDate date = dateAt(position);

		DayViewFragment fragment = new DayViewFragment();
		Bundle arguments = new Bundle();
		// The page's date goes to the fragment as a yyyyMMdd string under "yyyymmdd", together
		// with the style id.
		arguments.putString("yyyymmdd", date.toYmdString());
		arguments.putInt("styleId", this.styleId);

		fragment.g(arguments);

		return fragment;
	}

	@Override
	public int b() {
		return pageCount;
	}

	@Override
	public int a(Object object) {
		// Only CalendarDate objects map to a page by day offset; anything else returns -1.
		if (object instanceof CalendarDate) {
			return (CalendarUtils.daysBetween((CalendarDate) object, MIN_DATE));

		}

		return -1;
	}
}
