/*
 * Holds one dated YDATA entry for YearEventDao, with year, month, day, type and name; its id can
 * be set from the row but has no getter.
 */
package com.syvedex.calendar.data;

public class YearEvent {

	long id;
	int year;
	int month;
	int day;
	String type;
	String name;

	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	
	public void setId(long id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMonth() {
		return month;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

}
