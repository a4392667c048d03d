/*
 * Holds fixed two-entry colour tables, one entry per widget style, and hands out their colours
 * with a caller-chosen alpha through ViewUtils.withAlpha. indexOfName turns a style name from
 * WidgetConfig.styleNames into the index that the getters expect.
 */
package com.syvedex.calendar.alarm;

import android.graphics.Color;

import com.syvedex.calendar.widget.WidgetConfig;
import com.syvedex.common.ViewUtils;

public class CalendarColors {

	static final int[] grayColors = new int[] {
		Color.parseColor("#cccccc"), Color.parseColor("#cccccc") };

	static final int[] holidayColors = new int[] {
		Color.parseColor("#556B2F"), Color.parseColor("#CD5C5C")};

	static final int[] accentColors = new int[] {
		Color.parseColor("white"), Color.parseColor("#FF8C00") };

	static final int[] accentAltColors = new int[] {
		Color.parseColor("white"), Color.parseColor("#E9967A") };

	static final int[] lightBlueColors = new int[] {
		Color.parseColor("#dff1ff"), Color.parseColor("#dff1ff") };

	static final int[] todayColors = new int[] {
		Color.parseColor("#ffe6cb"), Color.parseColor("#8FBC8F") };

	/**
	 * styleIndex must be 0 or 1, because every table has two entries; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getGrayColor(int styleIndex, int alpha) {
		return ViewUtils.withAlpha(grayColors[styleIndex], alpha);
	}

	/**
	 * Falls back to index 0 when the name is not found. A null name throws NullPointerException,
	 * because equals is called on it.
	 */
	public static int indexOfName(String name) {
		for (int i = 0; i < WidgetConfig.styleNames.length; i++) {
			if (name.equals(WidgetConfig.styleNames[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Reads accentColors, not holidayColors.
	 */
	public static int getHolidayColor(int styleIndex, int alpha) {
		return ViewUtils.withAlpha(accentColors[styleIndex], alpha);
	}

	public static int getAccentColor(int styleIndex, int alpha) {
		return ViewUtils.withAlpha(accentAltColors[styleIndex], alpha);
	}


}
