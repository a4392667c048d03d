/*
 * Robolectric tests for the anniversary list screen. They cover adding through its dialog
 * (fragment "fragment_my_ani") with a solar or a lunar day pager, editing a row, and deleting from
 * the long-press popup or from a row's swipe menu. Rows are read through views built by the
 * adapter and compared with strings from the date() and days() helpers; stored data is read
 * through AnniversaryDao. After leaving the screen, the tests check EventCache's year maps, and
 * they read CalendarWidgetBuilder's registered solar dates by reflection.
 */
package com.syvedex.calendar.activity;

import static com.syvedex.calendar.activity.ScreenSupport.clickDialogButton;
import static com.syvedex.calendar.activity.ScreenSupport.clickPopupItem;
import static com.syvedex.calendar.activity.ScreenSupport.findText;
import static com.syvedex.calendar.activity.ScreenSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.LunarCalendar;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAnniversaryActivityTest {
    private AnniversaryDao dao;
    private MyAnniversaryActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        dao = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getDao(AnniversaryDao.class);
    }

    private void start() {
        activity = Robolectric.buildActivity(MyAnniversaryActivity.class).setup().get();
        idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.sml_anniversary);
    }

    private View dialogView() {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_my_ani").getView();
    }

    /** Fills the open dialog: name, then the day on the solar or lunar day pager, then OK. */
    private void save(String name, int pagerId, int dayIndex) {
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(name);
        if (pagerId == R.id.vp_lunar_cal_day) {
            dialog.findViewById(R.id.tv_lunar).performClick();
        }
        ((VerticalViewPager) dialog.findViewById(pagerId)).setCurrentItem(dayIndex, false);
        dialog.findViewById(R.id.bt_ok).performClick();
        idle();
    }

    /**
     * Builds a fresh row view from the adapter, so it reads the bound data whether or not that row
     * is laid out.
     */
    private String rowText(int position, int id) {
        View row = list().getAdapter().getView(position, null, list());
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /**
     * Counts days from ymd up to today and formats the number with the default locale's grouping,
     * e.g. "1,234" followed by the dailyview_days string. A future date gives a negative count.
     */
    private String days(String ymd) {
        long n = ChronoUnit.DAYS.between(LocalDate.parse(ymd, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now());
        return String.format("%,d", n) + " " + activity.getString(R.string.dailyview_days);
    }

    /**
     * Parses a yyyyMMdd date and formats it with CalendarUtils.formatDate, the same call used to
     * build every expected date text.
     */
    private String date(String ymd) {
        return CalendarUtils.formatDate(activity, CalendarUtils.parseDate(ymd));
    }

    /**
     * A non-leap, non-looping solar anniversary whose date and solar date are the same day.
     */
    private static Anniversary solar(String name, String ymd) {
        Anniversary a = new Anniversary();
        a.setName(name);
        a.setType("S");
        a.setDate(ymd);
        a.setSolarDate(ymd);
        a.setLeapYn("N");
        a.setLoopYn("N");
        return a;
    }

    @Test
    public void solarAndLunarAnniversariesAddedThroughTheDialogAreListedAndIndexed() {
        start();
        activity.findViewById(R.id.iv_add_new).performClick();
        // On the solar pager the page index of a day is its days since epoch.
        save("결혼기념일", R.id.vp_solar_cal_day, LunarCalendar.daysSinceEpoch("20100515"));
        activity.findViewById(R.id.iv_add_new).performClick();
        // Lunar 15 August 2023, not a leap month.
        save("추석", R.id.vp_lunar_cal_day, LunarCalendar.dayIndexOf("20230815", false));

        assertEquals(2, list().getAdapter().getCount());
        assertEquals("결혼기념일", rowText(0, R.id.tv_my_ani_title));
        assertEquals(date("20100515"), rowText(0, R.id.tv_my_ani_info));
        assertEquals(days("20100515"), rowText(0, R.id.tv_my_ani_days));
        assertEquals("추석", rowText(1, R.id.tv_my_ani_title));
        // A lunar row shows its lunar date followed by its solar date 20230929 in brackets, and
        // its day count runs from that solar date.
        assertEquals(date("20230815") + "(양력:" + date("20230929") + ")", rowText(1, R.id.tv_my_ani_info));
        assertEquals(days("20230929"), rowText(1, R.id.tv_my_ani_days));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());

        // leaving reloads the cache the month cells are drawn from
        activity.findViewById(R.id.ib_home).performClick();
        // Home sets RESULT_OK, and the event cache then lists the lunar entry under its 2023 solar
        // day and the solar one under 2010.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Anniversary> onChuseok = EventCache.getYearMap(activity, 2023).get("20230929");
        assertEquals("추석", onChuseok.get(0).getName());
        assertEquals("결혼기념일", EventCache.getYearMap(activity, 2010).get("20100515").get(0).getName());
    }

    @Test
    public void editingMovesTheAnniversaryAndRegistersItsNewDate() throws Exception {
        dao.insert(solar("생일", "20240105"));
        // The id is kept so the test can check that editing updates the same row rather than
        // adding one.
        long id = dao.getAll().get(0).getId();
        start();

        // Tapping the row opens the dialog filled with that anniversary.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals("생일", String.valueOf(((EditText) dialogView().findViewById(R.id.et_title)).getText()));
        ((VerticalViewPager) dialogView().findViewById(R.id.vp_solar_cal_day)).setCurrentItem(LunarCalendar.daysSinceEpoch("20240320"), false);
        dialogView().findViewById(R.id.bt_ok).performClick();
        idle();

        List<Anniversary> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).getId());
        assertEquals("20240320", all.get(0).getDate());
        assertEquals(date("20240320"), rowText(0, R.id.tv_my_ani_info));
        // solarDates is a private static list; reading it by reflection shows that saving
        // registered the new date.
        Field registered = CalendarWidgetBuilder.class.getDeclaredField("solarDates");
        registered.setAccessible(true);
        assertTrue(((List<?>) registered.get(null)).contains("20240320"));
    }

    @Test
    public void deleteFromTheLongPressMenuOrTheSwipeMenuAsksFirst() {
        dao.insert(solar("가", "20240105"));
        dao.insert(solar("나", "20240106"));
        start();

        list().getChildAt(0).performLongClick();
        clickPopupItem(1); // event_delete
        // Item 1 of the long-press popup is delete; the negative button cancels, so both rows
        // remain.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, dao.getAll().size());

        // swipe the first row to the left, then tap its Delete button
        View row = list().getChildAt(0);
        // Uses the vertical centre of the first row. The swipe moves x from 250 to 50 in three
        // events over 100 ms to open the row's swipe menu.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
        TextView delete = findText(row, activity.getString(R.string.label_delete));
        // The Delete label is searched among the row's visible views, so a non-null result shows
        // that the swipe opened the menu.
        assertNotNull(delete);
        delete.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, dao.getAll().size());
        assertEquals("나", dao.getAll().get(0).getName());
        // Only "나" is left, both in the dao and in the adapter.
        assertEquals(1, list().getAdapter().getCount());

        list().getChildAt(0).performLongClick();
        clickPopupItem(1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Once the last row is deleted, getAll gives null rather than an empty list, and the
        // banner is hidden.
        assertNull(dao.getAll());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner).getVisibility());
    }
}
