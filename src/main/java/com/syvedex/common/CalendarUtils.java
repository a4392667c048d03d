package com.syvedex.common;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic and formatting. Dates as text are "yyyyMMdd"; months are 1..12 unless a method
 * says otherwise; weekdays are java.util.Calendar's (1 = Sunday .. 7 = Saturday).
 */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /** Day number of the proleptic Gregorian calendar (Julian day number). */
    public static int toJulianDay(int year, int month, int day) {
        // a is 1 for January and February. They count as months 10 and 11 of the previous year, so
        // a leap day falls at that year's end. Example: 2000-01-01 gives 2451545.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    public static int toJulianDay(CalendarDate date) {
        return toJulianDay(date.getYear(), date.getMonth(), date.getDay());
    }

    /** A new date, days later (earlier when negative). */
    public static CalendarDate addDays(CalendarDate date, int days) {
        // Back to a zero-based month. The constructor carries an overflowing day, e.g. Jan 30 plus
        // 5 days gives Feb 4.
        return new CalendarDate(date.getYear(), date.getMonth() - 1, date.getDay() + days);
    }

    /** a - b in days. */
    public static int daysBetween(CalendarDate a, CalendarDate b) {
        return toJulianDay(a) - toJulianDay(b);
    }

    /**
     * The month as rows of seven days, Sunday first: the first row starts on the Sunday on or
     * before the 1st, and there are as many rows as the month spans (4 to 6).
     */
    public static CalendarDate[][] getMonthGrid(int year, int month) {
        // Days of the previous month in the first row: 0 when the 1st is a Sunday, 6 when it is a
        // Saturday.
        int lead = getWeekdayOf(year, month, 1) - 1;
        // Rounds up to whole weeks. A 31-day month starting on Saturday gives (6 + 31 + 6) / 7 = 6
        // rows; a 28-day February starting on Sunday gives 4.
        int rows = (lead + daysInMonth(year, month) + 6) / 7;
        CalendarDate[][] grid = new CalendarDate[rows][7];
        for (int i = 0; i < rows * 7; i++) {
            // The day may be 0 or less, or past the month's end. The constructor moves it into the
            // neighbouring month.
            grid[i / 7][i % 7] = new CalendarDate(year, month - 1, 1 - lead + i);
        }
        return grid;
    }

    public static boolean isSameMonth(CalendarDate date, int year, int month) {
        return date.getYear() == year && date.getMonth() == month;
    }

    public static boolean isToday(CalendarDate date) {
        return date.toYmdString().equals(getTodayString());
    }

    public static int daysInMonth(int year, int month) {
        Calendar cal = calendarOf(year, month, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Which occurrence of its weekday the day is in its month (1..5). */
    public static int getWeekOfMonth(int year, int month, int day) {
        // Day 8 gives 2, day 29 gives 5.
        return (day - 1) / 7 + 1;
    }

    /** The n-th (1..5) given weekday of the month, or null when the month has none. */
    public static Date getDateOfNthWeekday(int year, int month, int n, int dayOfWeek) {
        // Day of the first such weekday. If the 1st is a Wednesday (4) and Monday (2) is wanted: 1
        // + (2 - 4 + 7) % 7 = 6.
        int first = 1 + (dayOfWeek - getWeekdayOf(year, month, 1) + 7) % 7;
        int day = first + (n - 1) * 7;
        // A fifth occurrence often does not exist, so n = 5 can return null.
        return day > daysInMonth(year, month) ? null : calendarOf(year, month, day).getTime();
    }

    public static Date getLastWeekdayOfMonth(int year, int month, int dayOfWeek) {
        int last = daysInMonth(year, month);
        // Steps back 0..6 days from the last day. If the 31st is a Tuesday (3) and Friday (6) is
        // wanted: 31 - 4 = 27.
        int day = last - (getWeekdayOf(year, month, last) - dayOfWeek + 7) % 7;
        return calendarOf(year, month, day).getTime();
    }

    /**
     * The day with the given weekday in the given row (1..6) of the month grid; it may lie in a
     * neighbouring month.
     */
    public static Date dateOfWeekday(int year, int month, int weekRow, int dayOfWeek) {
        int lead = getWeekdayOf(year, month, 1) - 1;
        // Row 1 starts lead days before the 1st. A result outside the month is rolled over by the
        // Calendar.
        return calendarOf(year, month, 1 - lead + (weekRow - 1) * 7 + dayOfWeek - 1).getTime();
    }

    public static int getWeekdayOf(String yyyymmdd) {
        return getWeekdayOf(Integer.parseInt(yyyymmdd.substring(0, 4)),
                Integer.parseInt(yyyymmdd.substring(4, 6)),
                Integer.parseInt(yyyymmdd.substring(6, 8)));
    }

    private static int getWeekdayOf(int year, int month, int day) {
        return calendarOf(year, month, day).get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar calendarOf(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Clearing makes the result local midnight. The month passed in is 1..12 and is lowered
        // here.
        cal.clear();
        cal.set(year, month - 1, day);
        return cal;
    }

    /** "yyyyMMdd", or "" for null. */
    public static String toYmdString(Date date) {
        // A new formatter on each call, as SimpleDateFormat must not be shared between threads.
        return date == null ? "" : new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /** "HHmmss" */
    public static String toTimeString(Date date) {
        return new SimpleDateFormat("HHmmss", Locale.US).format(date);
    }

    /** Local midnight of a "yyyyMMdd" day, or null when the text is no such date. */
    public static Date parseDate(String yyyymmdd) {
        try {
            // A null text also ends as null, through the caught NullPointerException.
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyymmdd);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Midnight of the day; the month is zero-based, as a DatePicker gives it. */
    public static Date makeDate(int year, int month, int day) {
        // calendarOf wants 1..12, so the DatePicker's zero-based month is raised.
        return calendarOf(year, month + 1, day).getTime();
    }

    public static Date now() {
        return new Date();
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && toYmdString(a).equals(toYmdString(b));
    }

    public static String getTodayString() {
        return toYmdString(now());
    }

    public static String getToday() {
        return getTodayString();
    }

    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static String formatDate(Context context, Date date) {
        return getDateFormat(context).format(date);
    }

    public static String formatTime(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    private static DateFormatSymbols symbols(Context context) {
        // Uses the locale of the app's resources, not the JVM default.
        return DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale);
    }

    public static String getShortWeekday(Context context, int dayOfWeek) {
        // The symbol arrays are indexed by the Calendar weekday constants, so dayOfWeek must be
        // 1..7.
        return symbols(context).getShortWeekdays()[dayOfWeek];
    }

    public static String getWeekday(Context context, int dayOfWeek) {
        return symbols(context).getWeekdays()[dayOfWeek];
    }

    public static String getWeekdayName(Context context, int dayOfWeek) {
        return getShortWeekday(context, dayOfWeek);
    }

    /** The month's number as text. */
    public static String getShortMonth(Context context, int month) {
        return String.valueOf(month);
    }

    public static String getMonthName(Context context, int month) {
        // getMonths() is zero-based, so month must be 1..12.
        return symbols(context).getMonths()[month - 1];
    }

    /**
     * From one "yyyyMMdd" day to another: the days between them, and the whole years, months and
     * days (zero when the second is not later).
     */
    public static LunarDate getRangeSpan(String from, String to) {
        CalendarDate start = CalendarDate.parse(from);
        CalendarDate end = CalendarDate.parse(to);
        int total = daysBetween(end, start);
        // Same day, or end before start: the total is zero or negative and the other parts are
        // zero.
        if (total <= 0) {
            return new LunarDate(total, 0, 0, 0);
        }
        int years = end.getYear() - start.getYear();
        int months = end.getMonth() - start.getMonth();
        int days = end.getDay() - start.getDay();
        // Borrows a month's days from the month before end's month. 20300131 to 20300301 gives
        // total 29, months 1, and days -30 + 28, clamped to 0.
        if (days < 0) {
            months--;
            // A January end borrows from December of the year before.
            int prevYear = end.getMonth() == 1 ? end.getYear() - 1 : end.getYear();
            int prevMonth = end.getMonth() == 1 ? 12 : end.getMonth() - 1;
            days = Math.max(0, days + daysInMonth(prevYear, prevMonth));
        }
        // Borrows a year, e.g. from November to February gives months -9 + 12 = 3.
        if (months < 0) {
            years--;
            months += 12;
        }
        return new LunarDate(total, years, months, days);
    }
}
