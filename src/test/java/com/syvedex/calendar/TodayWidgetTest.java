/*
 * Places a today widget with id 3 and checks that it shows today's day, month, short weekday name
 * and lunar date, and that its alarm icon is hidden. Tapping the day should open the daily screen
 * with today's yyyyMMdd date.
 */
package com.syvedex.calendar;

import static com.syvedex.calendar.WidgetTestSupport.place;
import static com.syvedex.calendar.WidgetTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syvedex.calendar.activity.CalendarDailyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TodayWidgetTest {
    @Before
    public void setUp() {
        // Without the reset, the singletons would keep the database from an earlier test.
        TestSupport.resetDatabase();
    }

    @Test
    public void showsTodayWithItsLunarDateAndOpensTheDailyScreenOnToday() {
        Calendar now = Calendar.getInstance();
        View widget = place(TodayWidgetProvider1.class, 3);

        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), text(widget, R.id.tv_today_widget_day));
        // The month is 1-based and not padded, for example "2" for February.
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), text(widget, R.id.tv_today_widget_month));
        // getShortWeekdays is indexed by DAY_OF_WEEK, where Sunday is 1; index 0 is empty.
        assertEquals(new DateFormatSymbols().getShortWeekdays()[now.get(Calendar.DAY_OF_WEEK)],
                text(widget, R.id.tv_today_widget_week));
        // lunar month.day, then the day's name in the sixty-day cycle
        assertTrue(text(widget, R.id.tv_today_widget_lunar).matches("\\d{1,2}\\.\\d{1,2} \\S+"));
        // The freshly reset database holds no reminders, so the alarm icon is gone.
        assertEquals(View.GONE, widget.findViewById(R.id.iv_alarm).getVisibility());

        widget.findViewById(R.id.tv_today_widget_day).performClick();
        Intent daily = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CalendarDailyActivity.class.getName(), daily.getComponent().getClassName());
        // %<t reuses now for all three fields, for example "20240210".
        assertEquals(String.format("%tY%<tm%<td", now), daily.getStringExtra(CalendarDailyActivity.EXTRA_DATE));
    }
}
