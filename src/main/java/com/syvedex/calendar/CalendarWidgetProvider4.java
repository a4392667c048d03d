/*
 * Calendar widget variant that reports its own class name for widget lookups.
 */
package com.syvedex.calendar;

public class CalendarWidgetProvider4 extends CalendarWidgetProvider {
	@Override
	protected String getWidgetClassName() {
		return CalendarWidgetProvider4.class.getName();
	}
}
