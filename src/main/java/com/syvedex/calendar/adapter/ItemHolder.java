/*
 * Pairs an anniversary with its computed span for one adapter row.
 */
package com.syvedex.calendar.adapter;

import com.syvedex.calendar.data.Anniversary;
import com.syvedex.common.LunarDate;

public class ItemHolder {
    public Anniversary item;
    public LunarDate stats;
}
