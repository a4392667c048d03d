/*
 * An immutable date value. All three constructors route through the lenient java.util.Calendar, so
 * overflowing days and months roll into the next month or year. parse and today both feed the
 * constructor a zero-based month. Every text form (getDateKey, getValue, toString,
 * toMonthDayString) is built from toYmdString, and toDate converts the month back to zero-based.
 */
package com.syvedex.common;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar day. The constructor takes the month zero-based, as java.util.Calendar does, and
 * normalises an out-of-range day or month; getMonth() returns 1..12.
 */
public class CalendarDate {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields, so only the given year, month and day count.
        cal.clear();
        // Lenient rollover: (2030, 0, 32) becomes 2030-02-01, and (2030, 12, 1) becomes
        // 2031-01-01.
        cal.set(year, month, day);
        this.year = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /** yyyyMMdd */
    public static CalendarDate parse(String yyyymmdd) {
        // The month digits are reduced by one for the zero-based constructor: "20300115" becomes
        // (2030, 0, 15). Text shorter than 8 characters or with non-digits throws.
        return new CalendarDate(Integer.parseInt(yyyymmdd.substring(0, 4)),
                Integer.parseInt(yyyymmdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyymmdd.substring(6, 8)));
    }

    public static CalendarDate today() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is already zero-based, so it passes through unchanged.
        return new CalendarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String toYmdString() {
        // Zero-padded, with Locale.US for ASCII digits: 2030-1-5 gives "20300105".
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    public String toMonthDayString() {
        // Drops the four year digits: "20300105" gives "0105".
        return toYmdString().substring(4);
    }

    public String getDateKey() {
        return toYmdString();
    }

    public String getValue() {
        return toYmdString();
    }

    /** Local midnight of this day. */
    public Date toDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    public Date getDate() {
        return toDate();
    }

    @Override
    public String toString() {
        return toYmdString();
    }
}
