/*
 * Plain JUnit checks of the date arithmetic in CalendarUtils and CalendarDate: Sunday-first month
 * grids, nth and last weekdays, month lengths, parsing and formatting, day counts between dates,
 * and year-month-day spans.
 */
package com.syvedex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CalendarUtilsTest {
    @Test
    public void monthGridHasSundayFirstRowsForTheWeeksTheMonthSpans() {
        CalendarDate[][] feb2015 = CalendarUtils.getMonthGrid(2015, 2); // starts on a Sunday
        // February 2015 starts on a Sunday and has 28 days, so it fills exactly 4 rows.
        assertEquals(4, feb2015.length);
        assertEquals("20150201", feb2015[0][0].toYmdString());
        assertEquals("20150228", feb2015[3][6].toYmdString());

        CalendarDate[][] jun2024 = CalendarUtils.getMonthGrid(2024, 6); // Saturday the 1st
        // June 2024 has one day in its first row and 29 left, which need 5 more rows, so 6 in all.
        // The grid pads from 26 May through 6 July.
        assertEquals(6, jun2024.length);
        assertEquals("20240526", jun2024[0][0].toYmdString());
        assertEquals("20240601", jun2024[0][6].toYmdString());
        assertEquals("20240706", jun2024[5][6].toYmdString());
    }

    @Test
    public void nthAndLastWeekdaysAndMonthLengths() {
        // 3rd Wednesday of March 2024, last Tuesday of October 2024
        assertEquals("20240320", CalendarUtils.toYmdString(
                CalendarUtils.getDateOfNthWeekday(2024, 3, 3, java.util.Calendar.WEDNESDAY)));
        assertEquals("20241029", CalendarUtils.toYmdString(
                CalendarUtils.getLastWeekdayOfMonth(2024, 10, java.util.Calendar.TUESDAY)));
        // February 2024 has no fifth Monday, so the result is null.
        assertNull(CalendarUtils.getDateOfNthWeekday(2024, 2, 5, java.util.Calendar.MONDAY));
        assertEquals(29, CalendarUtils.daysInMonth(2024, 2));
        // 1900 is a century year not divisible by 400, so February has 28 days.
        assertEquals(28, CalendarUtils.daysInMonth(1900, 2));
        // The 20th is the third Wednesday found above, and the expected week number is 3.
        assertEquals(3, CalendarUtils.getWeekOfMonth(2024, 3, 20));
        assertEquals(java.util.Calendar.TUESDAY, CalendarUtils.getWeekdayOf("20240917"));
    }

    @Test
    public void calendarDateParsesFormatsAndCountsDays() {
        CalendarDate date = CalendarDate.parse("20241231");
        assertEquals(12, date.getMonth());
        assertEquals("1231", date.toMonthDayString());
        assertEquals("20250101", CalendarUtils.addDays(date, 1).toYmdString());
        assertEquals("20241231", date.toYmdString());
        // the constructor takes the month zero-based, as java.util.Calendar does
        assertEquals("19000201", new CalendarDate(1900, 1, 1).toYmdString());
        assertEquals("20701231", new CalendarDate(2070, 11, 31).toYmdString());
        // The later date comes first. 2024 is a leap year, so the count is 366.
        assertEquals(366, CalendarUtils.daysBetween(CalendarDate.parse("20250101"),
                CalendarDate.parse("20240101")));
    }

    @Test
    public void rangeSpanCountsDaysAndWholeYearsMonthsDays() {
        LunarDate span = CalendarUtils.getRangeSpan("20100515", "20240917");
        // From 15 May 2010, 14 years reach 15 May 2024, 4 months reach 15 September and 2 days
        // reach the 17th, for 5239 days in total.
        assertEquals(5239, span.getTotalDays());
        assertEquals(14, span.getYears());
        assertEquals(4, span.getMonths());
        assertEquals(2, span.getDays());
        // When the end date comes before the start, the span has 0 years rather than a negative
        // count.
        assertEquals(0, CalendarUtils.getRangeSpan("20240917", "20240101").getYears());
    }
}
