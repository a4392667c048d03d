/*
 * Downloads the backup from a fixed cloud path into memory on a background thread and restores
 * notes from it. It then marks the settings screen as changed and schedules a widget update. A
 * spinner dialog is shown for the whole task, and onPostExecute picks the toast from the success
 * flag.
 */
package com.syvedex.calendar.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syvedex.calendar.CalendarBackupAgent;
import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.CalendarSettingsActivity;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.DropboxClientHolder;
import com.syvedex.common.UiHelper;

import java.io.ByteArrayOutputStream;

public class ImportTask extends AsyncTask<Void, Integer, Void> {

    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute; it stays false if an exception
     * is thrown before it is set or the backup cannot be restored.
     */
    boolean success = false;

    public ImportTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            CalendarBackupAgent.buildNotesBackup(activity);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                // The whole file is buffered in memory before anything is restored, so a failed
                // download leaves existing notes untouched.
                DropboxClientHolder.getClient().files().download("/koreacalendar.dat").download(outStream);

                // An empty download counts as no data and skips restoring, marking and widget
                // scheduling.
                if (outStream.size() > 0) {
                    success = CalendarBackupAgent.restoreNotes(activity, outStream.toByteArray());
                    ((CalendarSettingsActivity)activity).markChanged();
                    CalendarDataLoader.scheduleWidgetUpdate(activity);
                } else {
                    success = false;
                }
            } finally {
                // The finally block closes the buffer whether the download succeeded or threw.
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog from onPreExecute is dismissed before the toast so the message is not hidden
        // behind it.
        progressDialog.dismiss();
        // An empty file, a failed restore and an exception end here, with the same "no data"
        // message.
        if(success == false) {
            UiHelper.showToast(activity, activity.getString(R.string.msg_no_data));
        } else {
            UiHelper.showToast(activity, activity.getString(R.string.msg_import_finished));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.label_import));
        progressDialog.setProgress(0);
        progressDialog.show();
    }
}
