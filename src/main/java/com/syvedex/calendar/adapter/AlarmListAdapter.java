/*
 * Shows the stored reminders as a list of rows, each with its time, message, repeat rule, option
 * icons and an enable box. Rows come from ReminderDao when no list is given and are copied into
 * the adapter's own list. getView recycles rows through AlarmViewHolder, bindView fills them, and
 * applyColors greys out disabled alarms. Clicking an enable box only reports the row position and
 * the box to the registered OnItemClickListener; the adapter leaves the AlarmSetting unchanged.
 */
package com.syvedex.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.common.AppConstants;
import com.syvedex.common.CalendarUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter {
    Context context;
    List<AlarmSetting> items;
    int backgroundColor;
    DateFormat dateFormat;
    ReminderDao reminderDao;

    private OnItemClickListener listener = null;

    public AlarmListAdapter(Context context, int backgroundColor) {
        init(context, null, backgroundColor);
    }

    public void reload() {
        // Replaces the rows with every stored reminder; like setItems, it does not notify
        // observers, so a shown list redraws only after notifyDataSetChanged.
        setItems(reminderDao.getAllReminders());
    }

    public void init(Context context, List<AlarmSetting> items, int backgroundColor) {
        this.context = context;
        // The DAO is set before the branch below because reload reads it when items is null, which
        // is always the case from the constructor.
        reminderDao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        dateFormat = CalendarUtils.getDateFormat(context);
        this.backgroundColor = backgroundColor;

        if (items == null) {
            reload();
        } else {
            setItems(items);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies newItems into the adapter's own list, so later changes to the caller's list do not
     * show up here; null leaves the adapter empty rather than null.
     */
    public void setItems(List<AlarmSetting> newItems) {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        if (newItems != null) {
            for (AlarmSetting item : newItems) {
                items.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null rather than throwing.
        if (items != null) {
            if (0 <= position && position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alarm_item, parent, false);

            holder = new AlarmViewHolder();
            holder.titleText = convertView.findViewById(R.id.tv_alarm_title);
            holder.enableBox = convertView.findViewById(R.id.cb_enable);
            holder.timeText = convertView.findViewById(R.id.tv_alarm_time);
            holder.repeatText = convertView.findViewById(R.id.tv_repeat_info);
            holder.soundIcon = convertView.findViewById(R.id.iv_sound);
            holder.vibrationIcon = convertView.findViewById(R.id.iv_vibration);
            holder.snoozeIcon = convertView.findViewById(R.id.iv_snooze);
            holder.calendarIcon = convertView.findViewById(R.id.iv_calendar);
            convertView.setTag(holder);

            // Attached once per inflated row. The position it reports comes from the box's tag,
            // which getView rewrites on every bind, so a recycled row reports its current
            // position.
            holder.enableBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    if (AlarmListAdapter.this.listener != null) {
                        AlarmListAdapter.this.listener.onItemClick(index, v);
                    }
                }
            });
        }
        if (holder == null) {
            holder = (AlarmViewHolder) convertView.getTag();
        }

        // Binding happens for new and recycled rows alike, so every text, visibility and colour of
        // the holder is set again here.
        bindView(position, holder);
        holder.enableBox.setTag(position);
        convertView.setTag(holder);
        convertView.setBackgroundColor(backgroundColor);

        return convertView;
    }

    private void bindView(int position, AlarmViewHolder holder) {
        // Position must be within items; unlike getItem, there is no range check here.
        AlarmSetting setting = items.get(position);

        Date dtAlarm = getAlarmDate(setting);
        holder.timeText.setText(CalendarUtils.formatTime(context, dtAlarm));
        holder.enableBox.setChecked(AppConstants.YES.equals(setting.getEnableYn()));
        holder.titleText.setText(setting.getMessage());
        holder.repeatText.setText(buildRepeatText(setting));

        // Each icon shows only when its flag equals AppConstants.YES; any other value, including
        // null, hides it with GONE.
        holder.soundIcon.setVisibility(AppConstants.YES.equals(setting.getSoundYn()) ? View.VISIBLE : View.GONE);
        holder.vibrationIcon.setVisibility(AppConstants.YES.equals(setting.getVibYn()) ? View.VISIBLE : View.GONE);
        holder.snoozeIcon.setVisibility(AppConstants.YES.equals(setting.getSnoozeYn()) ? View.VISIBLE : View.GONE);
        holder.calendarIcon.setVisibility(AppConstants.YES.equals(setting.getDisplayYn()) ? View.VISIBLE : View.GONE);

        applyColors(setting, holder);
    }

    /**
     * Combines the date with the time string, read as hour in characters 0–1 and minute in 2–3;
     * for example, a time of "0730" gives 07:30 on that day. A time shorter than four characters,
     * or with non-digits there, throws.
     */
    private Date getAlarmDate(AlarmSetting setting) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(CalendarUtils.parseDate(setting.getDate()));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(setting.getTime().substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(setting.getTime().substring(2, 4)));

        return cal.getTime();
    }

    /**
     * Both branches set every view because a recycled row may still carry the grey tint or colour
     * of the alarm it showed before.
     */
    private void applyColors(AlarmSetting setting, AlarmViewHolder holder) {
        if (AppConstants.YES.equals(setting.getEnableYn())) {
            holder.titleText.setTextColor(Color.BLACK);
            holder.timeText.setTextColor(Color.BLACK);
            holder.repeatText.setTextColor(Color.BLACK);
            holder.soundIcon.clearColorFilter();
            holder.vibrationIcon.clearColorFilter();
            holder.snoozeIcon.clearColorFilter();
            holder.calendarIcon.clearColorFilter();
        } else {
            holder.titleText.setTextColor(Color.GRAY);
            holder.timeText.setTextColor(Color.GRAY);
            holder.repeatText.setTextColor(Color.GRAY);
            holder.soundIcon.setColorFilter(Color.GRAY);
            holder.vibrationIcon.setColorFilter(Color.GRAY);
            holder.snoozeIcon.setColorFilter(Color.GRAY);
            holder.calendarIcon.setColorFilter(Color.GRAY);
        }
    }

    /**
     * Builds the repeat summary from repCd: "1" daily, "2" weekly, "3" monthly, "4" yearly; any
     * other code shows the start date formatted by CalendarUtils.
     */
    private String buildRepeatText(AlarmSetting setting) {
        String state = null;
        if ("1".equals(setting.getRepCd())) {
            state = context.getString(R.string.every_day);
        } else if ("2".equals(setting.getRepCd())) {
            boolean[] selectedDays = setting.getRepeatDays();
            state = context.getString(R.string.every_week) + " ";
            // Index i of the day array maps to weekday number i+1. Each selected day is appended
            // after a space, following the label's own trailing space.
            for (int i=0; i<selectedDays.length; i++) {
                if (selectedDays[i] == true) {
                     state += " " + CalendarUtils.getShortWeekday(context, i+1);
                }
            }
        } else if ("3".equals(setting.getRepCd())) {
            state = context.getString(R.string.every_month) + " ";
            if ("1".equals(setting.getRepMonthCd())) {
                // The day of month is parsed to int and back to drop a leading zero: a date of
                // "20240305" gives "5".
                String day = Integer.toString(Integer.parseInt(setting.getDate().substring(6, 8)));
                state += context.getString(R.string.monthly_repeate_by_day, day);
            } else if ("2".equals(setting.getRepMonthCd())) {
                String weekNo = setting.getRepWeekNo();
                String weekday = setting.getRepWeekDay();
                // A week number of "F" selects the last-weekday wording; any other value is passed
                // through as the nth week.
                if ("F".equals(weekNo)) {
                    state += context.getString(R.string.monthly_repeate_by_last_week_day,
                            CalendarUtils.getWeekday(context, Integer.parseInt(weekday)));
                } else {
                    state += context.getString(R.string.monthly_repeate_by_nth_week_day, weekNo,
                            CalendarUtils.getWeekday(context, Integer.parseInt(weekday)));
                }
            } else if ("3".equals(setting.getRepMonthCd())) {
                state += context.getString(R.string.monthly_repeate_by_last_day);
            } else {
                // An unknown month code replaces the whole text, including the every-month prefix,
                // with the formatted start date.
                state = CalendarUtils.formatDate(context, CalendarUtils.parseDate(setting.getDate()));
            }
        } else if ("4".equals(setting.getRepCd())) {
            // The month name of the start date (yyyyMMdd), as the editor words the rule.
            String monthName = CalendarUtils.getMonthName(context, Integer.parseInt(setting.getDate().substring(4, 6)));
            state = context.getString(R.string.every_year) + " ";
            if ("1".equals(setting.getRepMonthCd())) {
                // Unlike the monthly case, the day keeps its leading zero, so "20240305" gives
                // "05".
                String dayStr = setting.getDate().substring(6, 8);
                state += context.getString(R.string.yearly_repeate_by_day, monthName, dayStr);
            } else if ("2".equals(setting.getRepMonthCd())) {
                String weekNo = setting.getRepWeekNo();
                String weekday = setting.getRepWeekDay();
                if ("F".equals(weekNo)) {
                    state += context.getString(R.string.yearly_repeate_by_last_week_day, monthName, CalendarUtils.getWeekday(context, Integer.parseInt(weekday)));
                } else {
                    state += context.getString(R.string.yearly_repeate_by_nth_week_day, monthName, weekNo, CalendarUtils.getWeekday(context, Integer.parseInt(weekday)));
                }
            } else if ("3".equals(setting.getRepMonthCd())) {
                state += context.getString(R.string.yearly_repeate_by_last_day, monthName);
            } else {
                state = CalendarUtils.formatDate(context, CalendarUtils.parseDate(setting.getDate()));
            }
        } else {
            state = CalendarUtils.formatDate(context, CalendarUtils.parseDate(setting.getDate()));
        }

        return state;
    }

    /**
     * Caches a row's child views after one findViewById pass and is kept in the row's tag, so
     * recycled rows skip the lookups.
     */
    class AlarmViewHolder {
        TextView titleText;
        CheckBox enableBox;
        TextView timeText;
        TextView repeatText;
        ImageView soundIcon;
        ImageView vibrationIcon;
        ImageView snoozeIcon;
        ImageView calendarIcon;
    }
}
