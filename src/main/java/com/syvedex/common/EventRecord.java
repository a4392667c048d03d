package com.syvedex.common;

/**
 * One day's lunar record: the lunar date (yyyyMMdd) as title, the leap-month flag as all-day, the
 * day's sixty-cycle name as memo and the solar term, if any, as location.
 */
public class EventRecord {
    private String title;
    /**
     * Holds the leap-month flag, not a time span.
     */
    private boolean allDay;
    private String memo;
    /**
     * Holds a solar term's name, not a place.
     */
    private String location;
    private CalendarDate date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public CalendarDate getDate() {
        return date;
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }
}
