/*
 * Restarts TodayUpdateService whenever the widget host or the app signals a change. The custom
 * date-changed and data-changed broadcasts, every onUpdate pass, and a NullPointerException raised
 * while handling a broadcast all start it. Each start carries EXTRA_KEY set to the subclass's
 * getWidgetName, so one service can tell which widget to redraw.
 */
package com.syvedex.calendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public abstract class CalendarWidgetProvider2 extends AppWidgetProvider {
    public static String EXTRA_KEY = "EGC_Widget";
    public static String ACTION_KEY = "EGC_Widget_Action";

    protected abstract String getWidgetName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("com.syvedex.calendar.widget.DATE_CHANGED".equals(action)) {
                startWidgetService(context);
            } else if ("com.syvedex.calendar.widget.DATA_CHANGED".equals(action)) {
                startWidgetService(context);
            }

            // Runs after the custom checks so the standard widget actions still reach onUpdate and
            // the other AppWidgetProvider callbacks.
            super.onReceive(context, intent);
        } catch (NullPointerException e) {
            startWidgetService(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        startWidgetService(context);
    }

    private void startWidgetService(Context context) {
        Intent serviceIntent = new Intent(context, TodayUpdateService.class);
        serviceIntent.putExtra(EXTRA_KEY, getWidgetName());
        context.startService(serviceIntent);
    }
}
