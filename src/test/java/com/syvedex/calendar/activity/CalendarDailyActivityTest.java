/*
 * Opens the day view for a given date and checks its title row, its date strip, the pager's range
 * and the one-time guide. open builds the activity from an intent whose date extra is optional,
 * then drains the main looper. pageDate asks the pager's adapter for the date under the current
 * item, so tests compare yyyyMMdd strings rather than view text. setUp marks the guide as shown so
 * it does not start on top of the screen in the other tests, and the guide test clears that again.
 */
package com.syvedex.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.adapter.DatePagerAdapter;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.LunarCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarDailyActivityTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        CalendarDataLoader.setDetailGuideShown(context);
    }

    static CalendarDailyActivity open(String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarDailyActivity.class);
        // With no extra the screen must fall back to today, which the second test checks.
        if (date != null) {
            intent.putExtra(CalendarDailyActivity.EXTRA_DATE, date);
        }
        CalendarDailyActivity activity = Robolectric.buildActivity(CalendarDailyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String pageDate(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_calendar_daily_pager);
        return ((DatePagerAdapter) pager.getAdapter()).dateAt(pager.getCurrentItem()).toYmdString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void titleShowsTheDateWeekdayLunarDateAndDayCountsAndFollowsTheSwipe() {
        CalendarDailyActivity activity = open("20240917");

        assertEquals(CalendarUtils.getDateFormat(activity).format(CalendarDate.parse("20240917").toDate()),
                text(activity, R.id.tv_date));
        TextView weekday = (TextView) activity.findViewById(R.id.tv_day_of_week);
        assertEquals(CalendarUtils.getShortWeekday(activity, Calendar.TUESDAY), weekday.getText().toString());
        // a Tuesday, red because it is 추석
        assertEquals(ThemeStyles.getDayColor(0, CalendarWidgetBuilder.DayColorType.Holiday), weekday.getCurrentTextColor());
        // The lunar text must begin with month 8, day 15, then a space and one word. The assertion
        // message shows the actual text on failure.
        assertTrue(text(activity, R.id.tv_lunar), text(activity, R.id.tv_lunar).matches("8\\.15 \\S+"));
        // 261 is the day of the year: 244 days through August in the leap year 2024, plus 17. 38
        // is the week number shown beside it.
        assertEquals("38 주 / 261 일", text(activity, R.id.tv_day_info));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_calendar_daily_pager);
        // Four pages on is 20240921, a Saturday, so the colour changes to the Saturday colour. Its
        // lunar date is four days later, 8.19, so only the first four characters are compared.
        pager.setCurrentItem(pager.getCurrentItem() + 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CalendarUtils.getDateFormat(activity).format(CalendarDate.parse("20240921").toDate()),
                text(activity, R.id.tv_date));
        assertEquals(ThemeStyles.getDayColor(0, CalendarWidgetBuilder.DayColorType.Saturday), weekday.getCurrentTextColor());
        assertEquals("8.19", text(activity, R.id.tv_lunar).substring(0, 4));
    }

    @Test
    public void withoutADateItOpensTodayAndAStripTapOpensTheTappedDate() {
        CalendarDailyActivity activity = open(null);
        String today = CalendarUtils.getTodayString();
        assertEquals(today, pageDate(activity));

        // Tapping the date opens the horizontal date strip.
        activity.findViewById(R.id.tv_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.cdr_daily);
        assertTrue(strip.isShown());

        String target = CalendarUtils.addDays(CalendarDate.today(), 2).toYmdString();
        // The strip's adapter position is the number of days since the epoch date.
        // findViewHolderForAdapterPosition only returns bound items, so the test relies on the
        // strip showing the days around today.
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(LunarCalendar.daysSinceEpoch(target));
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target, pageDate(activity));

        // The icon beside the date closes the strip again.
        activity.findViewById(R.id.iv_tv_date).performClick();
        assertFalse(strip.isShown());
    }

    @Test
    public void thePagerRunsFrom1900February1To2070December31() {
        // Built with null and 0 only for its date arithmetic. The last page is getCount() - 1, and
        // the leap day 20240229 must map to a position and back to itself.
        DatePagerAdapter adapter = new DatePagerAdapter(null, 0);
        assertEquals("19000201", adapter.dateAt(0).toYmdString());
        assertEquals("20701231", adapter.dateAt(adapter.getCount() - 1).toYmdString());
        assertEquals("20240229", adapter.dateAt(adapter.getItemPosition(CalendarDate.parse("20240229"))).toYmdString());
    }

    @Test
    public void theGuideOpensOnTheFirstRunOnlyAndCloseRemembersIt() {
        // setUp marked the guide shown. The test relies on clearing this preferences file to make
        // this a first run again, so that the guide opens.
        context.getSharedPreferences("com.syvedex.calendar.pref", Context.MODE_PRIVATE).edit().clear().commit();
        CalendarDailyActivity activity = open("20240917");
        // getNextStartedActivity removes the intent it returns, so the later null check only sees
        // starts made by the second opening.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarDailyGuideActivity.class.getName(), guide.getComponent().getClassName());

        CalendarDailyGuideActivity guideActivity = Robolectric.buildActivity(CalendarDailyGuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.bt_close).performClick();
        assertTrue(guideActivity.isFinishing());
        assertTrue(CalendarDataLoader.isDetailGuideShown(context));
        // A second opening after close must start nothing.
        assertNull(shadowOf(open("20240917")).getNextStartedActivity());
    }
}
