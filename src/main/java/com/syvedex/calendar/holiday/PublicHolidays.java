/*
 * Holiday list that indexes its entries both by date and by month.
 */
package com.syvedex.calendar.holiday;

public class PublicHolidays extends HolidayList {
    public PublicHolidays() {
        super(true, true); // indexesByDate, indexesByMonth
    }
}
