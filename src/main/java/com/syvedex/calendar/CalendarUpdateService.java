package com.syvedex.calendar;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.syvedex.calendar.widget.CalendarWidgetBuilder;

/**
 * 휴일 달력 위젯의 내용을 갱신하는 intent service 
 *
 */
public class CalendarUpdateService extends IntentService {

	/**
	 * 생성자
	 */
	public CalendarUpdateService() {
		// Worker thread name used by IntentService.
		super("EGCALUpdateService");
	}

	/**
	 * Redraws every placed instance of the given widget class for the requested month (1 to 12).
	 * The year and month extras are required; a missing bundle throws.
	 */
	public void updateWidgets(Context context, Intent intent, String widgetClassName) {
		int year, month;

		Bundle bundle = intent.getExtras();
		year = bundle.getInt("year");
		month = bundle.getInt("month");

		// 현재 실행되고 있는 휴일 달력 위젯의 ID 값을 구한다.
		ComponentName currWidget = new ComponentName(context, widgetClassName);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int ids[] = appWidgetManager.getAppWidgetIds(currWidget);

		// 위젯의 갯수 만큼 반복 ( 한 번 이상 뜰때의 처리를 위해 )
		for (int i = 0; i < ids.length; i++) {
			int appWidgetId = ids[i];

			// 실행되고 있는 위젯의 정보를 구한다.
			AppWidgetProviderInfo appWidgetInfo = appWidgetManager
					.getAppWidgetInfo(appWidgetId);
			// A widget that has been removed can still return an id with no info, so it is
			// skipped.
			if ( appWidgetInfo != null) {
				RemoteViews remoteViews = CalendarWidgetBuilder.buildRemoteViews(context, appWidgetId, appWidgetInfo, year, month);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The class name extra selects which widget size gets redrawn.
		updateWidgets(this, intent, intent.getExtras().getString(CalendarWidgetProvider.widgetClassExtra));
	}
}
