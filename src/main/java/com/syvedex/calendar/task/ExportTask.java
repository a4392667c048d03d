/*
 * Uploads a notes backup to a fixed cloud path on a background thread. A spinner dialog is shown
 * in onPreExecute and dismissed in onPostExecute. doInBackground sets the success flag, and the UI
 * thread reads it to decide whether to show the finished toast.
 */
package com.syvedex.calendar.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dropbox.core.v2.files.WriteMode;
import com.syvedex.calendar.CalendarBackupAgent;
import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.DropboxClientHolder;
import com.syvedex.common.UiHelper;

import java.io.ByteArrayInputStream;

public class ExportTask extends AsyncTask<Void, Integer, Void> {

    private Activity activity;
    private ProgressDialog progressDialog;
    /** Set once the upload went through; only then is "export finished" shown. */
    boolean success = false;

    public ExportTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            byte[] backupData = CalendarBackupAgent.buildNotesBackup(activity);
            ByteArrayInputStream inStream = new ByteArrayInputStream(backupData);
            // OVERWRITE replaces any file already at the path, so each export leaves only the
            // latest backup there. Any exception from building or uploading ends in the catch
            // below, with success still false.
            DropboxClientHolder.getClient().files().uploadBuilder("/koreacalendar.dat").withMode(WriteMode.OVERWRITE).uploadAndFinish(inStream);
            success = true;
        } catch (Exception e) {
            // A failure is logged and no "export finished" toast follows.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // progressDialog is created in onPreExecute, which AsyncTask runs before doInBackground,
        // so it is not null here.
        progressDialog.dismiss();
        if (success) {
            UiHelper.showToast(activity, activity.getString(R.string.msg_export_finished));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.label_export));
        progressDialog.setProgress(0);
        progressDialog.show();
    }
}
