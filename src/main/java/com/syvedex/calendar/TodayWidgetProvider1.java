/*
 * Today widget variant that reports its own class name through getWidgetName.
 */
package com.syvedex.calendar;

/**
 * 오늘 위젯의 AppWidgetProvider
 * 
 */
public class TodayWidgetProvider1 extends CalendarWidgetProvider2 {
	@Override
	protected String getWidgetName() {
		return TodayWidgetProvider1.class.getName();
	}

}
