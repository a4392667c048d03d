/*
 * Lists the alarms for one date key, each row showing the alarm time, its message and icons for
 * sound, vibration and snooze. init stores the context, date key and colour and then calls
 * loadAlarms, which fetches the list from ReminderScheduler. getView reuses recycled rows through
 * a ViewHolder and binds them with bindView.
 */
package com.syvedex.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.common.AppConstants;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.StringUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {
    /**
     * Filled only by loadAlarms; getCount and getItem treat a null list as empty.
     */
    List<AlarmSetting> alarms;
    Context context;
    String dateKey;
    int backgroundColor;
    DateFormat dateFormat;

    /**
     * The constructor delegates to init, which can be called again later to rebind the adapter to
     * another date.
     */
    public AlarmAdapter(Context context, String dateKey, int backgroundColor) {
        this.init(context, dateKey, backgroundColor);
    }

    /**
     * The time string is read as four digits, hours then minutes: "0730" gives 07:30 on the parsed
     * date. A shorter string makes substring throw, and non-digits make parseInt throw.
     */
    private Date getAlarmDate(AlarmSetting setting) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(CalendarUtils.parseDate(setting.getDate()));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(setting.getTime().substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(setting.getTime().substring(2, 4)));
        return cal.getTime();
    }

    private void bindView(int pos, ViewHolder holder) {
        AlarmSetting alarmSetting = alarms.get(pos);
        Date alarmDate = getAlarmDate(alarmSetting);
        holder.timeView.setText(CalendarUtils.formatTime(context, alarmDate));
        holder.titleView.setText(alarmSetting.getMessage());
        // An icon is shown only when its flag equals AppConstants.YES, and any other value, null
        // included, hides it.
        holder.soundView.setVisibility(AppConstants.YES.equals(alarmSetting.getSoundYn()) ? View.VISIBLE : View.GONE);
        holder.vibrationView.setVisibility(AppConstants.YES.equals(alarmSetting.getVibYn()) ? View.VISIBLE : View.GONE);
        if (!AppConstants.YES.equals(alarmSetting.getSnoozeYn())) {
            holder.snoozeView.setVisibility(View.GONE);
        } else {
            holder.snoozeView.setVisibility(View.VISIBLE);
        }
    }

    public void loadAlarms() {
        this.alarms = ReminderScheduler.getRemindersForDate(context, dateKey, true);
    }

    public void init(Context context, String dateKey, int backgroundColor) {
        this.context = context;
        // A null date key falls back to today's date string, and that value is what loadAlarms
        // passes on.
        this.dateKey = StringUtils.defaultIfNull(dateKey, CalendarUtils.getTodayString());
        this.dateFormat = CalendarUtils.getDateFormat(context);
        this.backgroundColor = backgroundColor;
        this.loadAlarms();
    }

    @Override
    public int getCount() {
        // Returns 0 until a list has been loaded.
        return (alarms != null) ? alarms.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (alarms != null && i >= 0 && i < alarms.size()) ? alarms.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View itemView = null;
        ViewHolder holder = null;

        // Only a new row is inflated and given a holder; a recycled row already carries its holder
        // as a tag.
        if (view == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.alarm_daily_item, parent, false);
            itemView.setMinimumHeight(25);

            holder = new ViewHolder();
            holder.titleView = (TextView) itemView.findViewById(R.id.tv_alarm_title);
            holder.timeView = (TextView) itemView.findViewById(R.id.tv_alarm_time);
            holder.soundView = (ImageView) itemView.findViewById(R.id.iv_sound);
            holder.vibrationView = (ImageView) itemView.findViewById(R.id.iv_vibration);
            holder.snoozeView = (ImageView) itemView.findViewById(R.id.iv_snooze);

            itemView.setTag(holder);
        } else {
            itemView = view;
        }

        if (holder == null) {
            holder = (ViewHolder) itemView.getTag();
        }

        bindView(position, holder);
        itemView.setTag(holder);
        // The background colour is set on every bind, so recycled rows also get the adapter's
        // colour.
        itemView.setBackgroundColor(backgroundColor);

        return itemView;
    }

    class ViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView soundView;
        ImageView vibrationView;
        ImageView snoozeView;
    }
}
