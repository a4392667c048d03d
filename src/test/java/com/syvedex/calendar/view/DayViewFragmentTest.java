/*
 * Drives CalendarDailyActivity under Robolectric and checks its day page: what it shows from the
 * database, adding and deleting memos, anniversaries and reminders through dialogs, and picking a
 * to-do icon. open builds the activity with a "date" extra. page takes the view of the pager's
 * current fragment, and idle drains the main looper so posted work and fragment transactions
 * finish before anything is asserted. Editors are dialog fragments looked up by tag. Deletions go
 * through a row's swipe button or a page button, followed by an AlertDialog whose button confirm
 * taps. The to-do icon test also feeds the picker's result back and looks for the icon in a month
 * screen.
 */
package com.syvedex.calendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.activity.CalendarDailyActivity;
import com.syvedex.calendar.activity.CalendarMonthActivity;
import com.syvedex.calendar.activity.TodiconActivity;
import com.syvedex.calendar.adapter.DatePagerAdapter;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DayViewFragmentTest {
    private static final String DATE = "20240917";
    private Context context;
    private CalendarDatabase db;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        db = CalendarDatabase.getInstance(context);
        // Marks the detail guide as already shown before any activity is built in a test.
        CalendarDataLoader.setDetailGuideShown(context);
        // The cache is reloaded after the reset so it matches the database. The first test reloads
        // it again after inserting an anniversary.
        EventCache.reload(context);
    }

    private CalendarDailyActivity open(String date, boolean forResult) {
        Intent intent = new Intent(context, CalendarDailyActivity.class).putExtra("date", date);
        ActivityController<CalendarDailyActivity> controller = Robolectric.buildActivity(CalendarDailyActivity.class, intent);
        // The calling activity has to be set before setup so the activity sees it was started for
        // a result. Only then can a test read the result code after a back press.
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(new ComponentName(context, Activity.class));
        }
        // setup takes the activity through create, start and resume. The idle that follows runs
        // posted work such as loading the pager page.
        CalendarDailyActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(CalendarDailyActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_calendar_daily_pager);
        // The fragment comes from DatePagerAdapter at the pager's current item, so this is the
        // page for the date passed to open.
        return ((DatePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(CalendarDailyActivity activity, String tag) {
        // Idling first lets the transaction committed by the preceding click run; without it
        // findFragmentByTag may return null.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the Delete button that a left swipe shows on the row. */
    private static void swipeDelete(ListView list) {
        // The row is built fresh from the adapter. Its second child holds the buttons, and its
        // first button is clicked directly, with no swipe gesture replayed.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        idle();
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The reminder has display and sound on and vibration and snooze off. No expiry is set here;
     * the daily test sets one itself.
     */
    private static AlarmSetting reminder(String date, String repeat, String message) {
        AlarmSetting alarm = new AlarmSetting();
        alarm.setDate(date);
        alarm.setTime("0900");
        alarm.setMessage(message);
        alarm.setRepCd(repeat);
        alarm.setDisplayYn("Y");
        alarm.setSoundYn("Y");
        alarm.setVibYn("N");
        alarm.setSnoozeYn("N");
        return alarm;
    }

    @Test
    public void thePageShowsTheDaysHolidayAnniversaryReminderAndMemo() {
        // A repeating solar anniversary on 17 September 2010, which is 14 years before DATE.
        Anniversary anniversary = new Anniversary();
        anniversary.setName("결혼기념일");
        anniversary.setType("S");
        anniversary.setDate("20100917");
        anniversary.setSolarDate("20100917");
        anniversary.setLeapYn("N");
        anniversary.setLoopYn("Y");
        db.getDao(AnniversaryDao.class).insert(anniversary);
        // Reloaded after the insert so the page sees the new anniversary.
        EventCache.reload(context);
        db.getDao(ReminderDao.class).insertReminder(reminder(DATE, "0", "병원"));
        Memo memo = new Memo();
        memo.setDate(DATE);
        memo.setText("-16777216@@!!@@성묘");
        db.getDao(MemoDao.class).insert(memo);

        View page = page(open(DATE, false));

        // The day's holiday is shown in its own text view.
        assertEquals("추석", text(page, R.id.tv_daily_event1));
        ListView events = (ListView) page.findViewById(R.id.sml_event);
        // The event list holds only the anniversary. The holiday is not counted as a row.
        assertEquals(1, events.getAdapter().getCount());
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("결혼기념일", text(row, R.id.tv_my_ani_title));
        // 2024 minus 2010 gives 14, so the count text is 14, then any non-digits, then "주년".
        assertTrue(text(row, R.id.tv_my_ani_days).matches("14\\D*주년"));
        ListView alarms = (ListView) page.findViewById(R.id.sml_alarm);
        assertEquals("병원", text(alarms.getAdapter().getView(0, null, alarms), R.id.tv_alarm_title));
        LinearLayout memos = (LinearLayout) page.findViewById(R.id.ll_memo_list);
        assertEquals(1, memos.getChildCount());
        // Only the part after the "@@!!@@" marker is shown, one child view per line.
        assertEquals("성묘", text(memos.getChildAt(0), R.id.tv_line));
    }

    @Test
    public void aMemoLineIsAddedAndACheckedLineDeletedAndTheMonthScreenIsTold() {
        // Opened for a result so the final back press can be checked.
        CalendarDailyActivity activity = open(DATE, true);
        View page = page(activity);
        page.findViewById(R.id.iv_add_notes_btn).performClick();
        DialogFragment editor = dialog(activity, "fragment_memo");
        ((EditText) editor.getView().findViewById(R.id.et_memo)).setText("장보기");
        editor.getView().findViewById(R.id.bt_ok).performClick();
        idle();
        // The new line is appended after the marker. What precedes the marker is not checked.
        assertTrue(db.getDao(MemoDao.class).getByDate(DATE).getText().endsWith("@@!!@@장보기"));
        LinearLayout memos = (LinearLayout) page.findViewById(R.id.ll_memo_list);
        assertEquals("장보기", text(memos.getChildAt(0), R.id.tv_line));

        // Checking the line's box and tapping delete, then confirming, removes checked lines. With
        // the only line gone, the memo row itself is gone.
        memos.getChildAt(0).findViewById(R.id.cb_check).performClick();
        page.findViewById(R.id.iv_notes_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getDao(MemoDao.class).getByDate(DATE));
        assertEquals(0, memos.getChildCount());

        // After edits, the back press is expected to return RESULT_OK to the caller, the month
        // screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anAnniversaryIsAddedOnThePageDateAndDeleted() {
        CalendarDailyActivity activity = open(DATE, false);
        View page = page(activity);
        page.findViewById(R.id.iv_add_event_btn).performClick();
        // Only the title is filled in. The saved solar date must then come from the page's date.
        DialogFragment editor = dialog(activity, "fragment_my_ani");
        ((EditText) editor.getView().findViewById(R.id.et_title)).setText("생일");
        editor.getView().findViewById(R.id.bt_ok).performClick();
        idle();
        assertEquals(DATE, db.getDao(AnniversaryDao.class).getAll().get(0).getSolarDate());
        ListView events = (ListView) page.findViewById(R.id.sml_event);
        assertEquals("생일", text(events.getAdapter().getView(0, null, events), R.id.tv_my_ani_title));

        // A swipe delete followed by confirmation empties both the table, where getAll returns
        // null, and the list.
        swipeDelete(events);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getDao(AnniversaryDao.class).getAll());
        assertEquals(0, events.getAdapter().getCount());
    }

    @Test
    public void remindersAreAddedFromTodayOnOnly() {
        // The add-alarm button is expected hidden for DATE, a fixed past day, and shown for a day
        // seven days after today.
        assertEquals(View.GONE, page(open(DATE, false)).findViewById(R.id.iv_add_alarm_btn).getVisibility());

        String date = CalendarUtils.addDays(CalendarDate.today(), 7).toYmdString();
        CalendarDailyActivity activity = open(date, false);
        View page = page(activity);
        page.findViewById(R.id.iv_add_alarm_btn).performClick();
        DialogFragment editor = dialog(activity, "fragment_alarm");
        ((EditText) editor.getView().findViewById(R.id.et_message)).setText("회의");
        editor.getView().findViewById(R.id.bt_ok).performClick();
        idle();
        // With true passed, the reminder is read back for that date through ReminderScheduler.
        assertEquals("회의", ReminderScheduler.getRemindersForDate(context, date, true).get(0).getMessage());
        assertEquals(1, ((ListView) page.findViewById(R.id.sml_alarm)).getAdapter().getCount());
    }

    @Test
    public void deletingARepeatingReminderForThisDayOnlyKeepsTheOtherDays() {
        // A daily reminder from 1 September with a far expiry, so it shows on the 17th and the
        // 18th.
        AlarmSetting daily = reminder("20240901", "1", "약");
        daily.setExpYyyymmdd("99991231");
        db.getDao(ReminderDao.class).insertReminder(daily);
        View page = page(open(DATE, false));
        ListView alarms = (ListView) page.findViewById(R.id.sml_alarm);
        assertEquals(1, alarms.getAdapter().getCount());

        // The positive button deletes only this day's occurrence: the 17th comes back empty while
        // the 18th still lists the reminder.
        swipeDelete(alarms);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, alarms.getAdapter().getCount());
        assertTrue(ReminderScheduler.getRemindersForDate(context, DATE, true).isEmpty());
        assertEquals(1, ReminderScheduler.getRemindersForDate(context, "20240918", true).size());
    }

    @Test
    public void thePickedToDoIconIsStoredForTheDayAndShownOnThePageAndInTheMonthCell() throws Exception {
        // Today is used because the month activity below is opened without a date, and the test
        // looks for today's cell in it.
        String today = CalendarUtils.getTodayString();
        CalendarDailyActivity activity = open(today, false);
        View page = page(activity);
        page.findViewById(R.id.iv_todicon).performClick();
        // Tapping the icon starts TodiconActivity for a result. The recorded intent is reused to
        // build the picker.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(TodiconActivity.class.getName(), pick.getComponent().getClassName());

        TodiconActivity picker = Robolectric.buildActivity(TodiconActivity.class, pick).setup().get();
        LinearLayout rows = (LinearLayout) picker.findViewById(R.id.ll_todicon);
        // The sixth button of the second row is expected to stand for the star drawable with the
        // aqua color.
        rows.getChildAt(1).findViewById(R.id.ib_todicon_5).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        // Hands the picker's result code and intent to the day activity, as returning from the
        // picker would.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        int aqua = context.getResources().getColor(R.color.aqua);
        // The option is stored as the drawable resource id, a comma and the color int.
        assertEquals(R.drawable.todicon_star + "," + aqua, db.getDao(OptionDao.class).findToDoIcon(today).getValue());
        ImageView icon = (ImageView) page.findViewById(R.id.iv_todicon);
        assertEquals(R.drawable.todicon_star, shadowOf(icon.getDrawable()).getCreatedFromResId());

        CalendarMonthActivity month = Robolectric.buildActivity(CalendarMonthActivity.class).setup().get();
        ImageView cellIcon = null;
        // Polls up to 300 times, each time sleeping 20 ms and then idling, about 6 seconds in all,
        // until today's cell shows an icon.
        for (int i = 0; i < 300 && cellIcon == null; i++) {
            Thread.sleep(20);
            idle();
            cellIcon = monthCellIcon(month.getWindow().getDecorView(), today);
        }
        assertEquals(R.drawable.todicon_star, shadowOf(cellIcon.getDrawable()).getCreatedFromResId());
    }

    /** The shown to-do icon of the month cell of date, or null. */
    private static ImageView monthCellIcon(View view, String date) {
        // A view tagged with an EventRecord for the date is the cell. Its tv_date_bg image counts
        // only while visible.
        if (view.getTag() instanceof EventRecord && date.equals(((EventRecord) view.getTag()).getDate().toYmdString())) {
            ImageView icon = (ImageView) view.findViewById(R.id.tv_date_bg);
            return icon != null && icon.getVisibility() == View.VISIBLE ? icon : null;
        }
        // A depth-first search. Folding the ViewGroup check into the loop condition makes leaf
        // views skip the loop and return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView icon = monthCellIcon(((ViewGroup) view).getChildAt(i), date);
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }
}
