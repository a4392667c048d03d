/*
 * Shows a one-time guide for the daily view. Closing it with the button or the back key records it
 * as shown, so CalendarDailyActivity stops opening it, and then finishes.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.CalendarDataLoader;

public class CalendarDailyGuideActivity extends Activity {
    private Button closeButton;

    private void bindViews() {
        closeButton = (Button) findViewById(R.id.bt_close);
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeGuide();
            }
        });
    }

    /**
     * Both exit paths lead here, so the shown flag is stored before the activity finishes
     * whichever way the user leaves.
     */
    private void closeGuide() {
        CalendarDataLoader.setDetailGuideShown(this);

        finish();
    }

    @Override
    public void onBackPressed() {
        closeGuide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_guide);

        bindViews();
        setListeners();
    }
}
