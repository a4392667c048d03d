/*
 * Holder for one month's display data on top of YearMonth's year and month: a date grid, a holiday
 * list and a map from string keys to lists of YearEvent. All three are set after construction and
 * stay null until their setters run. The getters return the stored references, not copies.
 */
package com.syvedex.calendar.holiday;

import com.syvedex.calendar.data.YearEvent;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.EventRecord;

import java.util.HashMap;
import java.util.List;

public class MonthData extends YearMonth {
	private CalendarDate[][] grid;
	private List<EventRecord> holidays;
	private HashMap<String, List<YearEvent>> eventMap;

	public MonthData(int year, int month) {
		super(year, month);
	}
	
	public void setEventMap(HashMap<String, List<YearEvent>> eventMap) {
		this.eventMap = eventMap;
	}

	public void setHolidays(List<EventRecord> holidays) {
		this.holidays = holidays;
	}
	
	public void setGrid(CalendarDate[][] grid) {
		this.grid = grid;
	}
	
	public CalendarDate[][] getGrid() {
		return grid;
	}
	
	public List<EventRecord> getHolidays() {
		return holidays;
	}

	public HashMap<String, List<YearEvent>> getEventMap() {
		return eventMap;
	}
}
