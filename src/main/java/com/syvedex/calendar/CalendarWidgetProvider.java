package com.syvedex.calendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.syvedex.calendar.widget.CalendarWidgetBuilder;

import java.util.Calendar;

/**
 *  달력 위젯의 기본형 AppWidgetProvider
 */
public abstract class CalendarWidgetProvider extends AppWidgetProvider {
	/**
	 * Extra key carrying the concrete widget class name to CalendarUpdateService.
	 */
	public static String widgetClassExtra = "EGC_Widget";

	public static String widgetActionName = "EGC_Widget_Action";

	/**
	 * 최신 달력으로 새로고침
	 */
	private void refreshCurrentMonth(Context ctx) {
		// 현재 년, 월을 구한다.
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added: January is sent as 1.
		requestMonthUpdate(ctx, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
	}
	
	/**
	 * 특정 월 달력 요청
	 */
	private void requestMonthUpdate(final Context ctx, int year, int month) {
		// 달력 위젯 서비스를 시작하도록 한다.
		Intent serviceIntent = new Intent(ctx, CalendarUpdateService.class);
		// 서비스쪽에 전달할 데이터를 넣는다.
		serviceIntent.putExtra(widgetClassExtra, getWidgetClassName());
		serviceIntent.putExtra("year", year);
		serviceIntent.putExtra("month", month);
		ctx.startService(serviceIntent);
	}

	protected abstract String getWidgetClassName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.appwidget.AppWidgetProvider#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		// A NullPointerException anywhere in the handling falls back to redrawing all instances of
		// this widget at the current month.
		try
		{
			String action = paramIntent.getAction();

			// 다음 달 또는 전 달로 넘어갈 때
			if ("com.syvedex.calendar.widget.action.NEXT_MONTH".equals(action)
					|| "com.syvedex.calendar.widget.action.PREV_MONTH".equals(action)) {
				// Intent 내에 담긴 이벤트 정보를 복원한다.
				Bundle extras = paramIntent.getExtras();
				if (extras != null) {
					// 위젯 배치하는 과정에서 임시로 보관된 ID 값을 구한다.
					int appWidgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);

					// 현재 배치된 위젯의 년, 월 정보를 구한다.
					int year = extras.getInt("year", -1);
					int month = extras.getInt("month", -1);

					// -1 means the intent has no month to show, so the event is ignored.
					if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID 
							&& year != -1 && month != -1) {
						ComponentName currWidget = new ComponentName("com.syvedex.calendar",
								getWidgetClassName());
						AppWidgetManager manager = AppWidgetManager
								.getInstance(paramContext);

						// 현재 배치된 위젯 목록을 구한다. (각기 다른 3x3, 4x4 등 다른 크기 필터링)
						int widgetIds[] = manager.getAppWidgetIds(currWidget);

						boolean isFound = false;

						if (widgetIds != null) {
							for (int j = 0; j < widgetIds.length; j++) {
								int loopWidgetId = widgetIds[j];

								// 실행되고 있는 위젯의 ID값을 비교한다.
								if (loopWidgetId == appWidgetId) {
									isFound = true;
									break;
								}
							}
						}

						// An id that does not belong to this provider class, such as a different
						// size, is ignored.
						if (isFound) {
							// 현재 실행되고 있는 위젯의 정보를 구한다.
							AppWidgetProviderInfo appWidgetInfo = manager
									.getAppWidgetInfo(appWidgetId);

							RemoteViews remoteViews = CalendarWidgetBuilder.buildRemoteViews(paramContext, appWidgetId, appWidgetInfo, year, month);

							if (remoteViews != null) {
								manager.updateAppWidget(appWidgetId, remoteViews);
							}
						}
					}
				}
			} else if ("com.syvedex.calendar.widget.DATE_CHANGED"
					.equals(action)) {
				// 최신 달력으로 갱신한다.
				refreshCurrentMonth(paramContext);
			} else if ("com.syvedex.calendar.widget.DATA_CHANGED"
					.equals(action)) {
				// 최신 달력으로 갱신한다.
				refreshCurrentMonth(paramContext);
			} else if ("com.syvedex.calendar.widget.action.TODAY".equals(action)) {
				// Intent 내에 담긴 이벤트 정보를 복원한다.
				Bundle extras = paramIntent.getExtras();
				if (extras != null) {
					// 위젯 배치하는 과정에서 임시로 보관된 ID 값을 구한다.
					int appWidgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);

					if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						ComponentName currWidget = new ComponentName("com.syvedex.calendar",
								getWidgetClassName());
						AppWidgetManager manager = AppWidgetManager
								.getInstance(paramContext);

						// 현재 배치된 위젯 목록을 구한다. (각기 다른 3x3, 4x4 등 다른 크기 필터링)
						int widgetIds[] = manager.getAppWidgetIds(currWidget);

						boolean isFound = false;

						if (widgetIds != null) {
							for (int j = 0; j < widgetIds.length; j++) {
								if (widgetIds[j] == appWidgetId) {
									isFound = true;
									break;
								}
							}
						}

						if (isFound) {
							// 현재 실행되고 있는 위젯의 정보를 구한다.
							AppWidgetProviderInfo appWidgetInfo = manager
									.getAppWidgetInfo(appWidgetId);

							// 현재 년, 월을 구한다.
							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) + 1;

							RemoteViews remoteViews = CalendarWidgetBuilder.buildRemoteViews(paramContext, appWidgetId, appWidgetInfo, year, month);

							if (remoteViews != null) {
								manager.updateAppWidget(appWidgetId, remoteViews);
							}
						}
					}
				}
			}

			// The base class still dispatches standard widget actions such as onUpdate.
			super.onReceive(paramContext, paramIntent);

		}
		catch(NullPointerException npe)
		{
			refreshCurrentMonth(paramContext);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context,
	 * android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each update redraws every instance at the current month, discarding any month the user
		// was browsing.
		refreshCurrentMonth(context);
	}
}
