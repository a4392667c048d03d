/*
 * Shows a horizontal strip of months, one item per entry of DateTables.monthEndDates, with even
 * spacing around each item. MonthAdapter turns an entry into a key string and binds its year
 * label, month number and current-month marker into a MonthViewHolder. The holder sends taps back
 * to the adapter, which passes the key and position to the listener set through
 * setCalendarMonthItemListener. Pixel scrolling via scrollTo(x, y) is ignored; jumps go by
 * position.
 */
package com.syvedex.calendar.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.common.DateTables;
import com.syvedex.common.ui.AutofitTextView;

import java.util.Calendar;

public class CalendarMonthRecyclerView extends RecyclerView {
    private MonthAdapter adapter;

    public CalendarMonthRecyclerView(Context context) {
        this(context, null);
    }

    public CalendarMonthRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarMonthRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MonthAdapter(context);
        setAdapter(adapter);
        addItemDecoration(new MonthSpacingDecoration(context));
        setItemAnimator(new DefaultItemAnimator());
        // With no view cache, off-screen items go to the recycled pool and are bound again, so the
        // current-month marker is recomputed whenever an item reappears.
        setItemViewCacheSize(0);
    }

    /**
     * The adapter is built in init from every constructor, so it exists by the time this is
     * called; passing null stops callbacks.
     */
    public void setCalendarMonthItemListener(MonthAdapter.OnMonthSelectListener listener) {
        adapter.setOnMonthSelectListener(listener);
    }

    /**
     * Brings the month at this strip position (an index of DateTables.monthEndDates) into view.
     */
    public void scrollToMonth(int position) {
        scrollToPosition(position);
    }

    @Override
    public void scrollTo(int x, int y) {
        // disable
    }

    /**
     * Applies the same pixel inset, read once from calendar_month_insets_default, to all four
     * sides of every item, so neighbouring items end up two insets apart.
     */
    private class MonthSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public MonthSpacingDecoration(Context context) {
            spacing = context.getResources()
                    .getDimensionPixelSize(R.dimen.calendar_month_insets_default);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    public static final class MonthAdapter extends RecyclerView.Adapter {
        public interface OnMonthSelectListener {
            public void onMonthSelected(String month, int position);
        }

        Context context;

        private OnMonthSelectListener listener = null;

        MonthAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // The item count follows the table length directly, so position n always maps to
            // monthEndDates[n].
            return DateTables.monthEndDates.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMonthViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMonth((MonthViewHolder)holder, position);
        }

        public void setOnMonthSelectListener(OnMonthSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Reports the month key and the holder's adapter position as read at tap time, not at bind
         * time.
         */
        public void onItemClick(MonthViewHolder holder) {
            if(listener != null) {
                listener.onMonthSelected(getMonthKey(holder.getAdapterPosition()),
                        holder.getAdapterPosition());
            }
        }

        /**
         * Reads the year from the first four digits of the key and the month from the next two, so
         * a key such as 20240731 gives year "2024" and month 7.
         */
        public void bindMonth(MonthViewHolder viewHolder, int position) {
            String monthKey = getMonthKey(position);
            String year = monthKey.substring(0, 4);
            int monNum = Integer.valueOf(monthKey.substring(4, 6));
            String mon = String.valueOf(monNum);
            Calendar c = Calendar.getInstance();
            int thisYear = c.get(Calendar.YEAR);
            int thisMon = c.get(Calendar.MONTH) + 1;
            // The year label is set only on January and July items and cleared on all others,
            // since a recycled holder may still carry an earlier label.
            if(monNum == 1 || monNum ==7) {
                viewHolder.yearText.setText(year + context.getString(R.string.label_year));
            } else {
                viewHolder.yearText.setText("");
            }
            viewHolder.monthText.setText(String.valueOf(monNum));

            // Calendar.MONTH is zero-based, hence the + 1 above. The marker shows only when both
            // month and year match today, and is hidden otherwise so a recycled holder drops a
            // stale marker.
            if(thisMon == monNum && thisYear == Integer.valueOf(year)) {
                viewHolder.currentMarker.setVisibility(View.VISIBLE);
            }else {
                viewHolder.currentMarker.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
         */
        public MonthViewHolder createMonthViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View view = li.inflate(R.layout.calendar_month_item, parent, false);
            return new MonthViewHolder(view, this);
        }

        public String getMonthKey(int position) {
            return String.valueOf(DateTables.monthEndDates[position]);
        }
    }

    public final static class MonthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MonthAdapter adapter;
        TextView yearText;
        AutofitTextView monthText;

        ImageView currentMarker;

        public MonthViewHolder(View view, MonthAdapter adapter) {
            super(view);

            this.adapter = adapter;
            // The whole item view is the click target, and taps route back to the owning adapter.
            view.setOnClickListener(this);
            yearText = (TextView)view.findViewById(R.id.tv_cal_month_year);
            monthText = (AutofitTextView)view.findViewById(R.id.tv_cal_month);
            currentMarker = (ImageView)view.findViewById(R.id.iv_cur_month);
        }

        @Override
        public void onClick(View view) {
            adapter.onItemClick(this);
        }
    }
}
