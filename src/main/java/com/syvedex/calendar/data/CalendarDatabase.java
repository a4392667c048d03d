/*
 * Opens calendar.db at schema version 4 and registers six DAOs, each under its own class.
 * getInstance lazily creates one shared instance; if construction throws, the trace is printed and
 * null is returned, and the next call tries again.
 */
package com.syvedex.calendar.data;

import android.content.Context;

import com.syvedex.db.DatabaseHelper;

public class CalendarDatabase extends DatabaseHelper {
    private static CalendarDatabase instance = null;

    public static CalendarDatabase getInstance(Context context){
        if(instance == null ){
            try {
                instance  = new CalendarDatabase(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return instance;
    }

    public CalendarDatabase(Context context) {
        // Version 4 is the highest step handled by ExpReminderDao.upgradeSchema, which adds
        // EXP_REMINDER.
        super(context, "calendar.db", 4);
        registerDao(AnniversaryDao.class, new AnniversaryDao(this));
        registerDao(MemoDao.class, new MemoDao(this));
        registerDao(OptionDao.class, new OptionDao(this));
        registerDao(YearEventDao.class, new YearEventDao(this));
        registerDao(ReminderDao.class, new ReminderDao(this));
        registerDao(ExpReminderDao.class, new ExpReminderDao(this));
    }
}
