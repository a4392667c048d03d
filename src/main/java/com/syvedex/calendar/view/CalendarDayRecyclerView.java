/*
 * Shows a horizontal strip of days backed by a CalendarDayAdapter, wired up in init from every
 * constructor. Taps reach callers through the adapter's listener. Jumps go by position through the
 * layout manager, while pixel scrolling via scrollTo(x, y) is ignored.
 */
package com.syvedex.calendar.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.AttributeSet;

import com.syvedex.calendar.adapter.CalendarDayAdapter;

public class CalendarDayRecyclerView extends RecyclerView {
    private CalendarDayAdapter adapter;

    public CalendarDayRecyclerView(Context context) {
        this(context, null);
    }

    public CalendarDayRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarDayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CalendarDayAdapter(context);
        setAdapter(adapter);
        addItemDecoration(new CalendarInsetDecoration(context));
        setItemAnimator(new DefaultItemAnimator());
        // A cache size of zero sends views that leave the screen straight to the recycled pool, so
        // each one is bound again when it comes back.
        setItemViewCacheSize(0);
    }

    public void setCalendarDayItemListener(CalendarDayAdapter.OnDayClickListener listener) {
        adapter.setOnDayClickListener(listener);
    }

    /**
     * Brings the day at a strip position (days from 1900-01-01) to the start of the strip.
     */
    public void scrollToDay(int position) {
        getLayoutManager().scrollToPosition(position);
    }

    /**
     * Left empty so scrollTo(x, y) has no effect; move the strip with scrollToDay instead.
     */
    @Override
    public void scrollTo(int x, int y) {
        // disable
    }
}
