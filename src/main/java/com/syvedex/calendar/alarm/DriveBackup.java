/*
 * Backs up and restores the calendar's notes as one file titled koreacalendar.dat in the Google
 * Drive root folder, through the asynchronous Drive API on the given GoogleApiClient. Both entry
 * points look that file up by title and then chain result callbacks. Import confirms, opens the
 * file read-only and hands its bytes to CalendarBackupAgent.restoreNotes on a worker thread.
 * Export confirms, then overwrites the found file or creates a new one from
 * CalendarBackupAgent.buildNotesBackup. A spinner covers each confirmed operation, and worker
 * threads post their toasts through a shared static Handler.
 */
package com.syvedex.calendar.alarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.syvedex.calendar.CalendarBackupAgent;
import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.CalendarSettingsActivity;
import com.syvedex.common.UiHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveBackup {
    /**
     * Handler() binds to the Looper of the thread that first loads this class, so that thread must
     * have one; the worker threads below post their toasts through it so the toasts run on that
     * thread.
     */
    private static Handler handler = new Handler();

    /**
     * Nothing is shown until the title lookup returns. A failed lookup ends silently, a lookup
     * with no usable match shows msg_no_data, and only a match leads to the confirm dialog and the
     * read. Import also casts the activity to CalendarSettingsActivity.
     */
    public static void importFromDrive(final Activity activity, final GoogleApiClient client) {
        // The query matches on the backup file name; the loop below checks the name again and
        // keeps only entries that are neither folders nor trashed.
        Query files = new Query.Builder()
                .addFilter(Filters.eq(
                        SearchableField.TITLE, "koreacalendar.dat"))
                .build();

        // Only direct children of the root folder are searched, so a file with the same title in a
        // subfolder is not found.
        Drive.DriveApi.getRootFolder(client)
                .queryChildren(client, files)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult bmr) {
                        // No spinner exists yet at this point, so a failed query needs no dismiss
                        // and shows no message.
                        if ( !bmr.getStatus().isSuccess() ) return;

                        MetadataBuffer mds = bmr.getMetadataBuffer();
                        String fileId = null;
                        // The first entry that passes all three checks wins; if several usable
                        // files share the title, the buffer's order decides which one is restored.
                        for ( int i = 0; i < mds.getCount(); i++ ) {
                            Metadata md = mds.get(i);

                            if ( "koreacalendar.dat".equals( md.getTitle() ) && !md.isFolder() && !md.isTrashed() ) {
                                // The id is kept as an encoded string so it outlives the buffer
                                // released below and can be decoded again when the file is opened
                                // after confirmation.
                                fileId = md.getDriveId().encodeToString();
                                break;
                            }
                        }
                        // The buffer is released right after the scan; only the copied id string
                        // is used later.
                        mds.release();

                        if ( fileId == null ) {
                            UiHelper.showToast( activity, activity.getString(R.string.msg_no_data) );
                            return;
                        }
                        // A final copy is needed so the anonymous listener can capture the id.
                        final String fFileId = fileId;
                        UiHelper.showConfirmDialog(
                                activity
                                , activity.getString(R.string.title_confirm)
                                , activity.getString(R.string.msg_import_confirm)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The spinner is created only after the user confirms; it
                                        // is dismissed when the open fails or when the worker
                                        // thread finishes.
                                        final ProgressDialog progress = new ProgressDialog(activity);
                                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        progress.setMessage( activity.getString(R.string.label_import) );
                                        progress.setIndeterminate(true);
                                        // Touches outside the dialog do not close it, so it stays
                                        // until the code dismisses it.
                                        progress.setCanceledOnTouchOutside(false);
                                        progress.show(); // ProgressBar 보이기

                                        // Load Backup
                                        Drive.DriveApi.getFile(client, DriveId.decodeFromString(fFileId))
                                                .open(client, DriveFile.MODE_READ_ONLY, null)
                                                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                                    @Override
                                                    public void onResult(DriveApi.DriveContentsResult r) {

                                                        // A failed open only closes the spinner; no toast is
                                                        // shown.
                                                        if ( !r.getStatus().isSuccess() ) {
                                                            progress.dismiss();
                                                            return;
                                                        }

                                                        final DriveContents contents = r.getDriveContents();
                                                        // Reading and restoring run on a new thread, off the
                                                        // thread that delivers the Drive result.
                                                        new Thread() {
                                                            public void run() {
                                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                                InputStream inputStream = contents.getInputStream();
                                                                boolean restored = false;

                                                                try {
                                                                    byte[] buffer = new byte[2048];
                                                                    int numRead;
                                                                    // read returns -1 at end of stream, so every
                                                                    // non-negative count is appended. For example, a
                                                                    // 5000-byte file could arrive as 2048, 2048 and 904
                                                                    // bytes before -1 ends the loop.
                                                                    do {
                                                                        numRead = inputStream.read(buffer);
                                                                        if (numRead >= 0) baos.write(buffer, 0, numRead);
                                                                    } while (numRead != -1);
                                                                    // The returned flag only picks the toast.
                                                                    // markChanged and the widget update still run when
                                                                    // it is false, but are skipped if anything before
                                                                    // them throws.
                                                                    restored = CalendarBackupAgent.restoreNotes(activity, baos.toByteArray());
                                                                    ((CalendarSettingsActivity)activity).markChanged();
                                                                    CalendarDataLoader.scheduleWidgetUpdate(activity);
                                                                } catch (Exception e) {
                                                                    // Any exception, including a failed cast of the
                                                                    // activity, leaves restored false, so the user sees
                                                                    // msg_no_data.
                                                                    e.printStackTrace();
                                                                }
                                                                // Runs on both the success and the exception path;
                                                                // the file was opened read-only, so there is nothing
                                                                // to commit.
                                                                contents.discard(client);
                                                                progress.dismiss();
                                                                // "finished" only when the restore succeeded; a failed
                                                                // read or restore shows "no data", as ImportTask does.
                                                                final int message = restored ? R.string.msg_import_finished : R.string.msg_no_data;
                                                                // The toast is posted to the handler's thread
                                                                // instead of being shown from this worker thread.
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        UiHelper.showToast(activity, activity.getString(message));
                                                                    }
                                                                });
                                                            }
                                                        }.start();
                                                    }
                                                });
                                    }
                                }
                        );
                    }
                });
    }

    /**
     * After confirmation, the three callbacks are built first and the title query is only started
     * at the end. The query's callback chooses between writing new contents, which then feed
     * uploadCallback, and opening the existing file for overwrite.
     */
    public static void exportToDrive(final Activity activity, final GoogleApiClient client) {
        UiHelper.showConfirmDialog(
                activity
                , activity.getString(R.string.title_confirm)
                , activity.getString(R.string.msg_export_confirm)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progress = new ProgressDialog(activity);
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setMessage( activity.getString(R.string.label_export) );
                        progress.setIndeterminate(true);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show(); // ProgressBar 보이기

                        // Write Backup
                        final ResultCallback uploadCallback =
                                new ResultCallback<DriveFolder.DriveFileResult>() {
                                    // Last step of the new-file path. It dismisses the spinner
                                    // whatever the status, shows the finished toast only on
                                    // success, and shows nothing on failure.
                                    @Override
                                    public void onResult(final DriveFolder.DriveFileResult r) {
                                        progress.dismiss();
                                        if ( !r.getStatus().isSuccess() ) return;
                                        UiHelper.showToast(activity, activity.getString(R.string.msg_export_finished));
                                    }
                                };


                        // Used only when no usable backup exists. It receives empty contents from
                        // newDriveContents and fills them on a worker thread.
                        final ResultCallback fileContentsCallback =
                                new ResultCallback<DriveApi.DriveContentsResult>() {
                                    @Override
                                    public void onResult(DriveApi.DriveContentsResult r) {
                                        if ( !r.getStatus().isSuccess() ) {
                                            progress.dismiss();
                                            return;
                                        }

                                        final DriveContents contents = r.getDriveContents();
                                        new Thread() {
                                            @Override public void run() {
                                                // The backup bytes are built on the worker thread.
                                                // An IOException from the write is swallowed, so
                                                // createFile still runs with whatever was written.
                                                byte[] buffer = CalendarBackupAgent.buildNotesBackup(activity);
                                                OutputStream outputStream = contents.getOutputStream();
                                                try {
                                                    outputStream.write(buffer);
                                                } catch (IOException e) {
                                                }

                                                // The title matches the one both lookups search for,
                                                // so a later export overwrites this file instead of
                                                // adding another, and import can find it.
                                                final MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("koreacalendar.dat").setMimeType("application/octet-stream").build();
                                                // The new file is placed in the root folder, the
                                                // same folder the queries search, and the result
                                                // goes to uploadCallback.
                                                Drive.DriveApi.getRootFolder(client).createFile(client, changeSet, contents).setResultCallback(uploadCallback);
                                            }
                                        }.start();
                                    }
                                };

                        // 기존 백업 파일 검색
                        final ResultCallback callback =
                                new ResultCallback<DriveApi.MetadataBufferResult>() {
                                    @Override
                                    public void onResult(DriveApi.MetadataBufferResult bmr) {
                                        // A failed lookup closes the spinner and ends the export
                                        // with no message.
                                        if ( !bmr.getStatus().isSuccess() ) {
                                            progress.dismiss();
                                            return;
                                        }

                                        // The same scan as in import: the first entry with the
                                        // backup title that is neither a folder nor trashed is
                                        // chosen.
                                        MetadataBuffer mds = bmr.getMetadataBuffer();
                                        String fileId = null;
                                        for ( int i = 0; i < mds.getCount(); i++ ) {
                                            Metadata md = mds.get(i);

                                            if ( "koreacalendar.dat".equals(md.getTitle()) && !md.isFolder() && !md.isTrashed() ) {
                                                fileId = md.getDriveId().encodeToString();
                                                break;
                                            }
                                        }
                                        mds.release();

                                        // Without a match a new file is created; with one, the
                                        // existing file is opened write-only so its contents are
                                        // replaced and its id stays the same.
                                        if ( fileId == null ) {
                                            Drive.DriveApi.newDriveContents(client).setResultCallback(fileContentsCallback);
                                        } else {
                                            Drive.DriveApi.getFile(client, DriveId.decodeFromString(fileId))
                                                    .open(client, DriveFile.MODE_WRITE_ONLY, null)
                                                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                                        @Override
                                                        public void onResult(DriveApi.DriveContentsResult r) {
                                                            // Only a successful open starts the writing thread;
                                                            // any other status falls through to the dismiss
                                                            // below.
                                                            if ( r.getStatus().isSuccess() ) {
                                                                final DriveContents contents = r.getDriveContents();
                                                                new Thread() {
                                                                    @Override public void run() {
                                                                        // The same payload as the new-file path, written
                                                                        // into the existing file's contents.
                                                                        byte[] buffer = CalendarBackupAgent.buildNotesBackup(activity);
                                                                        OutputStream outputStream = contents.getOutputStream();
                                                                        try {
                                                                            outputStream.write(buffer);
                                                                        } catch (IOException e) { }

                                                                        // The spinner is closed after this commit callback
                                                                        // fires, and the toast posted only if it succeeded.
                                                                        contents.commit(client, null).setResultCallback(new ResultCallback<Status>() {
                                                                            // The commit result decides the outcome. The spinner
                                                                            // closes either way, and the finished toast is
                                                                            // posted only when the commit succeeded.
                                                                            @Override public void onResult(Status status) {
                                                                                progress.dismiss();
                                                                                if ( !status.isSuccess() ) return;
                                                                                handler.post(new Runnable() {
                                                                                    @Override public void run() {
                                                                                        UiHelper.showToast(activity, activity.getString(R.string.msg_export_finished));
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                    }
                                                                }.start();
                                                                // Returning here skips the dismiss below, because
                                                                // the commit callback closes the spinner once the
                                                                // write is done.
                                                                return;
                                                            }
                                                            // Reached only when opening the existing file
                                                            // failed; the spinner closes and no toast is shown.
                                                            progress.dismiss();
                                                        }
                                                    });
                                        }
                                    }
                                };
                        // The same title filter as in import, so both operations pick from the
                        // same set of files.
                        Query files = new Query.Builder()
                                .addFilter(Filters.eq(
                                        SearchableField.TITLE, "koreacalendar.dat"))
                                .build();
                        // Starting the query begins the chain; its result goes to callback, which
                        // in turn uses fileContentsCallback or the open-for-write path.
                        Drive.DriveApi.getRootFolder(client).queryChildren(client, files)
                                .setResultCallback(callback);
                    }
                }
        );
    }
}
