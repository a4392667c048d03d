// Gregorian months 1900-01..2079-12 (first-day offsets and last dates): plain calendar arithmetic, the day-offset base of the astronomical CalendarTable and LunarDataTable.
package com.syvedex.common;

/**
 * Solar (Gregorian) months from January 1900 to December 2079, one entry per month at index
 * (year - 1900) * 12 + month - 1. Day offsets count from 1900-01-01 = 0.
 */
public final class DateTables {
    /** Day offset of the 1st of each month: [0] = 0 (1900-01), [1] = 31, [12] = 365 (1901-01). */
    public static final int[] cumulativeDaysBeforeMonth = new int[(2079 - 1900 + 1) * 12];
    /** yyyyMMdd of the last day of each month: 19000131, 19000228, ... 20791231. */
    public static final int[] monthEndDates = new int[cumulativeDaysBeforeMonth.length];

    static {
        int offset = 0;
        for (int i = 0; i < monthEndDates.length; i++) {
            int year = 1900 + i / 12;
            int month = i % 12 + 1;
            // 1900 is not a leap year (divisible by 100 but not 400); 2000 is.
            int days = month == 2 ? (isLeapYear(year) ? 29 : 28)
                    : (month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31;
            // Stored before this month's days are added, so [i] counts the days before month i.
            cumulativeDaysBeforeMonth[i] = offset;
            // For example, 2000-02 gives 20000229.
            monthEndDates[i] = year * 10000 + month * 100 + days;
            offset += days;
        }
    }

    private static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private DateTables() {
    }
}
