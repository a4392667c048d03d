/*
 * Robolectric tests of the notes backup along three paths: the raw payload (buildNotesBackup and
 * restoreNotes), the Android backup agent's onBackup and onRestore, and the settings screen's
 * Dropbox and Google Drive export and import buttons. Each round trip seeds one memo, anniversary
 * and reminder with a done-mark, wipes them, restores them and checks them with assertSeeded. The
 * seeded text holds quotes, newlines and Korean, so the round trip must keep them exactly. The
 * button paths pass through a confirm dialog and background work that ends in a toast, which
 * confirm() waits for.
 */
package com.syvedex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;

import com.syvedex.calendar.activity.CalendarSettingsActivity;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ExpReminder;
import com.syvedex.calendar.data.ExpReminderDao;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.ReminderDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Context context;

    @Before
    public void setUp() {
        // Called before every test, ahead of fetching the application context.
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    private <T> T dao(Class<T> type) {
        // Each DAO comes from the single CalendarDatabase instance, looked up by its class.
        return CalendarDatabase.getInstance(context).getDao(type);
    }

    private void addMemo(String date, String text) {
        Memo memo = new Memo();
        memo.setDate(date);
        memo.setText(text);
        dao(MemoDao.class).insert(memo);
    }

    /** a memo, an anniversary, a reminder and its done-mark */
    private void seed() {
        // Two memo lines in the app's stored memo text form, with a quoted word and a newline
        // inside the stored value.
        addMemo("20300115", "-16777216@@!!@@병원 예약\n-16777216@@!!@@\"오후\" 2시");
        Anniversary anniversary = new Anniversary();
        anniversary.setName("\"우리\" 결혼기념일");
        anniversary.setType("S");
        anniversary.setDate("20100501");
        anniversary.setSolarDate("20100501");
        anniversary.setLeapYn("N");
        anniversary.setLoopYn("Y");
        dao(AnniversaryDao.class).insert(anniversary);
        AlarmSetting reminder = new AlarmSetting();
        reminder.setDate("20300115");
        reminder.setTime("0900");
        reminder.setMessage("약 먹기\n\"식후\"");
        reminder.setRepCd("1");
        // The returned id fetches the stored reminder, whose uuid links the done-mark below to it.
        int id = dao(ReminderDao.class).insertReminder(reminder);
        // Done-mark for the day after the reminder's date; assertSeeded checks it still hides the
        // reminder on 20300116.
        dao(ExpReminderDao.class).insert(new ExpReminder(dao(ReminderDao.class).findReminder(id).getUuid(), "20300116"));
    }

    private void assertSeeded() {
        assertEquals("-16777216@@!!@@병원 예약\n-16777216@@!!@@\"오후\" 2시", dao(MemoDao.class).getByDate("20300115").getText());
        assertEquals("\"우리\" 결혼기념일", dao(AnniversaryDao.class).getAll().get(0).getName());
        List<AlarmSetting> reminders = dao(ReminderDao.class).getAllReminders();
        // Exactly one reminder, so a restore must replace the reminders, not add to them.
        assertEquals(1, reminders.size());
        assertEquals("약 먹기\n\"식후\"", reminders.get(0).getMessage());
        // the done-mark still hides the reminder on its day
        assertEquals(1, dao(ReminderDao.class).getRemindersForDay("20300115").size());
        assertTrue(dao(ReminderDao.class).getRemindersForDay("20300116").isEmpty());
    }

    private void wipe() {
        dao(MemoDao.class).deleteAll();
        dao(AnniversaryDao.class).deleteAll();
        for (AlarmSetting reminder : dao(ReminderDao.class).getAllReminders()) {
            // Reminders are removed one at a time through ReminderScheduler rather than by a bulk
            // DAO delete.
            ReminderScheduler.deleteReminder(context, reminder);
        }
        dao(ExpReminderDao.class).deleteAll();
        // Proves the wipe worked, so a later assertSeeded can only pass because of a restore.
        assertNull(dao(MemoDao.class).getByDate("20300115"));
    }

    @Test
    public void payloadRestoresInPlaceOfTheCurrentData() {
        seed();
        byte[] backup = CalendarBackupAgent.buildNotesBackup(context);
        wipe();
        // A memo that exists only after the backup; the restore must remove it.
        addMemo("20300120", "x");

        // a payload that cannot be read leaves the current data as it is
        assertFalse(CalendarBackupAgent.restoreNotes(context, "not a backup".getBytes()));
        assertNotNull(dao(MemoDao.class).getByDate("20300120"));

        assertTrue(CalendarBackupAgent.restoreNotes(context, backup));
        assertSeeded();
        // The restore replaces the data instead of merging with it, so the memo added after the
        // backup is gone.
        assertNull(dao(MemoDao.class).getByDate("20300120"));
    }

    private ParcelFileDescriptor state(String name) throws Exception {
        // Opens or creates a state file in the app's files directory; onBackup takes an old and a
        // new state descriptor, and onRestore takes a new one.
        return ParcelFileDescriptor.open(new File(context.getFilesDir(), name),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Test
    public void androidBackupAgentBacksUpAndRestores() throws Exception {
        seed();
        CalendarBackupAgent agent = Robolectric.buildBackupAgent(CalendarBackupAgent.class).create().get();
        BackupDataOutput output = org.robolectric.shadows.BackupDataOutputFactory.newInstance();
        agent.onBackup(state("old"), output, state("new"));
        // The first entity written must carry the "calendar_notes" key; the same entity object is
        // fed back into onRestore.
        BackupDataEntity entity = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities().get(0);
        assertEquals("calendar_notes", entity.key());
        wipe();

        // The entity goes back in through a restore input, with 1 passed as the app version code.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entity).build(), 1, state("restored"));
        assertSeeded();
    }

    private void idle() {
        // Runs the tasks queued on the main looper, so posted UI work such as dialogs and toasts
        // takes effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    /** OK on the confirm dialog, then wait for the background work to end with a toast */
    private void confirm(int finishedMessage) throws InterruptedException {
        // The toast count is taken before OK. The loop then idles up to 2000 times, about 5 ms
        // apart, until a new toast appears, because the work finishes off the main thread.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 2000 && ShadowToast.shownToastCount() == toasts; i++) {
            idle();
            Thread.sleep(5);
        }
        // The finishing toast must be the expected message, and the confirm dialog must have
        // closed.
        assertEquals(context.getString(finishedMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private File backupFile(String folder) {
        // These files act as the remote copies: corrupt() writes into them, and the later import
        // reports msg_no_data.
        return new File(new File(context.getFilesDir(), folder), "koreacalendar.dat");
    }

    /** a backup file that holds no readable backup */
    private void corrupt(String folder) throws Exception {
        File file = backupFile(folder);
        // The folder may not exist yet before the first export.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "not a backup".getBytes());
    }

    /** the settings screen, signed in to Dropbox by a first import that waits for its confirm */
    private CalendarSettingsActivity startDropboxImport() {
        ActivityController<CalendarSettingsActivity> controller =
                Robolectric.buildActivity(CalendarSettingsActivity.class).setup();
        click(controller.get(), R.id.bt_import_dropbox);
        // After the first import click, pausing and resuming the activity mimics returning from
        // another screen before the import goes on.
        controller.pause().resume();
        idle();
        return controller.get();
    }

    @Test
    public void dropboxExportThenImportRestores() throws Exception {
        CalendarSettingsActivity activity = startDropboxImport();
        // No backup exists yet, so the pending import ends with msg_no_data.
        confirm(R.string.msg_no_data);

        seed();
        click(activity, R.id.bt_export_dropbox);
        confirm(R.string.msg_export_finished);
        wipe();
        click(activity, R.id.bt_import_dropbox);
        confirm(R.string.msg_import_finished);
        assertSeeded();
        activity.onBackPressed();
        // After the imports, leaving the settings screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void dropboxFailuresAreNotReportedAsFinished() throws Exception {
        CalendarSettingsActivity activity = startDropboxImport();
        // The file is corrupted before seeding, so the import still waiting from
        // startDropboxImport reads an unreadable file while the seeded data is present.
        corrupt("dropbox");
        seed();
        confirm(R.string.msg_no_data);
        // An unreadable backup leaves the current data untouched.
        assertSeeded();

        // the upload fails where a folder stands in place of the file
        File target = backupFile("dropbox");
        target.delete();
        // A folder now stands at the backup file's path.
        target.mkdirs();
        int toasts = ShadowToast.shownToastCount();
        click(activity, R.id.bt_export_dropbox);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Here the wait ends on the dialog closing, not on a toast, since a failed upload must not
        // show one.
        for (int i = 0; i < 2000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No toast at all appeared, so the failure was not reported as a finished export.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void googleDriveExportThenImportRestores() throws Exception {
        CalendarSettingsActivity activity = Robolectric.buildActivity(CalendarSettingsActivity.class).setup().get();
        click(activity, R.id.bt_import_google_drive);
        // With no Drive backup, the import shows msg_no_data straight away, without a confirm
        // dialog.
        assertEquals(context.getString(R.string.msg_no_data), ShadowToast.getTextOfLatestToast());

        seed();
        click(activity, R.id.bt_export_google_drive);
        confirm(R.string.msg_export_finished);
        wipe();
        click(activity, R.id.bt_import_google_drive);
        confirm(R.string.msg_import_finished);
        assertSeeded();

        // a second export writes over the file the first one made
        addMemo("20300120", "x");
        click(activity, R.id.bt_export_google_drive);
        confirm(R.string.msg_export_finished);
        wipe();
        click(activity, R.id.bt_import_google_drive);
        confirm(R.string.msg_import_finished);
        // The second export's memo comes back, so the import read the newer file.
        assertNotNull(dao(MemoDao.class).getByDate("20300120"));

        corrupt("drive");
        click(activity, R.id.bt_import_google_drive);
        // An unreadable Drive file reports no data and keeps both the seeded data and the later
        // memo.
        confirm(R.string.msg_no_data);
        assertSeeded();
        assertNotNull(dao(MemoDao.class).getByDate("20300120"));
    }
}
