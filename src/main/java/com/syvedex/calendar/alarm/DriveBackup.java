package com.syvedex.calendar.alarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.syvedex.calendar.CalendarBackupAgent;
import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.CalendarSettingsActivity;
import com.syvedex.common.UiHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Query;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Completion callbacks run on the thread that created this Handler, so the class must first be
 * loaded on the main thread for the toasts posted through it to appear there.
 */
public class DriveBackup {
    private static Handler handler = new Handler();

    public static void importFromDrive(final Activity activity, final com.google.android.gms.common.api.GoogleApiClient client) {
        // The query matches on the backup file name; the loop below checks the name again and
        // keeps only entries for which both md.c() and md.d() are false.
        Query files = new Query.a_2()
                .a(com.google.android.gms.drive.query.a_2.a(
                        com.google.android.gms.drive.query.b_2.a, "koreacalendar.dat"))
                .a();

        com.google.android.gms.drive.a_2.h.b(client)
                .a(client, files)
                .a(new com.google.android.gms.common.api.h<com.google.android.gms.drive.b_2.b_3>() {
                    @Override
                    public void a(com.google.android.gms.drive.b_2.b_3 bmr) {
                        // If the query reports a failure status, nothing is shown to the user.
                        if ( !bmr.b().d() ) return;

                        com.google.android.gms.drive.i mds = bmr.c();
                        String fileId = null;
                        for ( int i = 0; i < mds.b(); i++ ) {
                            com.google.android.gms.drive.h md = mds.b(i);

                            // The first entry that passes all three tests is used; any other
                            // matches are ignored.
                            if ( "koreacalendar.dat".equals( md.b() ) && !md.c() && !md.d() ) {
                                fileId = md.a().a();
                                break;
                            }
                        }
                        // Called only after fileId has been copied out, so the buffer is no longer
                        // read past this point.
                        mds.a();

                        // An empty result or a list with no usable entry ends here with a "no
                        // data" toast, and no confirmation dialog is shown.
                        if ( fileId == null ) {
                            UiHelper.showToast( activity, activity.getString(R.string.msg_no_data) );
                            return;
                        }
                        // A final copy is needed because the anonymous listener below captures it.
                        final String fFileId = fileId;
                        UiHelper.showConfirmDialog(
                                activity
                                , activity.getString(R.string.title_confirm)
                                , activity.getString(R.string.msg_import_confirm)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final ProgressDialog progress = new ProgressDialog(activity);
                                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        progress.setMessage( activity.getString(R.string.label_import) );
                                        progress.setIndeterminate(true);
                                        // With this set, a touch outside the spinner does not
                                        // close it while the download is running.
                                        progress.setCanceledOnTouchOutside(false);
                                        progress.show(); // ProgressBar 보이기

                                        // Load Backup
                                        com.google.android.gms.drive.a_2.h.a(client, DriveId.a(fFileId))
                                                .a(client, 268435456, null)
                                                .a(new com.google.android.gms.common.api.h<com.google.android.gms.drive.b_2.a_2>() {
                                                    @Override
                                                    public void a(com.google.android.gms.drive.b_2.a_2 r) {

                                                        // On failure the spinner is closed and no toast is
                                                        // shown.
                                                        if ( !r.b().d() ) {
                                                            progress.dismiss();
                                                            return;
                                                        }

                                                        final com.google.android.gms.drive.c_2 contents = r.c();
                                                        // Reading the stream and restoring notes are moved
                                                        // off the callback thread so a large backup does not
                                                        // block it.
                                                        new Thread() {
                                                            public void run() {
                                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                                InputStream inputStream = contents.b();
                                                                boolean restored = false;

                                                                try {
                                                                    byte[] buffer = new byte[2048];
                                                                    int numRead;
                                                                    // The loop copies the whole stream into memory
                                                                    // before the restore, because restoreNotes receives
                                                                    // the complete byte array.
                                                                    do {
                                                                        numRead = inputStream.read(buffer);
                                                                        if (numRead >= 0) baos.write(buffer, 0, numRead);
                                                                    } while (numRead != -1);
                                                                    // The restore, markChanged and the widget update run
                                                                    // only if the whole read succeeded; an exception
                                                                    // skips all three.
                                                                    restored = CalendarBackupAgent.restoreNotes(activity, baos.toByteArray());
                                                                    ((CalendarSettingsActivity)activity).markChanged();
                                                                    CalendarDataLoader.scheduleWidgetUpdate(activity);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // Runs on both the success path and the exception
                                                                // path, so the contents are always released before
                                                                // the spinner closes.
                                                                contents.a(client);
                                                                progress.dismiss();
                                                                // "finished" only when the restore succeeded; a failed
                                                                // read or restore shows "no data", as ImportTask does.
                                                                final int message = restored ? R.string.msg_import_finished : R.string.msg_no_data;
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
     * This first searches Drive for an existing backup. If one is found, it is overwritten in
     * place; otherwise a new file is created. Each path has its own callback, declared below
     * before the query that starts the chain.
     */
    public static void exportToDrive(final Activity activity, final com.google.android.gms.common.api.GoogleApiClient client) {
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
                        final com.google.android.gms.common.api.h uploadCallback =
                                new com.google.android.gms.common.api.h<com.google.android.gms.drive.e.a_2>() {
                                    @Override
                                    public void a(final com.google.android.gms.drive.e.a_2 r) {
                                        progress.dismiss();
                                        if ( !r.b().d() ) return;
                                        UiHelper.showToast(activity, activity.getString(R.string.msg_export_finished));
                                    }
                                };


                        // This callback is used only when no existing backup was found, so it
                        // creates a new file.
                        final com.google.android.gms.common.api.h fileContentsCallback =
                                new com.google.android.gms.common.api.h<com.google.android.gms.drive.b_2.a_2>() {
                                    @Override
                                    public void a(com.google.android.gms.drive.b_2.a_2 r) {
                                        if ( !r.b().d() ) {
                                            progress.dismiss();
                                            return;
                                        }

                                        final com.google.android.gms.drive.c_2 contents = r.c();
                                        new Thread() {
                                            @Override public void run() {
                                                // The backup is built on the worker thread because
                                                // it reads app data.
                                                byte[] buffer = CalendarBackupAgent.buildNotesBackup(activity);
                                                OutputStream outputStream = contents.c();
                                                try {
                                                    outputStream.write(buffer);
                                                } catch (IOException e) {
                                                }

                                                // The file name must match the one used by the
                                                // search, or the next export will create a duplicate
                                                // instead of overwriting.
                                                final com.google.android.gms.drive.j changeSet = new com.google.android.gms.drive.j.a_2().b("koreacalendar.dat").a("application/octet-stream").a();
                                                // The upload is chained from the worker thread;
                                                // uploadCallback closes the spinner.
                                                com.google.android.gms.drive.a_2.h.b(client).a(client, changeSet, contents).a(uploadCallback);
                                            }
                                        }.start();
                                    }
                                };

                        // 기존 백업 파일 검색
                        final com.google.android.gms.common.api.h callback =
                                new com.google.android.gms.common.api.h<com.google.android.gms.drive.b_2.b_3>() {
                                    @Override
                                    public void a(com.google.android.gms.drive.b_2.b_3 bmr) {
                                        // A failed search closes the spinner and exports nothing.
                                        if ( !bmr.b().d() ) {
                                            progress.dismiss();
                                            return;
                                        }

                                        com.google.android.gms.drive.i mds = bmr.c();
                                        String fileId = null;
                                        for ( int i = 0; i < mds.b(); i++ ) {
                                            com.google.android.gms.drive.h md = mds.b(i);

                                            // This uses the same match rule as importFromDrive, so
                                            // export overwrites the same file that import reads.
                                            if ( "koreacalendar.dat".equals(md.b()) && !md.c() && !md.d() ) {
                                                fileId = md.a().a();
                                                break;
                                            }
                                        }
                                        mds.a();

                                        // When no usable match exists, a new file is written
                                        // through fileContentsCallback.
                                        if ( fileId == null ) {
                                            com.google.android.gms.drive.a_2.h.a(client).a(fileContentsCallback);
                                        } else {
                                            // The existing file is opened and its contents
                                            // replaced with a fresh backup, which keeps its
                                            // DriveId stable.
                                            com.google.android.gms.drive.a_2.h.a(client, DriveId.a(fileId))
                                                    .a(client, 536870912, null)
                                                    .a(new com.google.android.gms.common.api.h<com.google.android.gms.drive.b_2.a_2>() {
                                                        @Override
                                                        public void a(com.google.android.gms.drive.b_2.a_2 r) {
                                                            if ( r.b().d() ) {
                                                                final com.google.android.gms.drive.c_2 contents = r.c();
                                                                new Thread() {
                                                                    @Override public void run() {
                                                                        byte[] buffer = CalendarBackupAgent.buildNotesBackup(activity);
                                                                        OutputStream outputStream = contents.c();
                                                                        try {
                                                                            outputStream.write(buffer);
                                                                        } catch (IOException e) { }

                                                                        // The spinner is closed after this commit callback
                                                                        // fires, and the toast posted only if it succeeded.
                                                                        contents.a(client, null).a(new com.google.android.gms.common.api.h<Status>() {
                                                                            @Override public void a(Status status) {
                                                                                progress.dismiss();
                                                                                if ( !status.d() ) return;
                                                                                handler.post(new Runnable() {
                                                                                    @Override public void run() {
                                                                                        UiHelper.showToast(activity, activity.getString(R.string.msg_export_finished));
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                    }
                                                                }.start();
                                                                // This returns so the dismiss below runs only when
                                                                // opening the file fails.
                                                                return;
                                                            }
                                                            progress.dismiss();
                                                        }
                                                    });
                                        }
                                    }
                                };
                        // The query is built last and started here. Every branch above ends in one
                        // of the callbacks, each of which closes the spinner.
                        Query files = new Query.a_2()
                                .a(com.google.android.gms.drive.query.a_2.a(
                                        com.google.android.gms.drive.query.b_2.a, "koreacalendar.dat"))
                                .a();
                        com.google.android.gms.drive.a_2.h.b(client).a(client, files)
                                .a(callback);
                    }
                }
        );
    }
}
