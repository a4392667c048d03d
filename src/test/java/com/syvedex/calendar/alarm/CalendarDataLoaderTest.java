/*
 * Tests CalendarDataLoader.loadMonth, whose MonthData holds an event map from yyyyMMdd dates to a
 * list of YearEvent for each day. Expectations are compared as strings built by describe(), so the
 * order of events within a day matters. setUp resets the database and takes the Settings instance,
 * which the second test changes to turn holidays and solar terms off.
 */
package com.syvedex.calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.data.YearEvent;
import com.syvedex.calendar.holiday.MonthData;
import com.syvedex.calendar.holiday.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataLoaderTest {
    private Context context;
    private Settings settings;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        settings = Settings.getInstance(context);
    }

    @Test
    public void theYearBuildHasLunarHolidaysSolarTermsAndWeekdayRuleDays() {
        // In September 2024, lunar 8/15 falls on the 17th.
        HashMap<String, List<YearEvent>> september = CalendarDataLoader.loadMonth(context, 2024, 9, settings).getEventMap();
        // 추석 is lunar 8/15, with the days before and after as holidays without a name
        assertEquals("t1 추석", describe(september.get("20240917")));
        assertEquals("t1 ", describe(september.get("20240916")));
        // One day can hold several events: the day after 추석 has an unnamed t1 followed by a t4.
        assertEquals("t1 , t4 철도의 날", describe(september.get("20240918")));
        assertEquals("t2 추분", describe(september.get("20240922")));

        // 15 May 2024 carries both a t1 and a t4 event, in that order.
        assertEquals("t1 석가탄신일, t4 스승의 날", describe(CalendarDataLoader.loadMonth(context, 2024, 5, settings).getEventMap().get("20240515")));
        assertEquals("t3 칠석", describe(CalendarDataLoader.loadMonth(context, 2024, 8, settings).getEventMap().get("20240810")));

        HashMap<String, List<YearEvent>> october = CalendarDataLoader.loadMonth(context, 2024, 10, settings).getEventMap();
        // third Saturday and last Tuesday of October
        assertEquals("t4 문화의 날", describe(october.get("20241019")));
        // Two t4 events fall on the same weekday rule, and they keep the order shown.
        assertEquals("t4 지방자치의 날, t4 저축의 날", describe(october.get("20241029")));
        // a dated holiday of one year only
        assertEquals("t1 대체공휴일", describe(CalendarDataLoader.loadMonth(context, 2018, 9, settings).getEventMap().get("20180926")));
        // The entry for 26 September exists in 2018 only; the same day in 2019 has no list at all.
        assertNull(CalendarDataLoader.loadMonth(context, 2019, 9, settings).getEventMap().get("20190926"));
    }

    @Test
    public void switchedOffKindsAreLeftOut() {
        // "N" switches both kinds off, so the days that held t1 and t2 events above now have no
        // entry.
        settings.setHoliday("N");
        settings.setSolarTerms("N");
        MonthData september = CalendarDataLoader.loadMonth(context, 2024, 9, settings);

        assertNull(september.getEventMap().get("20240917"));
        assertNull(september.getEventMap().get("20240922"));
    }

    /**
     * Joins events as "type name" separated by ", ", writing a null name as empty; for example an
     * unnamed t1 followed by a t4 named 철도의 날 gives "t1 , t4 철도의 날".
     */
    private static String describe(List<YearEvent> events) {
        StringBuilder sb = new StringBuilder();
        for (YearEvent e : events) {
            sb.append(sb.length() > 0 ? ", " : "").append(e.getType()).append(' ').append(e.getName() == null ? "" : e.getName());
        }
        return sb.toString();
    }
}
