/*
 * Tests ReminderScheduler's date rules: matchesDate for the weekly, monthly and yearly repeat
 * codes, then isDueOn and isExpired, and finally markDone against the database together with
 * countForDate and countByDate. rule() builds an enabled reminder at 0900 from a repeat code, a
 * start date, a monthly kind, a week number and a weekday. In these cases repCd 2 is weekly, 3
 * monthly and 4 yearly. Weekday numbers run from 1 for Sunday, as 3 for Tuesday and 6 for Friday
 * show.
 */
package com.syvedex.calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.common.CalendarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {

    private static AlarmSetting rule(String repCd, String start, String monthCd, String weekNo, String weekDay) {
        AlarmSetting a = new AlarmSetting();
        a.setDate(start);
        a.setTime("0900");
        a.setMessage("m");
        a.setEnableYn("Y");
        a.setRepCd(repCd);
        a.setRepMonthCd(monthCd);
        a.setRepWeekNo(weekNo);
        a.setRepWeekDay(weekDay);
        return a;
    }

    @Test
    public void weeklyRuleIsDueOnItsWeekdaysWithinStartAndEnd() {
        // Weekly rule between its start and an end of 31 January; the boolean setters mark Monday
        // and Wednesday.
        AlarmSetting a = rule("2", "20240101", null, null, null);
        a.setRepMonYn(true);
        a.setRepWedYn(true);
        a.setExpYyyymmdd("20240131");
        assertTrue(ReminderScheduler.matchesDate(a, "20240103"));   // Wednesday
        assertFalse(ReminderScheduler.matchesDate(a, "20240104"));  // Thursday
        assertTrue(ReminderScheduler.matchesDate(a, "20240129"));   // Monday before the end
        assertFalse(ReminderScheduler.matchesDate(a, "20240205"));  // Monday after the end
        assertFalse(ReminderScheduler.matchesDate(a, "20231227"));  // Wednesday before the start
    }

    @Test
    public void monthlyRulesMatchNthWeekdayLastWeekdayAndLastDay() {
        // Monthly kind "2" with week 2 and weekday 3: March 2024 starts on a Friday, so its
        // Tuesdays are 5 and 12, and only the 12th matches.
        AlarmSetting second = rule("3", "20240109", "2", "2", "3");   // 2nd Tuesday
        assertTrue(ReminderScheduler.matchesDate(second, "20240312"));
        assertFalse(ReminderScheduler.matchesDate(second, "20240305"));
        AlarmSetting fifth = rule("3", "20240130", "2", "5", "3");    // 5th Tuesday
        // February 2024 has Tuesdays on the 6th, 13th, 20th and 27th, so a 5th-Tuesday rule does
        // not fall back to the 27th.
        assertFalse(ReminderScheduler.matchesDate(fifth, "20240227")); // February has four

        // Week "F" with weekday 6 means the last Friday: March 2024's Fridays are 1, 8, 15, 22 and
        // 29, so only the 29th matches.
        AlarmSetting lastFriday = rule("3", "20240126", "2", "F", "6");
        assertTrue(ReminderScheduler.matchesDate(lastFriday, "20240329"));
        assertFalse(ReminderScheduler.matchesDate(lastFriday, "20240322"));

        // Kind "3" is the last day of the month: 29 February in the leap year 2024, and 30 April.
        AlarmSetting lastDay = rule("3", "20240131", "3", null, null);
        assertTrue(ReminderScheduler.matchesDate(lastDay, "20240229"));
        assertFalse(ReminderScheduler.matchesDate(lastDay, "20240228"));
        assertTrue(ReminderScheduler.matchesDate(lastDay, "20240430"));
    }

    @Test
    public void yearlyRulesMatchOnlyInTheStartMonth() {
        // Kind "1" on a yearly rule repeats the start's month and day, so 25 November does not
        // match.
        AlarmSetting christmas = rule("4", "20201225", "1", null, null);
        assertTrue(ReminderScheduler.matchesDate(christmas, "20241225"));
        assertFalse(ReminderScheduler.matchesDate(christmas, "20241125"));

        // May 2025 starts on a Thursday, so its second Sunday is the 11th. The 8 June date is also
        // a second Sunday but falls in the wrong month.
        AlarmSetting mothersDay = rule("4", "20240512", "2", "2", "1");  // 2nd Sunday of May
        assertTrue(ReminderScheduler.matchesDate(mothersDay, "20250511"));
        assertFalse(ReminderScheduler.matchesDate(mothersDay, "20250512"));
        assertFalse(ReminderScheduler.matchesDate(mothersDay, "20250608"));
    }

    @Test
    public void dueExcludesDisabledAndAlreadyFiredAndExpiryFollowsTheRule() {
        String today = CalendarUtils.getTodayString();
        AlarmSetting daily = rule("1", "20200101", null, null, null);
        assertTrue(ReminderScheduler.isDueOn(daily, today));
        // A last date of today with label "Y" marks the rule as already fired today, so it is no
        // longer due.
        daily.setLastYyyymmdd(today);
        daily.setLabel("Y");
        assertFalse(ReminderScheduler.isDueOn(daily, today));
        daily.setLabel("N");
        daily.setEnableYn("N");
        assertFalse(ReminderScheduler.isDueOn(daily, today));

        // With no expiry date set the daily rule has not expired; once its expiry is 20200102, a
        // past date, it has.
        assertFalse(ReminderScheduler.isExpired(daily, true));
        daily.setExpYyyymmdd("20200102");
        assertTrue(ReminderScheduler.isExpired(daily, true));
        // A rule with code 0 dated in the past counts as expired, while one dated in 9999 does
        // not.
        assertTrue(ReminderScheduler.isExpired(rule("0", "20200101", null, null, null), false));
        assertFalse(ReminderScheduler.isExpired(rule("0", "99990101", null, null, null), false));
    }

    @Test
    public void aDoneMarkDropsThatDayOnly() {
        // refreshReminder makes the rule countable; the reset keeps other tests' rows out of the
        // counts.
        TestSupport.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        AlarmSetting daily = rule("1", "20240501", null, null, null);
        daily.setDisplayYn("Y");
        ReminderScheduler.refreshReminder(context, daily);

        // markDone hides 10 May only: the next day still counts 1, and countByDate has no key for
        // the 10th at all rather than a 0.
        ReminderScheduler.markDone(context, daily, "20990510");
        assertEquals(0, ReminderScheduler.countForDate(context, "20990510", true));
        assertEquals(1, ReminderScheduler.countForDate(context, "20990511", true));
        assertNull(ReminderScheduler.countByDate(context, 2099, 5, true).get("20990510"));
        assertEquals(Integer.valueOf(1), ReminderScheduler.countByDate(context, 2099, 5, true).get("20990511"));
    }
}
