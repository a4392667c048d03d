/*
 * One test of ReminderScheduler.countByDate for March 2099. A weekly reminder limited to 5 to 25
 * March must count 1 on each Monday and Wednesday in that range and nowhere else. A reminder with
 * display "N" must add nothing. The expected map is built by walking the dates, and both maps are
 * compared as TreeMaps.
 */
package com.syvedex.calendar.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The per-day reminder counts behind the month screen's reminder icons. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCountTest {
    /**
     * Formats dates as yyyyMMdd, the form used for both the stored dates and the map keys.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aWeeklyReminderIsCountedOnItsWeekdaysWithinItsRangeOnlyAndAHiddenOneNot() {
        // days before today are not counted: a month far ahead
        LocalDate from = LocalDate.of(2099, 3, 5);
        LocalDate to = LocalDate.of(2099, 3, 25);
        AlarmSetting weekly = new AlarmSetting();
        weekly.setDate(from.format(YMD));
        weekly.setExpYyyymmdd(to.format(YMD));
        weekly.setTime("0800");
        weekly.setMessage("운동");
        // Repeat code "2" with Monday and Wednesday set to "Y" makes the reminder weekly on those
        // two days.
        weekly.setRepCd("2");
        weekly.setRepSunYn("N");
        weekly.setRepMonYn("Y");
        weekly.setRepTueYn("N");
        weekly.setRepWedYn("Y");
        weekly.setRepThuYn("N");
        weekly.setRepFriYn("N");
        weekly.setRepSatYn("N");
        weekly.setDisplayYn("Y");
        CalendarDatabase.getInstance(context).getDao(ReminderDao.class).insertReminder(weekly);
        // one hidden from the calendar is not counted
        AlarmSetting hidden = new AlarmSetting();
        // Its date lies inside the range, so counting it would change the map and fail the
        // comparison.
        hidden.setDate("20990310");
        hidden.setTime("0800");
        hidden.setMessage("숨김");
        hidden.setRepCd("0");
        hidden.setDisplayYn("N");
        CalendarDatabase.getInstance(context).getDao(ReminderDao.class).insertReminder(hidden);

        Map<String, Integer> expected = new TreeMap<>();
        // Walks from the start date to the end date inclusive, giving 1 to each Monday and
        // Wednesday.
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.MONDAY || d.getDayOfWeek() == DayOfWeek.WEDNESDAY) {
                expected.put(d.format(YMD), 1);
            }
        }
        HashMap<String, Integer> counts = ReminderScheduler.countByDate(context, 2099, 3, true);
        // Copying counts into a TreeMap makes the comparison independent of HashMap order, and any
        // extra day fails it.
        assertEquals(expected, new TreeMap<>(counts));
    }
}
