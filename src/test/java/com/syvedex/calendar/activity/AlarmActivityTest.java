/*
 * Drives the reminder list screen through Robolectric and checks each user path against the
 * database, the shadow alarm manager and the notification manager. setUp gives every test an
 * emptied database, the reminder DAO and the alarm shadow. stored seeds rows directly, start
 * launches the screen, and openEditor and row reach into its editor dialog and its list. Each UI
 * action is followed by idle, because queued main-thread work only runs when drained. Assertions
 * read the DAO again after each action instead of trusting the views alone.
 */
package com.syvedex.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.view.AlarmEditFragment;
import com.syvedex.common.CalendarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private Context context;
    private ReminderDao dao;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        // Scheduled alarms are read through this shadow, which records what the app sets instead
        // of waiting for real time to pass.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now. Clicks and fragment transactions
        // post work there, so an assertion made before this call can see stale state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlarmActivity start() {
        // setup() carries the activity through create, start and resume, and idle then lets
        // anything it posted finish.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Dialog openEditor(AlarmActivity activity) {
        activity.findViewById(R.id.iv_add_new).performClick();
        idle();
        // The add button shows the editor as a fragment under the tag "fragment_alarm", which can
        // only be found after idle has run the transaction.
        AlarmEditFragment editor = (AlarmEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_alarm");
        return editor.getDialog();
    }

    private static View row(AlarmActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.sml_alarm);
        // Asks the adapter for a fresh row with no recycled view, so the result reflects the
        // adapter's current data even where the ListView has not laid that position out.
        return list.getAdapter().getView(position, null, list);
    }

    private AlarmSetting stored(String message, String date, String repCd) {
        // Seeds a reminder straight through the DAO with the time fixed at 2359 and the display
        // flag "Y". Callers choose the message, the yyyyMMdd date and the repeat code, such as "0"
        // or "1" in the checkbox test.
        AlarmSetting a = new AlarmSetting();
        a.setMessage(message);
        a.setDate(date);
        a.setTime("2359");
        a.setRepCd(repCd);
        a.setDisplayYn("Y");
        dao.insertReminder(a);
        return a;
    }

    @Test
    public void aReminderMadeInTheEditorIsListedArmedAndFires() {
        AlarmActivity activity = start();
        Dialog editor = openEditor(activity);
        // Two minutes ahead keeps the alarm in the future even if a minute passes while the test
        // runs. For 14:58 the string becomes "1458", it is typed as "14:58", and "1458" is
        // expected back in the database.
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.MINUTE, 2);
        String hhmm = String.format("%02d%02d", ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE));
        ((EditText) editor.findViewById(R.id.et_message)).setText("약 먹기");
        // the date too, in case two minutes ahead is already tomorrow
        ((EditText) editor.findViewById(R.id.et_target_date))
                .setText(CalendarUtils.formatDate(context, ahead.getTime()));
        ((EditText) editor.findViewById(R.id.et_target_time)).setText(hhmm.substring(0, 2) + ":" + hhmm.substring(2));
        editor.findViewById(R.id.bt_ok).performClick();
        idle();

        // A valid save closes the dialog, lists the message in the first row, stores the time and
        // date in their compact forms and arms exactly one alarm.
        assertFalse(editor.isShowing());
        assertEquals("약 먹기", ((TextView) row(activity, 0).findViewById(R.id.tv_alarm_title)).getText().toString());
        AlarmSetting saved = dao.getAllReminders().get(0);
        assertEquals(hhmm, saved.getTime());
        assertEquals(CalendarUtils.toYmdString(ahead.getTime()), saved.getDate());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The editor only takes hours and minutes, so the expected trigger drops seconds and
        // milliseconds: 14:58:37.512 must become 14:58:00.000.
        ahead.set(Calendar.SECOND, 0);
        ahead.set(Calendar.MILLISECOND, 0);
        assertEquals(ahead.getTimeInMillis(), alarm.triggerAtTime);

        // Firing delivers the alarm at once. The notification is looked up by the reminder's
        // schedule id and must carry the message as its text.
        alarms.fireAlarm(alarm);
        idle();
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(saved.getScheduleId());
        assertEquals("약 먹기", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Leaving the screen after a reminder was added must report RESULT_OK to the caller.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyMessageIsRefused() {
        AlarmActivity activity = start();
        Dialog editor = openEditor(activity);
        // Pressing OK with an untouched message field must keep the dialog open, show the input
        // prompt as a toast and write nothing.
        editor.findViewById(R.id.bt_ok).performClick();
        idle();

        assertTrue(editor.isShowing());
        assertEquals(context.getString(R.string.msg_input_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getAllReminders().isEmpty());
    }

    @Test
    public void theCheckboxDisablesAndEnablesButRefusesAnExpiredOne() {
        // The first row is a one-time reminder dated in 2020 that is already disabled. The second
        // repeats with code "1" from the same date.
        AlarmSetting expired = stored("가버린 일", "20200101", "0");
        dao.setEnabled(expired.getScheduleId(), "N");
        AlarmSetting daily = stored("매일 할 일", "20200101", "1");
        AlarmActivity activity = start();

        ((CheckBox) row(activity, 0).findViewById(R.id.cb_enable)).performClick();
        // Clicking the first row's box must not re-enable it: the flag stays "N", and a freshly
        // built row still shows the box unchecked.
        assertEquals("N", dao.findReminder(expired.getScheduleId()).getEnableYn());
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.cb_enable)).isChecked());

        ((CheckBox) row(activity, 1).findViewById(R.id.cb_enable)).performClick();
        // The repeating reminder toggles both ways and the alarm shadow follows it: no alarm once
        // it is off, exactly one once it is back on.
        assertEquals("N", dao.findReminder(daily.getScheduleId()).getEnableYn());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        ((CheckBox) row(activity, 1).findViewById(R.id.cb_enable)).performClick();
        assertEquals("Y", dao.findReminder(daily.getScheduleId()).getEnableYn());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aLeftSwipeOffersDeleteWhichAsksFirst() {
        stored("지울 일", "20200101", "1");
        AlarmActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.sml_alarm);
        View row = list.getChildAt(0);
        // The vertical centre of the first row, so every event of the gesture lands on it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward drag from 80% to 20% of the list width, sent as three events 10 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, list.getWidth() * 0.5f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, list.getWidth() * 0.2f, y, 0));

        ArrayList<View> found = new ArrayList<>();
        // The swipe menu is found by its delete label text, and it must be visible after the
        // gesture.
        list.getChildAt(0).findViewsWithText(found, context.getString(R.string.label_delete), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        found.get(0).performClick();
        idle();
        // Tapping delete only asks for confirmation. The reminder stays stored until the dialog's
        // positive button is pressed, and after that both the table and the adapter are empty.
        assertEquals(1, dao.getAllReminders().size());

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dao.getAllReminders().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void editingAYearlyNthWeekdayReminderKeepsItsRuleAndTheListWordsIt() {
        // The nth-weekday fields are written with updateReminder afterwards, because stored only
        // sets the basic fields.
        AlarmSetting yearly = stored("어머니날", "20240512", "4");   // 2nd Sunday of May
        yearly.setRepMonthCd("2");
        yearly.setRepWeekNo("2");
        yearly.setRepWeekDay("1");
        dao.updateReminder(yearly);
        AlarmActivity activity = start();
        // The expected wording joins the every-year label with the nth-weekday phrase built from
        // month 5, week "2" and weekday 1, exactly as the row must show it.
        String words = context.getString(R.string.every_year) + " " + context.getString(R.string.yearly_repeate_by_nth_week_day,
                CalendarUtils.getMonthName(context, 5), "2", CalendarUtils.getWeekday(context, 1));
        assertEquals(words, ((TextView) row(activity, 0).findViewById(R.id.tv_repeat_info)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.sml_alarm);
        // Clicking the row opens the same editor fragment, already filled in. Only the message is
        // changed before OK.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Dialog editor = ((AlarmEditFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alarm")).getDialog();
        ((EditText) editor.findViewById(R.id.et_message)).setText("어버이날");
        editor.findViewById(R.id.bt_ok).performClick();
        idle();

        AlarmSetting saved = dao.findReminder(yearly.getScheduleId());
        // Editing the message must leave all four repeat fields exactly as they were stored.
        assertEquals("어버이날", saved.getMessage());
        assertEquals("4", saved.getRepCd());
        assertEquals("2", saved.getRepMonthCd());
        assertEquals("2", saved.getRepWeekNo());
        assertEquals("1", saved.getRepWeekDay());
    }
}
