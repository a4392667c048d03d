/*
 * Tests the reminder path. ReminderScheduler arms an AlarmManager alarm; firing it posts a
 * notification and updates or deletes the stored reminder. The notification's two actions dismiss
 * it or snooze it, and a boot broadcast re-arms the reminders that are due. Robolectric shadows
 * record alarms and notifications. Alarms are fired by hand, and the main looper is idled so the
 * receivers run before the assertions.
 */
package com.syvedex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.common.CalendarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {
    private Context context;
    private ReminderDao dao;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The reset comes before getInstance, so the DAO works on this test's own calendar.db.
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        // The shadows record scheduled alarms and posted notifications, so tests can inspect and
        // fire them.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void idle() {
        // Runs the work queued on the main looper, including broadcasts and the alarm's pending
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a reminder for today through the scheduler, then fires its alarm. */
    private AlarmSetting saveAndFire(String repCd, String time) {
        AlarmSetting a = new AlarmSetting();
        a.setMessage("회의");
        // The time is an HHmm string, such as "2359".
        a.setDate(CalendarUtils.getTodayString());
        a.setTime(time);
        a.setRepCd(repCd);
        a.setSnoozeYn(true);
        a.setVibYn(true);
        // Saves and arms the reminder. Later steps read a.getScheduleId(), so the id is expected
        // to be filled in by this call. The size check guards the get(0) below.
        ReminderScheduler.refreshReminder(context, a);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // fireAlarm sends the alarm's pending intent; idle lets the receiver handle it.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        return a;
    }

    @Test
    public void firingPostsTheNotificationWithOkAndSnoozeAndMarksTheDay() {
        // repCd "1" at 23:59 is a repeating reminder that stays stored. The one-off "0" at 0000 in
        // the next test has already passed for almost the whole day.
        AlarmSetting a = saveAndFire("1", "2359");

        Notification n = notifications.getNotification(a.getScheduleId());
        assertEquals(context.getString(R.string.title_alarm), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("회의", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two actions: OK at index 0 and snooze at index 1.
        assertEquals(2, n.actions.length);
        assertEquals(context.getString(R.string.alarm_snooze), n.actions[1].title.toString());
        AlarmSetting row = dao.findReminder(a.getScheduleId());
        // The label "Y" and a last date of today mark the reminder as fired today.
        assertEquals("Y", row.getLabel());
        assertEquals(CalendarUtils.getTodayString(), row.getLastYyyymmdd());
    }

    @Test
    public void anExpiredOneOffIsDeletedWhenItFires() {
        AlarmSetting a = saveAndFire("0", "0000");

        assertNull(dao.findReminder(a.getScheduleId()));
        // The row is gone, but the notification it posted stays.
        assertNotNull(notifications.getNotification(a.getScheduleId()));
    }

    @Test
    public void okDismissesAndSnoozeReArmsAfterTheChosenMinutes() throws Exception {
        AlarmSetting a = saveAndFire("1", "2359");
        Notification n = notifications.getNotification(a.getScheduleId());

        // Sending the OK action's intent should cancel the notification.
        n.actions[0].actionIntent.send();
        idle();
        assertNull(notifications.getNotification(a.getScheduleId()));

        Settings.getInstance(context).setSnoozeIndex(4);   // 25 minutes
        // before is read ahead of the send, so the measured delay includes handling time. The
        // window below allows 1 s early and 5 s late.
        long before = System.currentTimeMillis();
        n.actions[1].actionIntent.send();
        idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // triggerAtTime is an absolute time in milliseconds, so subtracting gives the delay.
        long delay = alarms.getScheduledAlarms().get(0).triggerAtTime - before;
        // 25 * 60000 = 1,500,000 ms, so the accepted range is 1,499,000 to 1,505,000.
        assertTrue(delay >= 25 * 60000L - 1000 && delay <= 25 * 60000L + 5000);
    }

    @Test
    public void bootReArmsTodaysRemindersOnly() {
        AlarmSetting daily = new AlarmSetting();
        daily.setMessage("매일");
        // A daily reminder started in the past is due today; the one-off dated 2099 is not.
        daily.setDate("20200101");
        daily.setTime("2359");
        daily.setRepCd("1");
        // Inserted straight through the DAO, so no alarm is armed until the boot broadcast.
        dao.insertReminder(daily);
        AlarmSetting later = new AlarmSetting();
        later.setMessage("나중에");
        later.setDate("20991231");
        later.setTime("2359");
        later.setRepCd("0");
        dao.insertReminder(later);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The pending intent's saved intent carries the schedule id in "r_id"; -1 means the extra
        // is absent.
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(daily.getScheduleId(), fired.getIntExtra("r_id", -1));
    }
}
