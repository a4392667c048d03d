/*
 * Exercises the month screen: day cells built from stored memos, anniversaries and reminders,
 * holiday colouring, the pager's navigation buttons and month strip, the hand-off to the daily
 * screen and back, the one-time guide and the side drawer. Each test launches the screen through
 * launch, moves the pager, drains the main looper and then searches the current page with cell,
 * which finds a day by the EventRecord tag on its view. textViews and texts flatten a view subtree
 * into its TextViews or their strings, so an assertion can look for a label anywhere in a cell.
 * setUp runs AsyncTasks inline and clears the widget builder's caches, so pages are filled at once
 * and without cached state from an earlier test.
 */
package com.syvedex.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.adapter.LayoutHolder;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.calendar.holiday.YearMonth;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.EventRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarMonthActivityTest {
    /**
     * The expected text colour of holiday names and dates, written as ARGB.
     */
    private static final int HOLIDAY_RED = 0xffe52d38;
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        // Cleared so that cached month data from an earlier test in the same run cannot show up
        // here.
        CalendarWidgetBuilder.clearCaches();
        // the month pages are filled by AsyncTasks: run them at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void storedMemoAnniversaryAndReminderShowInTheirDaysAndChuseokIsRed() {
        Memo memo = new Memo();
        memo.setDate("20240910");
        // The memo text is stored together with a colour through ColoredLabel, yet the cell must
        // show the plain label.
        memo.setText(ColoredLabel.encode("병원", 0xffffeb3b));
        CalendarDatabase.getInstance(context).getDao(MemoDao.class).insert(memo);
        Anniversary anniversary = new Anniversary();
        anniversary.setName("결혼기념일");
        anniversary.setType("S");
        // Dated in 2020 but expected on 20240905, so the check relies on the anniversary repeating
        // each year.
        anniversary.setDate("20200905");
        anniversary.setSolarDate("20200905");
        anniversary.setLeapYn("N");
        anniversary.setLoopYn("Y");
        CalendarDatabase.getInstance(context).getDao(AnniversaryDao.class).insert(anniversary);
        AlarmSetting reminder = new AlarmSetting();
        reminder.setDate("20240920");
        reminder.setTime("0900");
        reminder.setMessage("치과");
        reminder.setRepCd("0");
        reminder.setDisplayYn("Y");
        CalendarDatabase.getInstance(context).getDao(ReminderDao.class).insertReminder(reminder);
        // The rows were written straight through the DAOs, so the cache is reloaded before the
        // screen reads it.
        EventCache.reload(context);

        CalendarMonthActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.calendar_ver2_pager);
        // Jumps to September 2024 without animation. The page index is the number of months from
        // YearMonth.MIN.
        pager.setCurrentItem(YearMonth.monthsBetween(YearMonth.MIN, 2024, 9), false);
        idle();

        assertEquals("2024 09", text(activity, R.id.tv_yearMonth));
        // The memo must show on its own day only, which is checked against the day after.
        assertTrue(texts(cell(pager, "20240910")).contains("병원"));
        assertFalse(texts(cell(pager, "20240911")).contains("병원"));
        assertTrue(texts(cell(pager, "20240905")).contains("결혼기념일"));
        // A day with a reminder shows its alarm marker, and a day without one hides the marker
        // entirely.
        assertEquals(View.VISIBLE, cell(pager, "20240920").findViewById(R.id.tv_alarm_bg).getVisibility());
        assertEquals(View.GONE, cell(pager, "20240921").findViewById(R.id.tv_alarm_bg).getVisibility());

        View chuseok = cell(pager, "20240917");
        TextView name = null;
        // Looks for the cell's label whose text is the holiday name. If several match, the last
        // one wins.
        for (TextView t : textViews(chuseok)) {
            if ("추석".equals(t.getText().toString())) {
                name = t;
            }
        }
        assertNotNull(name);
        assertEquals(HOLIDAY_RED, name.getCurrentTextColor());
        assertEquals(HOLIDAY_RED, ((TextView) chuseok.findViewById(R.id.tv_date)).getCurrentTextColor());
        // the day after is a holiday without a name of its own
        assertEquals(HOLIDAY_RED, ((TextView) cell(pager, "20240918").findViewById(R.id.tv_date)).getCurrentTextColor());
    }

    @Test
    public void nextPreviousAndTodayMoveThePagerAndTheTitle() {
        CalendarMonthActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.calendar_ver2_pager);
        // The launch page is the current month. title(0) builds the expected title from the clock,
        // so the test does not depend on when it runs.
        int today = pager.getCurrentItem();
        assertEquals(title(0), text(activity, R.id.tv_yearMonth));

        // Next, previous twice and today each move the pager one step, or back to the start page,
        // and the title follows each move.
        tapAndWait(activity.findViewById(R.id.iv_next_month), pager, today + 1);
        assertEquals(title(1), text(activity, R.id.tv_yearMonth));
        tapAndWait(activity.findViewById(R.id.iv_prev_month), pager, today);
        tapAndWait(activity.findViewById(R.id.iv_prev_month), pager, today - 1);
        assertEquals(title(-1), text(activity, R.id.tv_yearMonth));
        tapAndWait(activity.findViewById(R.id.iv_today), pager, today);
        assertEquals(title(0), text(activity, R.id.tv_yearMonth));
    }

    @Test
    public void theMonthStripOpensFromTheTitleAndJumpsThePager() {
        CalendarMonthActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.calendar_ver2_pager);
        int today = pager.getCurrentItem();
        activity.findViewById(R.id.tv_yearMonth).performClick();
        android.support.v7.widget.RecyclerView strip =
                (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.cmrv_month);
        // The strip is visible straight after the click, before any idle.
        assertEquals(View.VISIBLE, strip.getVisibility());
        idle();

        // the strip counts months from 1900-01, the pager from 1900-02
        strip.findViewHolderForAdapterPosition(today + 1).itemView.performClick();
        idle();
        // Tapping the current month in the strip leaves the pager on today's page with the
        // matching title.
        assertEquals(today, pager.getCurrentItem());
        assertEquals(title(0), text(activity, R.id.tv_yearMonth));
    }

    @Test
    public void tappingADayOpensTheDailyScreenWithItsDateAndItsResultRedrawsTheDay() {
        CalendarMonthActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // the first run opens the guide on top
        assertEquals(CalendarMonthlyGuideActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        Calendar now = Calendar.getInstance();
        // Day 15 of the current month always lies inside the page the screen opens on. Calendar
        // months start at 0, hence the +1, so September 2024 would give "20240915".
        String date = String.format("%04d%02d15", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        cell((ViewPager) activity.findViewById(R.id.calendar_ver2_pager), date).performClick();

        // The cell tap starts the daily screen for a result, with the date in the "date" extra and
        // request code 1000.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CalendarDailyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(date, started.intent.getStringExtra("date"));
        assertEquals(1000, started.requestCode);

        // the daily screen saved a memo on that day and returns RESULT_OK: the cell is redrawn
        Memo memo = new Memo();
        memo.setDate(date);
        memo.setText(ColoredLabel.encode("장보기", 0xffffeb3b));
        CalendarDatabase.getInstance(context).getDao(MemoDao.class).insert(memo);
        // The builder is told about the changed date before the result arrives. The redraw checked
        // below relies on this call.
        CalendarWidgetBuilder.registerDate(date);
        // Delivering RESULT_OK to the month screen must redraw that cell so the new memo label
        // appears in it.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(texts(cell((ViewPager) activity.findViewById(R.id.calendar_ver2_pager), date)).contains("장보기"));
    }

    @Test
    public void theGuideClosesForGood() {
        // Started without an intent. Its close button must finish it and record the main guide as
        // shown, after which a new month screen starts no guide at all.
        CalendarMonthlyGuideActivity guide = Robolectric.buildActivity(CalendarMonthlyGuideActivity.class).setup().get();
        guide.findViewById(R.id.bt_close).performClick();

        assertTrue(guide.isFinishing());
        assertTrue(CalendarDataLoader.isMainGuideShown(context));
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void theMenuOpensTheDrawerWhoseEntriesStartTheirScreens() {
        CalendarMonthActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dl_monthly);
        activity.findViewById(R.id.iv_menu).performClick();
        // Robolectric draws no frames: run the drawer's slide step by step
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.END); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));

        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.ll_drawer_menu);
        // The entry is picked by its visible label, not by its position. Its click must start the
        // settings screen with request code 2002.
        for (TextView entry : textViews(menu)) {
            if ("설정".equals(entry.getText().toString())) {
                entry.performClick();
            }
        }
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CalendarSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2002, started.requestCode);
    }

    private CalendarMonthActivity launch() {
        CalendarMonthActivity activity = Robolectric.buildActivity(CalendarMonthActivity.class).setup().get();
        // Drains the main looper after setup so that work posted during start has run.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The buttons move the pager from a new thread: wait for the move. */
    private static void tapAndWait(View button, ViewPager pager, int expected) {
        button.performClick();
        // Up to 200 rounds of 10 ms real sleep, about 2 s, draining the looper each round so the
        // move posted from the other thread can run. The final assert turns a timeout into a
        // failure.
        for (int i = 0; i < 200 && pager.getCurrentItem() != expected; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertEquals(expected, pager.getCurrentItem());
    }

    private static String title(int monthsFromNow) {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before moving, so the result is the first of the target month. The
        // string is the year, a space and the month padded to two digits, such as "2024 09".
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsFromNow);
        return String.format("%d %02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    private static String text(CalendarMonthActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The day cell of that date on the pager's current page. */
    private static View cell(ViewPager pager, String ymd) {
        // The pager also holds neighbouring pages as children. Each child's LayoutHolder position
        // is compared with the current item, so only the visible page is searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((LayoutHolder) page.getTag()).getPosition() == pager.getCurrentItem()) {
                View cell = findCell(page, ymd);
                if (cell != null) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for " + ymd);
    }

    private static View findCell(View view, String ymd) {
        // A day cell is any view tagged with an EventRecord for that date. The search is depth
        // first and returns the first match, or null when the subtree has none.
        if (view.getTag() instanceof EventRecord && ((EventRecord) view.getTag()).getDate().toYmdString().equals(ymd)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCell(((ViewGroup) view).getChildAt(i), ymd);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<TextView> textViews(View view) {
        List<TextView> list = new ArrayList<>();
        // A TextView is taken as a leaf, so labels come out in the depth-first order of the view
        // tree.
        if (view instanceof TextView) {
            list.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    private static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // The strings keep textViews' order, one per label, so contains needs an exact label
        // match.
        for (TextView t : textViews(view)) {
            list.add(t.getText().toString());
        }
        return list;
    }
}
