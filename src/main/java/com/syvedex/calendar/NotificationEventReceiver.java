/*
 * Handles the OK and snooze actions posted on reminder notifications. onReceive stores the
 * context, intent and extras in fields, then handleNotificationAction reads the reminder ID from
 * r_id. For either action it cancels that notification; for snooze it re-arms the alarm through
 * ReminderScheduler.snoozeAlarm with the original message, flags and date, delayed by the minutes
 * chosen in settings.
 */
package com.syvedex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.common.AppInfo;

/**
 * 알림 이벤트를 처리하는 BroadcastReceiver
 * 
 */
public class NotificationEventReceiver extends BroadcastReceiver {

	private Context context;
	private Intent intent;
	private Bundle extras;

	int rId;

	/**
	 * Notification Action 처리
	 */
	private void handleNotificationAction() {
		rId = extras.getInt("r_id", -1);
		// A missing r_id yields -1, and then nothing is done.
		if (rId != -1) {
			// 확인 Action 처리
			if ("com.syvedex.calendar.NOTIFICATION_OK"
					.equals(intent.getAction())) {
				AppInfo.cancelNotification(context, rId);
			}
			// 다시 알림 Action 처리
			else if ("com.syvedex.calendar.NOTIFICATION_SNOOZE".equals(intent
					.getAction())) {
				AppInfo.cancelNotification(context, rId);

				String msg = extras.getString("msg");
				String soundYn = extras.getString("sound_yn");
				String vibYn = extras.getString("vib_yn");
				String snoozeYn = extras.getString("snooze_yn");
				String yyyymmdd = extras.getString("yyyymmdd");

				int snoozeIndex = Settings.getInstance(context)
						.getSnoozeIndex();

				// A stored index outside the table falls back to index 2, so snoozeTime becomes
				// 15; a stored index of 0 would give 5 minutes.
				if (snoozeIndex < 0
						|| snoozeIndex >= CalendarConstants.snoozeMinutes.length) {
					snoozeIndex = CalendarConstants.defaultSnoozeIndex;
				}

				int snoozeTime = CalendarConstants.snoozeMinutes[snoozeIndex];
				ReminderScheduler.snoozeAlarm(this.context, rId, msg, soundYn,
						vibYn, snoozeYn, snoozeTime, yyyymmdd);
			}
		}
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		this.context = paramContext;
		this.intent = paramIntent;
		this.extras = intent.getExtras();

		handleNotificationAction();
	}

}
