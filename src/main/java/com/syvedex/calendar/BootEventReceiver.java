/*
 * Whenever this receiver fires, it loads the reminders stored for today's date string and hands
 * each one that ReminderScheduler reports as due today to ReminderScheduler for scheduling.
 */
package com.syvedex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.common.CalendarUtils;

import java.util.List;

public class BootEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		ReminderDao rdao = CalendarDatabase.getInstance(
				paramContext).getDao(ReminderDao.class);
		// 부팅시 오늘 날짜에 해당하는 알람을 스케쥴링한다.
		String yyyymmdd = CalendarUtils.getTodayString();
		List<AlarmSetting> list = rdao.getRemindersForDay(yyyymmdd);
		// A null list from the DAO means nothing is scheduled.
		if (list != null) {
			String dateStr = CalendarUtils.getTodayString();
			for (AlarmSetting ar : list) {
				// The query is already keyed by day, yet each entry is still filtered by isDueOn
				// against the same date string before it is scheduled.
				if (ReminderScheduler.isDueOn(ar, dateStr)) {						
					ReminderScheduler.scheduleReminder(paramContext, ar, dateStr);
				}
			}
		}
	}
}
