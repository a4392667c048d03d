/*
 * Holiday list that indexes its entries by month only, not by date.
 */
package com.syvedex.calendar.holiday;

public class SeasonalDays extends HolidayList {
    public SeasonalDays() {
        super(false, true); // indexesByDate, indexesByMonth
    }
}
