package com.syvedex.calendar.alarm;

import android.content.Context;

import com.syvedex.calendar.data.YearEvent;

import java.util.List;

/**
 * Events of a year that the holiday registry does not hold. The registry covers every built-in
 * day, so there are none to add.
 */
class ExtraYearEvents {

    /**
     * Adds nothing, so yearEvents comes back unchanged for every year.
     */
    static void addEvents(Context context, int year, List<YearEvent> yearEvents) {
    }
}
