/*
 * Feeds a RecyclerView with one cell per day over a fixed range of positions, converting each
 * position to a yyyyMMdd key through LunarCalendar.dateStringFromIndex. Binding a cell fills its
 * date labels and colours the day number by holiday or weekday. It also shows an event dot when
 * that date has a memo, a reminder count above zero or an anniversary entry, and marks today. Taps
 * come back through notifyDayClick, which turns the holder's position into the same date key for
 * the OnDayClickListener.
 */
package com.syvedex.calendar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.view.CalendarDayViewHolder;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.LunarCalendar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarDayAdapter extends RecyclerView.Adapter {
    private Context context;
    private MemoDao memoDao;
    private ReminderDao reminderDao;

    private OnDayClickListener listener = null;

    public CalendarDayAdapter(Context context) {
        this.context = context;
        this.memoDao = CalendarDatabase.getInstance(context).getDao(MemoDao.class);
        this.reminderDao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
    }

    @Override
    public int getItemCount() {
        // A fixed count of 65536 positions; every one must map to a valid date key, since
        // bindDayHolder parses it without checks.
        return 65536;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createDayHolder, so the cast holds.
        bindDayHolder((CalendarDayViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayHolder(parent, viewType);
    }

    public interface OnDayClickListener {
        void onDayClick(String dateStr, int position);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public void notifyDayClick(CalendarDayViewHolder view) {
        if (this.listener != null) {
            this.listener.onDayClick(getDateKey(view.getPosition()), view.getPosition());
        }
    }

    public CalendarDayViewHolder createDayHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_item, parent, false);
        return new CalendarDayViewHolder(view, this);
    }

    public String getDateKey(int position) {
        return LunarCalendar.dateStringFromIndex(position);
    }

    public void bindDayHolder(CalendarDayViewHolder holder, int position) {
        String keyStr = getDateKey(position);
        String yearStr = keyStr.substring(0, 4);
        int year = Integer.valueOf(yearStr);
        int month = Integer.valueOf(keyStr.substring(4, 6));
        String monthStr = String.valueOf(month);
        int day = Integer.valueOf(keyStr.substring(6, 8));
        String dayStr = String.valueOf(day);

        Calendar todayCal = Calendar.getInstance();
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH) + 1;
        int todayDay = todayCal.get(Calendar.DATE);

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month-1; the date is set only to read its weekday.
        cal.set(year, month-1, day);

        // Date
        if (day % 10 == 1) {
            // Year and month labels appear only on days 1, 11, 21 and 31, as day % 10 == 1 picks.
            // Other days hide them with INVISIBLE, so every cell keeps the same layout.
            holder.yearText.setText(yearStr + context.getString(R.string.label_year));
            holder.monthText.setText(CalendarUtils.getShortMonth(context, month));
            holder.yearText.setVisibility(View.VISIBLE);
            holder.monthText.setVisibility(View.VISIBLE);
        } else {
            holder.yearText.setVisibility(View.INVISIBLE);
            holder.monthText.setVisibility(View.INVISIBLE);
        }
        holder.dayText.setText(dayStr);

        // Color by day
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        // A holiday among the date's loaded events takes the Sunday colour even on a weekday; the
        // theme index passed to getDayColor is always 0 here.
        boolean isHoliday = CalendarDataLoader.hasHolidayEvent(CalendarDataLoader.loadDayEvents(context, null, year, month, day, null));
        if (isHoliday || Calendar.SUNDAY == weekDay) {
            holder.dayText.setTextColor(ThemeStyles.getDayColor(0, CalendarWidgetBuilder.DayColorType.Holiday));
        } else if (Calendar.SATURDAY == weekDay) {
            holder.dayText.setTextColor(ThemeStyles.getDayColor(0, CalendarWidgetBuilder.DayColorType.Saturday));
        } else {
            holder.dayText.setTextColor(ThemeStyles.getDayColor(0, CalendarWidgetBuilder.DayColorType.CurrentMonth));
        }

        // Event Icon
        Memo memo = memoDao.getByDate(keyStr);
        // Each bind runs these three lookups for its one date, so scrolling queries the memo DAO,
        // the reminder count and the year cache once per cell shown.
        int alarmCnt = ReminderScheduler.countForDate(context, keyStr, true);
        HashMap<String, List<Anniversary>> yearMap = EventCache.getYearMap(context, Integer.valueOf(keyStr.substring(0, 4)));
        List<Anniversary> aniList = null;
        if (yearMap != null) {
            aniList = yearMap.get(keyStr);
        }
        // A date present in the year map counts even if its list is empty; only a missing key
        // gives null.
        if (memo != null || alarmCnt > 0 || aniList != null) {
            holder.eventIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.eventIndicator.setVisibility(View.INVISIBLE);
        }

        // Today flag
        if (todayMonth == month && todayYear == Integer.valueOf(yearStr) && todayDay == day) {
            // Today is read from the device clock on each bind, so cells bound before midnight
            // keep the old mark until rebound.
            holder.todayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.todayIcon.setVisibility(View.GONE);
        }
    }
}
