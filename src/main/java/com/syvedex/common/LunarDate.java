package com.syvedex.common;

/**
 * The span between two dates (CalendarUtils.getRangeSpan): total days, and the calendar
 * difference in whole years, months and days.
 */
public class LunarDate {
    /**
     * Zero or negative when the end is not later; the other parts are then zero.
     */
    private final int totalDays;
    private final int years;
    private final int months;
    private final int days;

    public LunarDate(int totalDays, int years, int months, int days) {
        this.totalDays = totalDays;
        this.years = years;
        this.months = months;
        this.days = days;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    /** The ordinal of the running year: the first year is 1. */
    public int getYear() {
        // For example, a span of 2 years and 3 months is in its third year.
        return years + 1;
    }
}
