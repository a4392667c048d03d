/*
 * Holiday list with both the date index and the month index enabled.
 */
package com.syvedex.calendar.holiday;

public class TraditionalHolidays extends HolidayList {
    public TraditionalHolidays() {
        super(true, true); // indexesByDate, indexesByMonth
    }
}
