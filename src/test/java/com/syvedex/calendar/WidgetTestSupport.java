/*
 * Static helpers shared by the widget tests. place binds an id and triggers an update, then
 * returns the rendered view. view reads the view the shadow manager holds for an id. runServices
 * is the step every driver calls, so that broadcasts and service work are finished before views
 * are read. find, texts and text walk a view tree by id.
 */
package com.syvedex.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A home screen for the widget tests: binds a widget id to a provider, sends the update broadcast a
 * host sends, and runs the update services the providers start (Robolectric only records them).
 */
public final class WidgetTestSupport {
    /**
     * Only static helpers; no instances.
     */
    private WidgetTestSupport() {
    }

    public static View place(Class<?> provider, int widgetId) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Registers the id as bound to this provider, so AppWidgetManager treats it as a placed
        // widget.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(widgetId, info);
        // setComponent delivers the update to this provider only, with a single-id array.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        runServices();
        return view(widgetId);
    }

    public static View view(int widgetId) {
        // Returns the view the shadow manager holds for the id, built from the RemoteViews sent to
        // it.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
    }

    /** Delivers pending broadcasts, then runs every service they started, as IntentService would. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first delivers the queued broadcasts, so the providers have started their
        // services before the loop drains them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Services started while an earlier one is handled are queued too and get picked up by
        // later turns.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Any service that is not CalendarUpdateService is run as TodayUpdateService.
            Class<? extends IntentService> cls = intent.getComponent().getClassName().equals(CalendarUpdateService.class.getName())
                    ? CalendarUpdateService.class : TodayUpdateService.class;
            // create() runs onCreate, then onHandleIntent is called directly on the test thread
            // instead of on IntentService's worker thread.
            IntentService service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof CalendarUpdateService) {
                ((CalendarUpdateService) service).onHandleIntent(intent);
            } else {
                ((TodayUpdateService) service).onHandleIntent(intent);
            }
        }
    }

    /** Clicks a view of a widget and runs what the click started. */
    public static void click(View view) {
        view.performClick();
        runServices();
    }

    public static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        // The root itself can match. Children are visited in order, so the list follows layout
        // order depth-first, which cell() relies on.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : find(root, id)) {
            // Each match is cast to TextView, so an id on any other view type throws.
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    public static String text(View root, int id) {
        // findViewById returns the first match in the tree; a missing id makes the cast result
        // null and getText throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
