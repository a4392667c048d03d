/*
 * Holiday list that files entries by month but keeps no date index.
 */
package com.syvedex.calendar.holiday;

public class CommemorativeDays extends HolidayList {
    public CommemorativeDays() {
        super(false, true); // indexesByDate, indexesByMonth
    }
}
