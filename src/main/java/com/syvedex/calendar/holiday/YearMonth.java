/*
 * Value type for a calendar month with a one-based month number, converted to and from
 * java.util.Calendar, whose months are zero-based. Ordering and equality compare the year first,
 * then the month, and hashCode agrees with equals. MIN and MAX mark 1900-02 and 2070-12, but the
 * constructor checks no values against them.
 */
package com.syvedex.calendar.holiday;

import java.util.Calendar;

public class YearMonth implements Comparable {
	public static final YearMonth MIN = new YearMonth(1900, 2);
	public static final YearMonth MAX = new YearMonth(2070, 12);
	private int year;
	private int month;
	
	public YearMonth(int year, int month) {
		this.year = year;
		this.month = month;
	}
	
	/**
	 * Months from start to the given year and month, e.g. (2023,11) to 2024,2 gives 3; negative
	 * when earlier.
	 */
	public static int monthsBetween(YearMonth start, int year, int month) {
		return year * 12 + month - (start.getYear() * 12 + start.getMonth());
	}
	
	/**
	 * Works through Calendar on day 1, so year rollover is handled and a long current month cannot
	 * spill into the next one: (2023,11) plus 3 gives (2024,2), and a negative count moves
	 * backwards.
	 */
	public static YearMonth plusMonths(YearMonth currentMonth, int months) {
		Calendar cal = Calendar.getInstance();
		cal.set(currentMonth.getYear(), currentMonth.getMonth() - 1, 1);
		cal.add(Calendar.MONTH, months);
		return new YearMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
	}

	/**
	 * Adds one to Calendar's zero-based month, so January comes out as 1.
	 */
	public static YearMonth fromCalendar(Calendar cal) {
		return new YearMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
	}

	public static YearMonth now() {
		return fromCalendar(Calendar.getInstance());
	}
	
	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}
	
	/**
	 * Throws ClassCastException for any argument that is not a YearMonth.
	 */
	@Override
	public int compareTo(Object o) {
		YearMonth ym = (YearMonth) o;
		if (this.year < ym.getYear()) {
			return -1;
		} else if (this.year > ym.getYear()) {
			return 1;
		} else {
			if (this.month < ym.getMonth()) {
				return -1;
			} else if (this.month > ym.getMonth()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		YearMonth ym = (YearMonth) o;
		if (year != ym.year)
			return false;
		if (month != ym.month)
			return false;
		return true;
	}

	/**
	 * Equal year and month give equal hashes: (2024,2) gives 31*2024+2 = 62746.
	 */
	@Override
	public int hashCode() {
		return 31 * year + month;
	}
}
