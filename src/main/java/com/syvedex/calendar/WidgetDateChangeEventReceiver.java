/*
 * Whenever it fires, it asks ReminderScheduler to schedule today's alarms, ignoring any failure,
 * and then requests a widget update.
 */
package com.syvedex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.ReminderScheduler;

/**
 * 달력 위젯의 날짜가 변경되었을 때 이벤트를 처리하는 BroadcastReceiver
 * 
 */
public class WidgetDateChangeEventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		// 관리형 알림 설정
		try {
			ReminderScheduler.scheduleToday(paramContext);
			
		} catch (Exception e) {
		}
		// Runs even when scheduling threw.
		CalendarDataLoader.scheduleWidgetUpdate(paramContext);
	}
}
