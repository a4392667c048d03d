/*
 * Lists saved anniversaries, each paired in an ItemHolder with a span computed from its solar date
 * to a reference date key. setData sets the DAO, date key and colour, then either reloads every
 * anniversary from the database or uses a given list; both paths go through setItems, which builds
 * the holders. bindView turns each holder into a title, a date line, a day count and a breakdown
 * into years, months and days.
 */
package com.syvedex.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.LunarDate;
import com.syvedex.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Anniversary Adapter
 */
public class AnniversaryAdapter2 extends BaseAdapter {
    Context context;
    AnniversaryDao anniversaryDao;
    List<ItemHolder> items;
    String dateKey;
    int backgroundColor;

    public AnniversaryAdapter2(Context context, int backgroundColor) {
        // The context must be set before setData, which uses it to open the database.
        this.context = context;
        // With a null list and a null date key, the adapter measures spans against today's date
        // and loads every anniversary from the DAO.
        setData(null, null, backgroundColor);
    }

    private String formatDate(Anniversary item) {
        String dateText = null;
        // Only type "S" is shown as a single date. Every other type shows the stored date and then
        // the solar date in parentheses after the title_solar label.
        if ("S".equals(item.getType())) { // 양력인 경우
            dateText = CalendarUtils.formatDate(context, CalendarUtils.parseDate(item.getDate()));
        } else { // 음력인 경우
            String lunarDate = CalendarUtils.formatDate(context, CalendarUtils.parseDate(item.getDate()));
            String solarDate = CalendarUtils.formatDate(context, CalendarUtils.parseDate(item.getSolarDate()));

            StringBuilder sb = new StringBuilder();
            sb.append(lunarDate).append("(")
                    .append(context.getString(R.string.title_solar))
                    .append(":")
                    .append(solarDate)
                    .append(")");

            dateText = sb.toString();
        }

        return dateText;
    }

    private String formatDayCount(Anniversary item, LunarDate stats) {
        StringBuilder builder = new StringBuilder();
        // The %,d pattern groups digits with the default locale's separator, so 1234 days appears
        // as "1,234" followed by the days label.
        builder.append(String.format("%,d", stats.getTotalDays()))
                .append(" ")
                .append(context.getString(R.string.dailyview_days));
        return builder.toString();
    }

    private String formatDuration(Anniversary item, LunarDate stats) {
        StringBuilder sb = new StringBuilder();
        // A span of zero days or less yields an empty string.
        if (stats.getTotalDays() > 0) {
            boolean colonWritten = false;

            boolean hasPrinted = false;
            // The parenthesised part is opened only when at least one year or month has passed, so
            // a span of only days prints nothing here.
            if (stats.getYears() > 0 || stats.getMonths() > 0) {
                sb.append("( ")
                        .append(String.valueOf(stats.getYear())).append(context.getString(R.string.label_year));
                hasPrinted = true;
            }

            // The first unit written after the year label is preceded by ": ", and each later unit
            // by a space.
            if (stats.getYears() > 0) {
                sb.append(": ");
                sb.append(String.valueOf(stats.getYears())).append(context.getString(R.string.label_years));
                colonWritten = true;
            }

            if (stats.getMonths() > 0) {
                if (!colonWritten) {
                    sb.append(": ");
                } else {
                    sb.append(" ");
                }
                sb.append(String.valueOf(stats.getMonths())).append(context.getString(R.string.label_months));
                colonWritten = true;
            }

            // Days are added only next to years or months. For example, 2 years, 3 months and 5
            // days gives "( " plus stats.getYear(), the year label, ": 2" with the years label, "
            // 3" with the months label, " 5" with the days label, then " )".
            if (stats.getYears() > 0 || stats.getMonths() > 0) {
                if (stats.getDays() > 0) {
                    if (!colonWritten) {
                        sb.append(": ");
                    } else {
                        sb.append(" ");
                    }
                    sb.append(String.valueOf(stats.getDays())).append(context.getString(R.string.dailyview_days));
                }
            }

            // The closing parenthesis is written only if the opening one was.
            if (hasPrinted) {
                sb.append(" )");
            }
        }

        return sb.toString();
    }

    private void bindView(int pos, ViewHolder holder) {
        ItemHolder item = items.get(pos);
        holder.title.setText(item.item.getName());
        holder.info.setText(formatDate(item.item));
        holder.days.setText(formatDayCount(item.item, item.stats));
        holder.daysInfo.setText(formatDuration(item.item, item.stats));
    }

    public void reload() {
        // Uses the DAO that setData stored, so setData must have run first, as the constructor
        // ensures.
        setItems(anniversaryDao.getAll());
    }

    public void setItems(List<Anniversary> all) {
        // The existing list is cleared and reused, so old rows never mix with new ones.
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<ItemHolder>();
        }
        if (all != null) {
            for (Anniversary item : all) {
                // Each span is computed against the current date key, so setData assigns the key
                // before loading the items.
                LunarDate stats = CalendarUtils.getRangeSpan(item.getSolarDate(), dateKey);
                ItemHolder h = new ItemHolder();
                h.item = item;
                h.stats = stats;
                this.items.add(h);
            }
        }
    }

    /**
     * Looks up the DAO on every call. A blank date key falls back to today's string. A null list
     * reloads everything from the database; otherwise the given list is shown as is.
     */
    public void setData(List<Anniversary> list, String dateKey, int backgroundColor) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        this.anniversaryDao = db.getDao(AnniversaryDao.class);
        if (StringUtils.isBlank(dateKey)) {
            this.dateKey = CalendarUtils.getTodayString();
        } else {
            this.dateKey = dateKey;
        }
        this.backgroundColor = backgroundColor;
        if (list == null) {
            this.reload();
        } else {
            this.setItems(list);
        }
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (items != null && i >= 0 && i < items.size()) ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View itemView = null;
        ViewHolder holder = null;

        if (view == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.my_anniversary_item, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) itemView.findViewById(R.id.tv_my_ani_title);
            holder.info = (TextView) itemView.findViewById(R.id.tv_my_ani_info);
            holder.days = (TextView) itemView.findViewById(R.id.tv_my_ani_days);
            holder.daysInfo = (TextView) itemView.findViewById(R.id.tv_my_ani_days_info);

            itemView.setTag(holder);
        } else {
            itemView = view;
        }

        if (holder == null) {
            holder = (ViewHolder) itemView.getTag();
        }

        bindView(position, holder);
        itemView.setTag(holder);
        itemView.setBackgroundColor(backgroundColor);

        return itemView;
    }

    class ViewHolder {
        TextView title;
        TextView info;
        TextView days;
        TextView daysInfo;
    }
}
