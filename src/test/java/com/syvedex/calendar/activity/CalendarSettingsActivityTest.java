/*
 * Drives the settings screen and checks that each choice is saved when the user leaves, and read
 * back by the parts of the app that use it. leave presses back and checks the result code, which
 * in these tests is RESULT_OK after a change and RESULT_CANCELED otherwise. It then rereads
 * Settings, so every assertion on stored values goes through that fresh read. The theme test
 * enters from the month screen's drawer and returns its result there, and the snooze test sends a
 * snooze broadcast straight to the receiver.
 */
package com.syvedex.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syvedex.calendar.NotificationEventReceiver;
import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    private CalendarSettingsActivity open() {
        // Runs the activity up to resumed without any intent extras.
        return Robolectric.buildActivity(CalendarSettingsActivity.class).setup().get();
    }

    /** back, then the settings as a new start of the app reads them from the database */
    private Settings leave(CalendarSettingsActivity activity, int expectedResult) {
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(expectedResult, shadowOf(activity).getResultCode());
        TestSupport.resetDatabase();
        return Settings.getInstance(context);
    }

    @Test
    public void switchesShowTheSettingsAndBackSavesAChange() {
        // Lunar is turned off in storage before the screen opens, so the unchecked box shows the
        // stored value. Holiday was not set and shows checked.
        Settings.getInstance(context).setLunar("N");
        ActivityController<CalendarSettingsActivity> controller =
                Robolectric.buildActivity(CalendarSettingsActivity.class).setup();
        CalendarSettingsActivity activity = controller.get();
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_lunar)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_holiday)).isChecked());
        // The sound row shows the default label while no sound has been picked.
        assertEquals("기본 알림음", ((TextView) activity.findViewById(R.id.tv_noti_sound)).getText().toString());

        activity.findViewById(R.id.cb_holiday).performClick();
        // a rotation keeps the change
        activity = controller.recreate().get();
        Settings stored = leave(activity, Activity.RESULT_OK);
        assertEquals("N", stored.getHoliday());
        assertEquals("N", stored.getLunar());
        // Iljin was never touched and keeps "Y".
        assertEquals("Y", stored.getIljin());

        // leaving untouched changes nothing
        assertEquals("N", leave(open(), Activity.RESULT_CANCELED).getHoliday());
    }

    @Test
    public void themeColourPickedFromTheMonthDrawerIsStoredAndRepaintsTheMonthScreen() {
        CalendarMonthActivity month = Robolectric.buildActivity(CalendarMonthActivity.class).setup().get();
        ((ViewGroup) month.findViewById(R.id.ll_drawer_menu)).getChildAt(3).performClick();
        ShadowActivity.IntentForResult started = shadowOf(month).getNextStartedActivityForResult();
        CalendarSettingsActivity activity = Robolectric.buildActivity(CalendarSettingsActivity.class, started.intent).setup().get();

        activity.findViewById(R.id.rl_theme_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_alarm");
        ListView list = (ListView) picker.getView().findViewById(R.id.lv_color);
        // The picker lists 19 colours, with index 8 checked before any choice.
        assertEquals(19, list.getCount());
        assertTrue(list.isItemChecked(8));
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing index 3 removes the picker, names the colour and repaints the title bar with
        // quinary colour 3 straight away.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_alarm"));
        assertEquals("진보라", ((TextView) activity.findViewById(R.id.tv_theme_color_name)).getText().toString());
        assertEquals(ThemeStyles.getQuinaryColor(3), backgroundOf(activity, R.id.rl_title_container));

        assertEquals(3, leave(activity, Activity.RESULT_OK).getThemeColor());
        // Once the month screen receives RESULT_OK, it must repaint its header in the same colour.
        shadowOf(month).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(ThemeStyles.getQuinaryColor(3), backgroundOf(month, R.id.ll_calendar_month_header));
    }

    private static int backgroundOf(Activity activity, int view) {
        // Only works where the background is a plain ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) activity.findViewById(view).getBackground()).getColor();
    }

    @Test
    public void pickedNotificationSoundIsStored() {
        CalendarSettingsActivity activity = open();
        activity.findViewById(R.id.rl_noti_sound).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The row opens the system ringtone picker, limited to notification sounds.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));

        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // The picked URI is stored in its string form.
        assertEquals(sound.toString(), leave(activity, Activity.RESULT_OK).getNotiSound());
    }

    @Test
    public void snoozeChoiceIsStoredAndUsedByTheSnoozeAction() {
        CalendarSettingsActivity activity = open();
        activity.findViewById(R.id.rl_snooze).performClick();
        // Item 5 of the list dialog is the 30-minute choice, shown on the row and stored as index
        // 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("30분", ((TextView) activity.findViewById(R.id.tv_snooze_min)).getText().toString());
        assertEquals(5, leave(activity, Activity.RESULT_OK).getSnoozeIndex());

        // The time is read before the broadcast, so the measured wait starts no later than the
        // receiver's own clock read.
        long now = System.currentTimeMillis();
        // The snooze action carries reminder id 7 in the "r_id" extra and must schedule one alarm.
        new NotificationEventReceiver().onReceive(context,
                new Intent("com.syvedex.calendar.NOTIFICATION_SNOOZE").putExtra("r_id", 7));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long wait = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - now;
        // 30 × 60000 = 1,800,000 ms is the lower bound. The 31-minute upper bound allows for time
        // spent in the test.
        assertTrue(wait >= 30 * 60000L && wait < 31 * 60000L);
    }
}
