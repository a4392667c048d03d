/*
 * Lists the anniversaries that fall on one date, taken from EventCache's per-year map keyed by
 * that yyyyMMdd string. Each entry is paired with the span CalendarUtils.getRangeSpan computes
 * from its solar date to the shown date, and bindView uses that span's year count for the
 * nth-anniversary label. setDate changes the date and reloads at once, so the rows always match
 * dateKey.
 */
package com.syvedex.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.common.AppConstants;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.LunarDate;
import com.syvedex.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnniversaryAdapter extends BaseAdapter {
    Context context;
    String dateKey;
    List<ItemHolder> items;
    int backgroundColor;

    public AnniversaryAdapter(Context context, String dateKey, int backgroundColor) {
        // Context is stored before setDate because setDate's reload reads the event cache through
        // it.
        this.context = context;
        setDate(dateKey, backgroundColor);
    }

    public void reload() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        List<Anniversary> anniversaries = loadAnniversaries();
        if (anniversaries != null) {
            for (Anniversary anniversary : anniversaries) {
                // The span is computed once per reload against the current dateKey, not on each
                // bind.
                LunarDate span = CalendarUtils.getRangeSpan(anniversary.getSolarDate(), dateKey);

                ItemHolder item = new ItemHolder();
                item.item = anniversary;
                item.stats = span;

                items.add(item);
            }
        }
    }

    public void setDate(String dateKey, int backgroundColor) {
        // A blank or null key falls back to today's date string.
        if (StringUtils.isBlank(dateKey)) {
            this.dateKey = CalendarUtils.getTodayString();
        } else {
            this.dateKey = dateKey;
        }
        this.backgroundColor = backgroundColor;

        reload();
    }

    private List<Anniversary> loadAnniversaries() {
        // The year is the key's first four characters, for example 2024 from "20240305". A date
        // absent from the map, or a null map, gives no rows.
        HashMap<String, List<Anniversary>> map = EventCache.getYearMap(context, Integer.valueOf(dateKey.substring(0, 4)));
        return map != null ? map.get(dateKey) : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
        AnniversaryHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.anniversary_daily_item, parent, false);

            holder = new AnniversaryHolder();
            holder.titleText = convertView.findViewById(R.id.tv_my_ani_title);
            holder.daysText = convertView.findViewById(R.id.tv_my_ani_days);
            convertView.setTag(holder);
        }
        if (holder == null) {
            holder = (AnniversaryHolder) convertView.getTag();
        }

        bindView(position, holder);
        convertView.setTag(holder);
        convertView.setBackgroundColor(backgroundColor);

        return convertView;
    }

    private void bindView(int position, AnniversaryHolder holder) {
        ItemHolder item = items.get(position);
        holder.titleText.setText(item.item.getName());
        // The year label shows only for repeating anniversaries (loopYn YES) at least one year
        // after the original date. Otherwise it is made INVISIBLE, keeping the row height, instead
        // of GONE.
        if (AppConstants.YES.equals(item.item.getLoopYn()) && item.stats.getYears() > 0) {
            String yearStr = CalendarDataLoader.getLocalizedNumber(item.stats.getYears());
            holder.daysText.setText(context.getString(R.string.nth_anniverasry, yearStr));
            holder.daysText.setVisibility(View.VISIBLE);
        } else {
            holder.daysText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the two text views of a row, cached in the row's tag.
     */
    class AnniversaryHolder {
        TextView titleText;
        TextView daysText;
    }
}
