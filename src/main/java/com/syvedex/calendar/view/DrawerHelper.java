/*
 * Builds the drawer's navigation entries from three parallel arrays, where entry i uses LABELS[i],
 * SCREENS[i] and REQUEST_CODES[i]. Call setup() before setListeners(): setup fills the items array
 * that setListeners reads. A click closes the drawer and then starts the matching screen for a
 * result, so the host activity receives that entry's request code when the screen returns.
 */
package com.syvedex.calendar.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.AlarmActivity;
import com.syvedex.calendar.activity.CalendarSettingsActivity;
import com.syvedex.calendar.activity.MemosActivity;
import com.syvedex.calendar.activity.MyAnniversaryActivity;

/**
 * The month screen's end drawer: one entry per screen, each started for a result with a request
 * code that CalendarMonthActivity.onActivityResult handles.
 */
public class DrawerHelper {
    /**
     * These three arrays must keep the same length and order; adding a screen means adding a
     * label, a class and a request code at the same position.
     */
    private static final int[] LABELS = {R.string.drawer_alarm, R.string.drawer_memos,
            R.string.drawer_anniversary, R.string.drawer_settings};
    private static final Class<?>[] SCREENS = {AlarmActivity.class, MemosActivity.class,
            MyAnniversaryActivity.class, CalendarSettingsActivity.class};
    // REQUEST_SUMMARY, REQUEST_SEARCHING, REQUEST_ANNIVERSARY, REQUEST_SETTINGS
    private static final int[] REQUEST_CODES = {2005, 2004, 1001, 2002};

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    /**
     * Sized from LABELS and null until setup() inflates each entry.
     */
    private final TextView[] items = new TextView[LABELS.length];

    public DrawerHelper(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    /** Adds the entries above the version line of the drawer. */
    public void setup() {
        LinearLayout menu = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawer_menu);
        LayoutInflater inflater = activity.getLayoutInflater();
        for (int i = 0; i < LABELS.length; i++) {
            // Inflated without attaching, so the menu's layout params apply while the view is
            // added at an explicit position.
            items[i] = (TextView) inflater.inflate(R.layout.drawer_menu_item, menu, false);
            items[i].setText(LABELS[i]);
            // Inserting at positions 0, 1, 2, … keeps the entries in array order, ahead of
            // whatever children the menu layout already holds.
            menu.addView(items[i], i);
        }
    }

    public void setListeners() {
        for (int i = 0; i < items.length; i++) {
            // A final copy of the loop index, so each anonymous listener captures its own entry.
            final int index = i;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(Gravity.END);
                    // The request code comes from the same index as the screen, e.g. entry 2
                    // starts MyAnniversaryActivity with 1001.
                    activity.startActivityForResult(new Intent(activity, SCREENS[index]), REQUEST_CODES[index]);
                }
            });
        }
    }
}
