/*
 * Builds the 1x1 "today" widget view for the current date. buildWidget gathers today's memo, lunar
 * date, day events, reminders and anniversaries, colors the day and weekday text by holiday,
 * Sunday or Saturday, and fills in the day, lunar title, month and weekday. It then toggles the
 * memo and alarm icons and shows one event line, preferring the first anniversary over the first
 * named day event. setClickIntent makes a tap on the day number open CalendarDailyActivity for
 * today's date.
 */
package com.syvedex.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.CalendarDailyActivity;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.YearEvent;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TodayWidget {
    public static RemoteViews buildWidget(Context context, int widgetId,
                                             AppWidgetProviderInfo appWidgetInfo) {
        MemoDao memoDao = CalendarDatabase.getInstance(context).getDao(MemoDao.class);

        Resources res = context.getResources();
        // 공휴일 또는 일요일이면 공휴일 색으로 표현
        int w_holiday_color = res.getColor(R.color.calendar_date_holiday);
        int w_saturday_color = res.getColor(R.color.calendar_date_saturday);
        int w_current_color = res.getColor(R.color.calendar_date_current_month);
        int w_holiday_color1 = res.getColor(R.color.calender_24);
        int w_nr_anniversary_color = res.getColor(R.color.calender_nr_anniversary);
        int w_anniversary_color = res.getColor(R.color.calender_anniversary);

        RemoteViews views = null;

        // A new RemoteViews is built on every call, so each view touched below is set explicitly
        // instead of relying on an earlier update.
        views = new RemoteViews(context.getPackageName(),
                    R.layout.calendar_widget_today_1x1);

        String todayString;
        CalendarDate today = CalendarDate.today();
        todayString = today.toYmdString();
        int year = today.getYear();
        int month = today.getMonth();
        int dayOfMonth = today.getDay();
        // Called for the current year before the memo, event, reminder and anniversary lookups
        // below.
        CalendarDataLoader.ensureYearLoaded(context, year);
        Memo memo = memoDao.getByDate(todayString);

        // for Title
        EventRecord lunar = LunarCalendar.getCalendarDay(context, today);
        List<YearEvent> holidays = CalendarDataLoader.loadDayEvents(context, today, year, month, dayOfMonth, lunar);
        List<AlarmSetting> alarms = ReminderScheduler.getRemindersForDate(context, todayString, true);
        HashMap<String, List<Anniversary>> mapAniv = EventCache.getYearMap(context, year);
        Calendar todayCal = Calendar.getInstance();
        // Calendar month is zero-based
        todayCal.set(year, month - 1, dayOfMonth, 0, 0, 0);
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); the same number picks the
        // color here and the short weekday label further down.
        int dayOfWeekNum = todayCal.get(Calendar.DAY_OF_WEEK);

        // A holiday event takes precedence over the weekday, so a holiday that falls on a Saturday
        // gets the holiday color, not the Saturday color.
        if (CalendarDataLoader.hasHolidayEvent(holidays) || dayOfWeekNum == Calendar.SUNDAY) {
            views.setInt(R.id.tv_today_widget_week, "setTextColor",
                    w_holiday_color);
            views.setInt(R.id.tv_today_widget_day, "setTextColor",
                    w_holiday_color);

        } else if (dayOfWeekNum == Calendar.SATURDAY) {
            views.setInt(R.id.tv_today_widget_week, "setTextColor",
                    w_saturday_color);
            views.setInt(R.id.tv_today_widget_day, "setTextColor",
                    w_saturday_color);

        } else {
            views.setInt(R.id.tv_today_widget_week, "setTextColor",
                    w_current_color);
            views.setInt(R.id.tv_today_widget_day, "setTextColor",
                    w_current_color);

        }
        views.setTextViewText(R.id.tv_today_widget_day, String.valueOf(dayOfMonth));
        // Without a lunar date the label is set to empty text rather than left as it is in the
        // layout.
        if (lunar != null) {
            views.setTextViewText(R.id.tv_today_widget_lunar, CalendarDataLoader.formatDateTitle(context, lunar));
        } else {
            views.setTextViewText(R.id.tv_today_widget_lunar, "");
        }
        views.setTextViewText(R.id.tv_today_widget_month, CalendarUtils.getShortMonth(context, month));
        views.setTextViewText(R.id.tv_today_widget_week, CalendarUtils.getShortWeekday(context, dayOfWeekNum));

        // 메모
        if(memo != null) {
            views.setViewVisibility(R.id.iv_memo, View.VISIBLE);
            views.setImageViewResource(R.id.iv_memo, R.drawable.memo_icon);
        } else {
            views.setViewVisibility(R.id.iv_memo, View.GONE);
        }

        // 알람
        if(alarms != null && alarms.size() > 0) {
            views.setViewVisibility(R.id.iv_alarm, View.VISIBLE);
            views.setImageViewResource(R.id.iv_alarm, R.drawable.ic_icon_alarm);
        } else {
            views.setViewVisibility(R.id.iv_alarm, View.GONE);
        }

        // Cleared first so the event line stays empty when neither an anniversary nor a named day
        // event is found below.
        views.setTextViewText(R.id.tv_today_widget_event, "");
        // Anniversaries for the year are looked up by today's date string, the same key used for
        // the memo and reminders.
        List<Anniversary> annivList = mapAniv != null ? mapAniv.get(todayString) : null;
        if (annivList != null && annivList.size() > 0) {
            // Only the first anniversary is shown, colored with getMyAniColor(0).
            Anniversary event = annivList.get(0);
            int eventColor = CalendarWidgetBuilder.getMyAniColor(0);
            views.setInt(R.id.tv_today_widget_event, "setTextColor", eventColor);
            views.setTextViewText(R.id.tv_today_widget_event, event.getName());
        } else {
            YearEvent showEvent = null;
            if (holidays != null) {
                Iterator<YearEvent> it = holidays.iterator();
                // Stops at the first event whose name is not blank; unnamed events are passed
                // over, so a list holding only unnamed events leaves the line empty.
                while (showEvent == null && it.hasNext()) {
                    YearEvent event = it.next();
                    if (StringUtils.isBlank(event.getName())) {
                        continue;
                    }
                    showEvent = event;
                }

                if (showEvent != null) {
                    views.setInt(R.id.tv_today_widget_event, "setTextColor"
                            , CalendarWidgetBuilder.getDayTextColor(context, showEvent, true));
                    views.setTextViewText(R.id.tv_today_widget_event, showEvent.getName());
                }
            }
        }
        try {
            // Passes 1 as the id, which gives a request code of 101 in setClickIntent.
            setClickIntent(context, views, R.id.tv_today_widget_day, today.toYmdString(), 1);

        } catch (Exception e) {
        }
        return views;
    }
    /**
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the same request code and replaces
     * its extras, so EXTRA_DATE carries the date from the latest call.
     */
    private static void setClickIntent(Context context, RemoteViews views,
                                           int viewId, String date, int appWidgetId) {

    	Intent intent = new Intent(context, CalendarDailyActivity.class);
        // NEW_TASK is needed because the activity is started from a widget, outside any existing
        // activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction("com.syvedex.calendar.activity.daily_action");
        intent.putExtra(CalendarDailyActivity.EXTRA_DATE, date);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, appWidgetId+100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
