/*
 * Robolectric tests for the widget settings screen when it is opened by a configure request for
 * widget 1. The first test changes three settings and presses OK. It then checks the result code,
 * the returned widget id, the stored config of widget 1 against widget 2, and the redrawn title
 * bar of widget 1. The second test changes a checkbox and backs out, then checks for a cancelled
 * result that still carries the id and finds nothing stored. setUp clears the database and places
 * widget 1 of CalendarWidgetProvider4 before each test, so open() always configures a widget that
 * exists.
 */
package com.syvedex.calendar.activity;

import static com.syvedex.calendar.WidgetTestSupport.place;
import static com.syvedex.calendar.WidgetTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syvedex.calendar.CalendarWidgetProvider4;
import com.syvedex.calendar.R;
import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.widget.WidgetConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetSettingsActivityTest {
    @Before
    public void setUp() {
        // Runs before each test, so neither test sees rows the other wrote.
        TestSupport.resetDatabase();
        // Widget id 1 has to exist because the OK test reads view(1) at the end to check that the
        // widget was redrawn.
        place(CalendarWidgetProvider4.class, 1);
    }

    /** Opened by the home screen to configure widget 1, for a result. */
    private CalendarWidgetSettingsActivity open() {
        // Builds the intent a home screen sends to configure a widget; id 1 matches the widget
        // placed in setUp.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        CalendarWidgetSettingsActivity activity =
                Robolectric.buildActivity(CalendarWidgetSettingsActivity.class, intent).setup().get();
        // Marks the activity as started for a result, as a home screen starts a configuration
        // screen.
        shadowOf(activity).setCallingActivity(new ComponentName("launcher", "Home"));
        return activity;
    }

    /**
     * Clicks a row by passing a view built fresh from the list's adapter rather than a child of
     * the list. The looper is then idled so any work the click posted runs before the caller
     * asserts.
     */
    private static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okSavesThisWidgetsSettingsReturnsItsIdAndRedrawsIt() {
        CalendarWidgetSettingsActivity activity = open();
        activity.findViewById(R.id.rl_theme_color).performClick();
        // Idling lets the colour picker's fragment transaction commit, so findFragmentByTag can
        // find it under "fragment_alarm".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alarm");
        pick((ListView) picker.getDialog().findViewById(R.id.lv_color), 0);
        activity.findViewById(R.id.rl_transparency).performClick();
        // The transparency row opens an appcompat AlertDialog list; position 5 is the entry that
        // the assertion below shows as "50 %".
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 5);
        ((CheckBox) activity.findViewById(R.id.cb_notes)).setChecked(false);
        assertEquals("50 %", ((TextView) activity.findViewById(R.id.tv_transparency)).getText().toString());

        activity.findViewById(R.id.btn_ok).performClick();

        // OK finishes with RESULT_OK and hands back widget id 1 in the result intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        WidgetConfig saved = WidgetConfig.load(RuntimeEnvironment.getApplication(), 1);
        assertEquals(0, saved.getThemeColor());
        assertEquals(50, saved.getTransparency());
        assertFalse(saved.isNotesOn());
        // Widget 2 was never configured and still loads transparency 100, so the save touched
        // widget 1 only.
        assertEquals(100, WidgetConfig.load(RuntimeEnvironment.getApplication(), 2).getTransparency());
        // red title bar (theme colour 0, darkest shade) at 50 % alpha
        assertEquals(0x7ff44336, ((ColorDrawable) view(1).findViewById(R.id.rl_title_container).getBackground()).getColor());
    }

    @Test
    public void backCancelsWithTheIdAndSavesNothing() {
        CalendarWidgetSettingsActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.cb_lunar)).setChecked(false);

        // Leaving by back must still finish with a result that carries the widget id, but with
        // RESULT_CANCELED.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The lunar checkbox was cleared before backing out, yet the stored config still reports
        // lunar on, so nothing was saved.
        assertTrue(WidgetConfig.load(RuntimeEnvironment.getApplication(), 1).isLunarOn());
    }
}
