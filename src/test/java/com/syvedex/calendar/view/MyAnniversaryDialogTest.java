/*
 * Opens MyAnniversaryActivity, taps its add button to show MyAnniversaryDialog, and then drives
 * the dialog's fields and pagers directly. Arrow presses are simulated as a touch DOWN, an advance
 * of the main looper's clock, and then a touch UP, so tests can tell a tap from a hold. The tests
 * cover refusing an empty name, stepping the three lunar pagers across a leap month and saving the
 * result, and the repeat timing of a held arrow.
 */
package com.syvedex.calendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.activity.MyAnniversaryActivity;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.common.LunarCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyAnniversaryDialogTest {
    private MyAnniversaryActivity activity;
    private MyAnniversaryDialog dialog;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MyAnniversaryActivity.class).setup().get();
        // The add button shows the dialog fragment. The idle that follows commits it so the lookup
        // by tag finds it.
        activity.findViewById(R.id.iv_add_new).performClick();
        idle();
        dialog = (MyAnniversaryDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_my_ani");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One step of a hold-to-repeat arrow: press, let the first step run, release. */
    private void press(int arrowId) {
        hold(arrowId, 0);
    }

    /**
     * Sends DOWN, runs main-looper callbacks due within millis, then sends UP stamped at millis.
     * With 0, only callbacks due immediately run.
     */
    private void hold(int arrowId, long millis) {
        android.view.View arrow = dialog.getView().findViewById(arrowId);
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void assertLunar(int year, String month, String day) {
        // The lunar state comes from the three pagers. The year is read through the adapter's
        // index, the month text is "윤 2" for a leap month, and the day is lunarDateString of the
        // day pager's position, with a trailing "*" for a leap-month day.
        assertEquals(year, dialog.lunarYearAdapter.getLunarYearFromIndex(dialog.lunarYearPager.getCurrentItem()));
        assertEquals(month, dialog.lunarMonthAdapter.getLunarMonthText(dialog.lunarMonthPager.getCurrentItem()));
        assertEquals(day, LunarCalendar.lunarDateString(dialog.lunarDayPager.getCurrentItem()));
    }

    @Test
    public void anEmptyNameIsRefused() {
        // Tapping OK with an empty title shows a toast, leaves the dialog open and stores nothing.
        dialog.okButton.performClick();
        assertEquals(activity.getString(R.string.msg_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertNull(CalendarDatabase.getInstance(activity).getDao(AnniversaryDao.class).getAll());
    }

    @Test
    public void theLunarPagersStepThroughTheLeapMonth() {
        // 2023 has a leap second month: 2/1..2/30, leap 2/1..2/29, then 3/1
        dialog.lunarLabel.performClick();
        // Passing false selects the regular second month, not the leap one.
        dialog.lunarDayPager.setCurrentItem(LunarCalendar.dayIndexOf("20230201", false), false);
        assertLunar(2023, "2", "20230201");
        press(R.id.iv_month_up);
        assertLunar(2023, "윤 2", "20230201*");
        press(R.id.iv_month_up);
        assertLunar(2023, "3", "20230301");
        // Stepping down from 3/1 goes back to the last leap day, 2/29*.
        press(R.id.iv_day_down);
        assertLunar(2023, "윤 2", "20230229*");
        // Moving up a year keeps 2/29 but drops the leap mark.
        press(R.id.iv_year_up);
        assertLunar(2024, "2", "20240229");

        // Down a year and up a month returns to leap 2/29 of 2023, which is saved with leap "Y",
        // lunar 20230229 and solar 20230419.
        press(R.id.iv_year_down);
        press(R.id.iv_month_up);
        dialog.titleEdit.setText("윤달");
        dialog.okButton.performClick();
        Anniversary saved = CalendarDatabase.getInstance(activity).getDao(AnniversaryDao.class).getAll().get(0);
        assertEquals("Y", saved.getLeapYn());
        assertEquals("20230229", saved.getDate());
        assertEquals("20230419", saved.getSolarDate());
    }

    @Test
    public void anArrowStepsOnceOnATapAndRepeatsOnlyWhenHeld() {
        dialog.lunarLabel.performClick();
        dialog.lunarDayPager.setCurrentItem(LunarCalendar.dayIndexOf("20240210", false), false);
        // 150 ms is taken as shorter than the long-press timeout, so the day moves one step, from
        // 10 to 9.
        hold(R.id.iv_day_down, 150);
        assertLunar(2024, "2", "20240209");
        // one step at once, then one after the long-press timeout and every 100 ms
        hold(R.id.iv_day_down, ViewConfiguration.getLongPressTimeout() + 250);
        // The hold gives one step at once, one at the timeout, and two more at +100 and +200 ms:
        // four steps, from 9 to 5.
        assertLunar(2024, "2", "20240205");
    }
}
