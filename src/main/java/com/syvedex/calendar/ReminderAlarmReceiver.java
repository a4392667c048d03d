/*
 * Handles an arriving reminder alarm. onReceive keeps the context, intent, extras and ReminderDao
 * in fields, then showReminder reads the reminder ID, message, sound, vibration and snooze flags
 * and date from the extras. It deletes the reminder if ReminderScheduler reports it expired,
 * otherwise marks it fired for that date. It then posts a notification whose OK and snooze actions
 * are the ones NotificationEventReceiver handles, requests a widget update and broadcasts
 * DATE_CHANGED.
 */
package com.syvedex.calendar;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.common.AppConstants;
import com.syvedex.common.AppInfo;
import com.syvedex.common.StringUtils;

/**
 * 알람을 수신받는 BroadcastReceiver
 * 
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

	private Context context;
	private Intent intent;
	private ReminderDao reminderDao;
	private Bundle extras;
	int alarmId;

	/**
	 * 알람 이벤트 처리
	 */
	private void showReminder() {

		// Becomes -1 when r_id is absent, and then nothing below runs.
		alarmId = extras.getInt("r_id", -1);
		String msg = extras.getString("msg");
		String soundYn = extras.getString("sound_yn");
		String vibYn = extras.getString("vib_yn");
		String snoozeYn = extras.getString("snooze_yn");
		String yyyymmdd = extras.getString("yyyymmdd");

		final Settings settings = Settings.getInstance(context);

		if (alarmId != -1) {
			// When no row matches, ar is null and the else branch still calls updateFireState with
			// this ID.
			AlarmSetting ar = reminderDao.findReminder((long) alarmId);

			// 한번 표시한 일회 알람으로 판단해야 하는 경우를 구분한다.
			if (ar != null && ReminderScheduler.isExpired(ar, true)) {
				// 한번 보여졌으므로 삭제한다.
				reminderDao.deleteReminder(alarmId);
			} else {
				// 사용 여부 초기화 , 보여진 여부를 표시한다.
				reminderDao.updateFireState(alarmId, yyyymmdd, AppConstants.YES);
			}

			// Any exception while building or posting is swallowed, so the widget update and the
			// DATE_CHANGED broadcast below still run.
			try {
				String title = context.getString(R.string.title_alarm);
				NotificationCompat.Builder b = new NotificationCompat.Builder(context);
				b.setContentTitle(title);
				b.setContentText(msg);
				// Tapping does not dismiss the notification; it is cleared by swiping, which sends
				// okpi, or by the OK or snooze action cancelling it.
				b.setAutoCancel(false);

				Intent ok = new Intent();
				ok.setAction("com.syvedex.calendar.NOTIFICATION_OK");
				ok.putExtra("r_id", alarmId);
				// The alarm ID is the request code, so each reminder gets its own PendingIntent,
				// and FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same ID.
				PendingIntent okpi = PendingIntent.getBroadcast(context,
						alarmId, ok, PendingIntent.FLAG_UPDATE_CURRENT);
				// Swiping the notification away sends the same OK broadcast as the OK button.
				b.setDeleteIntent(okpi);

				// 다시 알림 기능 설정 시 '다시 알림' 버튼을 생성한다.
				if (AppConstants.YES.equals(snoozeYn)) {

					int iconOK = R.drawable.ic_notification_ok;
					int iconSnooze = R.drawable.ic_notification_snooze;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iconOK = R.drawable.ic_lollipop_ok;
						iconSnooze = R.drawable.ic_alarm_lollipop_snooze;
					}

					b.addAction(
							iconOK,
							this.context.getString(android.R.string.ok),
							okpi);

					Intent snooze = new Intent();
					snooze.setAction("com.syvedex.calendar.NOTIFICATION_SNOOZE");
					snooze.putExtra("r_id", alarmId);
					snooze.putExtra("msg", msg);
					snooze.putExtra("sound_yn",
							StringUtils.defaultIfNull(soundYn, AppConstants.NO));
					snooze.putExtra("vib_yn",
							StringUtils.defaultIfNull(vibYn, AppConstants.NO));
					snooze.putExtra(
							"snooze_yn",
							StringUtils.defaultIfNull(snoozeYn,
									AppConstants.NO));
					snooze.putExtra(
							"yyyymmdd",
							StringUtils.defaultIfNull(yyyymmdd,
									AppConstants.NO));

					// Shares the request code with okpi but has a different action, so it is a
					// separate PendingIntent.
					PendingIntent snoozePi = PendingIntent.getBroadcast(
							context, alarmId, snooze,
							PendingIntent.FLAG_UPDATE_CURRENT);
					b.addAction(
							iconSnooze,
							this.context.getString(R.string.alarm_snooze),
							snoozePi);
				}

				// Lollipop and later draw the small icon as a plain silhouette, so a separate icon
				// and a theme accent colour are used there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					b.setSmallIcon(R.drawable.ic_calendar_notification); // 상태
					// 표시줄에
					// 나타나는
					// 아이콘
				} else {
					b.setSmallIcon(R.drawable.ic_calendar_notification_lollipop); // 상태
					// 표시줄에
					// 나타나는
					// 아이콘
					b.setColor(ThemeStyles.getQuinaryColor(settings.getThemeColor()));
				}

				b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_icon_alarm));

				if (AppConstants.YES.equals(soundYn)) {
					// 소리 설정
					if (CalendarConstants.defaultRingtoneMarker
							.equals(settings.getNotiSound())) {
						b.setSound(RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					} else {
						Uri uri = Uri.parse(settings.getNotiSound());
						Ringtone ringtone = RingtoneManager.getRingtone(context, uri);

						// 소리 파일을 재생할 수 없을 경우
						if (ringtone == null) {
							b.setSound(RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						} else {
							b.setSound(uri);
						}
					}
				}

				if (AppConstants.YES.equals(vibYn)) {
					// 진동 설정
					b.setVibrate(CalendarConstants.vibratePattern);
				}

				// Only lights take system defaults, so the explicit sound and vibration set above
				// are kept.
				b.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

				// The channel is created before posting. The notification ID equals the alarm ID,
				// which is the r_id NotificationEventReceiver later cancels.
				AppInfo.createChannel(context, title);
				AppInfo.postNotification(context, alarmId, b.build());
			} catch (Exception e) {
			}

			// DATE_CHANGED is the action CalendarWidgetProvider answers by redrawing the current
			// month.
			CalendarDataLoader.scheduleWidgetUpdate(this.context);

			// 지정된 알림이 수신되면 앱측에도 반영할 수 있도록 브로드캐스팅을 한다.
			context.sendBroadcast(new Intent("com.syvedex.calendar.widget.DATE_CHANGED"));
		}
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		this.context = paramContext;
		this.intent = paramIntent;
		this.extras = intent.getExtras();

		// The DAO must be set before showReminder runs, since showReminder reads it.
		reminderDao = CalendarDatabase.getInstance(paramContext)
				.getDao(ReminderDao.class);
		showReminder();
	}

}
