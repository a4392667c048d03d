/*
 * Exercises the month and today home-screen widgets under Robolectric, through WidgetTestSupport,
 * which binds widget ids, sends the host's update broadcast and runs the update services on the
 * test thread. Each test starts from a reset database and records the current year and month in
 * setUp. It then places widgets, drives them with clicks or broadcasts, and reads the rendered
 * views back by id. The helpers insert memos straight through the DAO, pick one day cell out of
 * the grid, capture the activity a tap starts, and count the DATA_CHANGED broadcasts the loader
 * sends.
 */
package com.syvedex.calendar;

import static com.syvedex.calendar.WidgetTestSupport.click;
import static com.syvedex.calendar.WidgetTestSupport.find;
import static com.syvedex.calendar.WidgetTestSupport.place;
import static com.syvedex.calendar.WidgetTestSupport.runServices;
import static com.syvedex.calendar.WidgetTestSupport.text;
import static com.syvedex.calendar.WidgetTestSupport.texts;
import static com.syvedex.calendar.WidgetTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.syvedex.calendar.activity.CalendarDailyActivity;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.holiday.ColoredLabel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetTest {
    private Application app;
    private int year;
    private int month;

    @Before
    public void setUp() {
        // The reset has to come before anything opens the database, so the singletons are rebuilt
        // against this test's own data folder.
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12, the form used in the "yyyy
        // MM" header and the yyyyMMdd dates.
        month = now.get(Calendar.MONTH) + 1;
    }

    private void addMemo(String ymd, String text) {
        Memo memo = new Memo();
        memo.setDate(ymd);
        // The memo is stored with a colour label, but the assertions look for the plain text in
        // the widget's event views.
        memo.setText(ColoredLabel.encode(text, Color.YELLOW));
        CalendarDatabase.getInstance(app).getDao(MemoDao.class).insert(memo);
    }

    private static String ym(int y, int m) {
        // For example, ym(2024, 2) gives "2024 02", the form tv_yearMonth is compared against.
        return String.format("%d %02d", y, m);
    }

    /** The shown month's cell for this day: a neighbour month shows only its early or late days. */
    private static View cell(View widget, int day) {
        List<View> cells = new ArrayList<>();
        for (View cell : find(widget, R.id.weekDayLayout)) {
            if (String.valueOf(day).equals(text(cell, R.id.tv_date))) {
                cells.add(cell);
            }
        }
        // A day number can appear twice when neighbour-month days fill the grid. find lists cells
        // in layout order, so below 15 the first match is taken (a duplicate could only be the
        // next month's early days), and from 15 up the last match. If the grid starts on the
        // previous month's 28th, "28" shows twice and cell(w, 28) returns the second. A missing
        // day makes get throw.
        return day < 15 ? cells.get(0) : cells.get(cells.size() - 1);
    }

    private Intent tap(View cell) {
        cell.performClick();
        // The next recorded activity intent is taken and consumed; it is null if the click started
        // none.
        return shadowOf(app).getNextStartedActivity();
    }

    private int dataChangedBroadcasts() {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // This counts rather than checks for presence, because one broadcast goes to each of
            // the three providers.
            n += "com.syvedex.calendar.widget.DATA_CHANGED".equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void placedWidgetShowsTheMonthWithLunarDatesHolidaysAndMemos() {
        // The 15th exists in every month; the date is written as yyyyMMdd.
        addMemo(String.format("%d%02d15", year, month), "성묘");
        View widget = place(CalendarWidgetProvider4.class, 1);

        assertEquals(ym(year, month), text(widget, R.id.tv_yearMonth));
        assertEquals(7, find(widget, R.id.tv_week_title).size());
        View cell = cell(widget, 15);
        assertTrue(texts(cell, R.id.calendar_item_event).contains("성묘"));
        // (?s) lets the dots match across line breaks, so any month.day pair in the lunar text
        // passes.
        assertTrue(text(cell, R.id.tv_lunar).matches("(?s).*\\d{1,2}\\.\\d{1,2}.*"));

        // the month a PREV/NEXT broadcast carries: February 2024, Seollal on the 10th = lunar 1.1
        app.sendBroadcast(new Intent("com.syvedex.calendar.widget.action.NEXT_MONTH")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1).putExtra("year", 2024).putExtra("month", 2));
        // Delivers the broadcast and runs the update service it starts, so widget 1 is re-rendered
        // before view(1) reads it.
        runServices();
        View seollal = cell(view(1), 10);
        assertEquals("2024 02", text(view(1), R.id.tv_yearMonth));
        // The lunar text is expected to end with a space after the month.day pair.
        assertTrue(text(seollal, R.id.tv_lunar).endsWith("1.1 "));
        assertTrue(texts(seollal, R.id.calendar_item_event).contains("설날"));
        assertEquals(Color.parseColor("#e52d38"), ((TextView) seollal.findViewById(R.id.tv_date)).getCurrentTextColor());
    }

    @Test
    public void prevNextAndTodayMoveOnlyTheWidgetTapped() {
        View first = place(CalendarWidgetProvider4.class, 1);
        // A second widget, of another provider class, shows that a move on widget 1 leaves widget
        // 2 alone.
        place(CalendarWidgetProvider5.class, 2);

        click(first.findViewById(R.id.iv_next_month));
        Calendar next = Calendar.getInstance();
        // Setting day 1 keeps the month step from overflowing into a later month. A December start
        // rolls over: 2024 month 12 becomes "2025 01".
        next.set(year, month - 1, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(ym(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1), text(view(1), R.id.tv_yearMonth));
        assertEquals(ym(year, month), text(view(2), R.id.tv_yearMonth));

        // Two steps back from next month land on the previous month.
        click(view(1).findViewById(R.id.iv_prev_month));
        click(view(1).findViewById(R.id.iv_prev_month));
        Calendar prev = Calendar.getInstance();
        prev.set(year, month - 1, 1);
        prev.add(Calendar.MONTH, -1);
        assertEquals(ym(prev.get(Calendar.YEAR), prev.get(Calendar.MONTH) + 1), text(view(1), R.id.tv_yearMonth));

        click(view(1).findViewById(R.id.iv_today));
        assertEquals(ym(year, month), text(view(1), R.id.tv_yearMonth));
    }

    @Test
    public void aDayTapOpensThatWidgetsDateAndTheSettingsButtonItsSettings() {
        place(CalendarWidgetProvider4.class, 1);
        place(CalendarWidgetProvider5.class, 2);
        // Only widget 2 moves ahead, so its day taps should carry next month's date while widget
        // 1's carry this month's.
        click(view(2).findViewById(R.id.iv_next_month));

        Intent day = tap(cell(view(1), 15));
        assertEquals(CalendarDailyActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(String.format("%d%02d15", year, month), day.getStringExtra(CalendarDailyActivity.EXTRA_DATE));
        Calendar next = Calendar.getInstance();
        // Here the 1-based month is passed as a zero-based value, which means next month; a
        // lenient Calendar turns month 12 into January 15 of the next year.
        next.set(year, month, 15);
        // %<t reuses the same argument, giving for example "20250115".
        assertEquals(String.format("%tY%<tm15", next), tap(cell(view(2), 15)).getStringExtra(CalendarDailyActivity.EXTRA_DATE));

        Intent settings = tap(view(2).findViewById(R.id.iv_setting));
        // The default 0 would make the assert fail if the settings intent carried no widget id.
        assertEquals(2, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void aMemoChangeReachesTheMonthAndTheTodayWidget() throws InterruptedException {
        place(CalendarWidgetProvider4.class, 1);
        View today = place(TodayWidgetProvider1.class, 2);
        // No memo is stored yet, so the today widget's memo icon starts out gone.
        assertEquals(View.GONE, today.findViewById(R.id.iv_memo).getVisibility());

        Calendar now = Calendar.getInstance();
        addMemo(String.format("%d%02d%02d", year, month, now.get(Calendar.DAY_OF_MONTH)), "회의");
        CalendarDataLoader.scheduleWidgetUpdate(app);
        // it broadcasts DATA_CHANGED to the three providers from a thread of its own
        for (int i = 0; i < 300 && dataChangedBroadcasts() < 3; i++) {
            // Polls at most 300 times at 10 ms each, about three seconds, and stops early once
            // three DATA_CHANGED broadcasts are recorded.
            Thread.sleep(10);
        }
        // Delivers those broadcasts and runs the update services they start, so both widgets are
        // redrawn before they are read.
        runServices();

        View cell = cell(view(1), now.get(Calendar.DAY_OF_MONTH));
        assertTrue(texts(cell, R.id.calendar_item_event).contains("회의"));
        // With a memo dated today, the today widget now shows its memo icon.
        assertEquals(View.VISIBLE, view(2).findViewById(R.id.iv_memo).getVisibility());
    }
}
