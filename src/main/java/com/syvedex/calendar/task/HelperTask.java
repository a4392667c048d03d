/*
 * Runs ReminderScheduler.scheduleToday off the UI thread with the given context; the task shows
 * nothing and returns no result.
 */
package com.syvedex.calendar.task;

import android.content.Context;
import android.os.AsyncTask;

import com.syvedex.calendar.alarm.ReminderScheduler;

public class HelperTask extends AsyncTask<Void, Integer, Void> {

    private Context context;

    public HelperTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ReminderScheduler.scheduleToday(context);

        return null;
    }
}
