package com.syvedex.calendar;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.syvedex.calendar.widget.TodayWidget;
import com.syvedex.common.StringUtils;

/**
 * 오늘을 위젯의 내용을 갱신하는 IntentService
 */
public class TodayUpdateService extends IntentService {

    /**
     * 생성자
     */
    public TodayUpdateService() {
        // Worker thread name used by IntentService.
        super(TodayUpdateService.class.getName());
    }

    /*
     * 위젯의 RemoteViews를 생성한다.
     */
    private RemoteViews buildRemoteViews(final Context ctx, String widgetName, int appWidgetId,
                                         AppWidgetProviderInfo appWidgetInfo) {
        RemoteViews remoteViews = null;

        // Only TodayWidgetProvider1 has a builder; any other name gives null, and that widget is
        // left unchanged.
        if (TodayWidgetProvider1.class.getName().equals(widgetName)) {
            remoteViews = TodayWidget.buildWidget(ctx, appWidgetId, appWidgetInfo);
        }
        return remoteViews;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // 전달받은 위젯 클래스 명으로, 위젯 구성에 필요한 ID 값을 구한다.
        String clsName = intent.getExtras().getString(
                CalendarWidgetProvider2.EXTRA_KEY);

        // A blank class name means no widget can be looked up, so nothing is updated.
        if (StringUtils.isNotBlank(clsName)) {
            // 현재 실행되고 있는 오늘 위젯의 ID 값을 구한다.
            // 오늘 위젯은 여러 개 표시될 수 있으므로 모두 검색한다.
            ComponentName componentName = new ComponentName(
                    "com.syvedex.calendar", clsName);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(this);

            // Every placed instance of the class is updated, because the widget can be placed more
            // than once.
            int ids[] = appWidgetManager.getAppWidgetIds(componentName);

            // 위젯의 갯수 만큼 반복 ( 한 번 이상 배치했을 때를 위해 )
            for (int i = 0; i < ids.length; i++) {
                int appWidgetId = ids[i];

                // 실행되고 있는 위젯의 정보를 구한다.
                AppWidgetProviderInfo appWidgetInfo = appWidgetManager
                        .getAppWidgetInfo(appWidgetId);

                if (appWidgetInfo != null) {
                    RemoteViews remoteViews = buildRemoteViews(this, clsName,
                            appWidgetId, appWidgetInfo);
                    if (remoteViews != null) {
                        appWidgetManager.updateAppWidget(appWidgetId,
                                remoteViews);
                    }
                }
            }

        }
    }
}
