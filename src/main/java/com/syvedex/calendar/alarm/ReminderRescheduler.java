package com.syvedex.calendar.alarm;

import android.content.Context;

import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;

import java.util.List;

/**
 * 데이터베이스에 등록된 모든 Reminder를 재스케줄링하는 클래스.
 */
public class ReminderRescheduler {
    /**
     * 데이터베이스에 등록된 모든 알림을 재설정한다.
     * 기존 알람은 모두 취소된 후 오늘 실행되어야 할 항목을 다시 등록한다.
     *
     * @param context Android Context
     */
    public static void rescheduleAll(Context context) {
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        List<AlarmSetting> reminders = dao.getAllReminders();
        if (reminders!=null) {
            for(AlarmSetting info : reminders) {
                // Every stored reminder's alarm is cancelled, including disabled ones. After that,
                // scheduleToday registers again only those reminders that are due today.
                ReminderScheduler.cancelReminder(context, info);
            }
            ReminderScheduler.scheduleToday(context);
        }
    }
}
