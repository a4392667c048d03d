/*
 * Checks LunarCalendar under Robolectric. getCalendarDay returns an EventRecord whose title holds
 * the lunar yyyymmdd, whose memo holds a year label, whose all-day flag marks a leap-month day and
 * whose location names a solar term. lunarTextOf converts back, and the index helpers find regular
 * and leap months.
 */
package com.syvedex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private EventRecord day(String yyyymmdd) {
        return LunarCalendar.getCalendarDay(context, CalendarDate.parse(yyyymmdd));
    }

    @Test
    public void solarDatesConvertToLunarAndBack() {
        // Solar 10 February 2024 is lunar 1/1.
        assertEquals("20240101", day("20240210").getTitle());
        assertEquals("20250815", day("20251006").getTitle());
        // The reverse direction: false asks for the regular month, not the leap one.
        assertEquals("20251006", LunarCalendar.lunarTextOf("20250815", false));
        EventRecord first = day("19000101");
        assertEquals("18991201", first.getTitle());
        // The memo label changes between 31 December 1899 and 1 January 1900.
        assertEquals("甲戌", first.getMemo());
        assertEquals("癸酉", day("18991231").getMemo());
    }

    @Test
    public void leapMonthIsMarkedAndFoundOnlyWhenAskedFor() {
        // 2023-03-22 is the 1st of the leap second month
        EventRecord leap = day("20230322");
        assertEquals("20230201", leap.getTitle());
        assertTrue(leap.isAllDay());
        int offset = LunarCalendar.daysSinceEpoch("20230322");
        // The day offset from daysSinceEpoch gives a string ending with "*" for a leap-month day.
        assertTrue(LunarCalendar.lunarDateString(offset).endsWith("*"));
        assertFalse(day("20230320").isAllDay());

        int regular = LunarCalendar.findLunarIndex("20230201", false);
        // The leap month's index comes right after the regular one. A year without that leap month
        // gives -1.
        assertEquals(regular + 1, LunarCalendar.findLunarIndex("20230201", true));
        assertEquals(-1, LunarCalendar.findLunarIndex("20240201", true));
        assertEquals("20230322", LunarCalendar.lunarTextOf("20230201", true));
    }

    @Test
    public void solarTermsAreNamedOnTheirDayOnly() {
        assertEquals("동지", day("20241221").getLocation());
        assertEquals("입춘", day("20240204").getLocation());
        // A solar term is named only on its own day. The next day gives null.
        assertNull(day("20240205").getLocation());
        assertNull(day("20800204").getLocation());
        // A negative offset gives an empty string.
        assertEquals("", LunarCalendar.lunarDateString(-1));
    }
}
