/*
 * Calendar widget variant whose own class name keys its widget ID lookups.
 */
package com.syvedex.calendar;

public class CalendarWidgetProvider5 extends CalendarWidgetProvider {
	@Override
	protected String getWidgetClassName() {
		return CalendarWidgetProvider5.class.getName();
	}
}
