/*
 * Holds widget settings: the shared Settings fields plus a transparency value. load reads the
 * option rows stored for the widget id and applies them, defaulting transparency to 100 when there
 * are no rows. save writes the shared entries plus a "trans" entry under the widget's key.
 */
package com.syvedex.calendar.widget;

import android.content.Context;

import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Option;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.holiday.Settings;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfig extends Settings {
    public final static String[] styleNames = {"w_style1", "w_style2"};

    private int transparency;

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getTransparency() {
        return this.transparency;
    }

    public static WidgetConfig load(Context context, int widgetId) {
        OptionDao optionDao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
        List<Option> settings = optionDao.listMonthSettingsByKey((long) widgetId);

        WidgetConfig config = new WidgetConfig();
        Settings.applyEntries(config, settings);

        if (settings == null || settings.size() < 1) {
            config.setTransparency(100);
            return config;
        }

        for (Option option : settings) {
            if ("trans".equals(option.getName())) {
                // Integer.valueOf throws NumberFormatException for a non-numeric value; if several
                // "trans" rows exist, the last one wins.
                config.setTransparency(Integer.valueOf(option.getValue()));
            }
        }

        return config;
    }

    public static void save(Context context, WidgetConfig config, int widgetId) {
        List<Option> entries = new ArrayList<>();
        OptionDao optionDao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
        String key = optionDao.monthSettingKey((long) widgetId);

        Settings.buildEntries(config, entries, key);
        // Appended after the shared entries under the name "trans", which is the name load looks
        // for when reading the value back.
        entries.add(Settings.makeEntry(key, "trans", String.valueOf(config.getTransparency())));

        optionDao.replaceMonthSettings(widgetId, entries);
    }
}
