/*
 * Collects holiday entries in insertion order and can also file each one under its date string and
 * its month, depending on two flags fixed at construction. add is the only way entries come in: it
 * always appends to items, then to the date map and the twelve month buckets when those are
 * enabled. Nothing shown removes entries once added.
 */
package com.syvedex.calendar.holiday;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HolidayList {
    /**
     * Maps a date string to one entry, or to a List once a second entry with that same date
     * arrives.
     */
    private HashMap<String, Object> dateIndex;
    /*
     * items를 월별로 저장. monthIndex[0] = 1월, ...
     * monthIndex[11] = 12월
     */
    private List<UserEvent> monthIndex[];
    private List<UserEvent> items;
    private boolean indexesByDate;
    private boolean indexesByMonth;

    public HolidayList(boolean indexesByDate, boolean indexesByMonth) {
        this.initialize();
        this.indexesByDate = indexesByDate;
        this.indexesByMonth = indexesByMonth;
    }

    /**
     * Reads MM from a yyyyMMdd date (chars 4–5) or an MMdd date (chars 0–1) and subtracts one, so
     * "0815" gives 7 and "20160413" gives 3. Any other length gives -1, and the MM digits must be
     * 01–12 for the bucket lookup to work.
     */
    private int monthIndexOf(UserEvent aHoliday) {
        int result = -1;
        if (aHoliday != null) {
            if (aHoliday.getDate().length() == 8) {
                result = Integer.parseInt(aHoliday.getDate().substring(4, 6)) - 1;
            } else if (aHoliday.getDate().length() == 4) {
                result = Integer.parseInt(aHoliday.getDate().substring(0, 2)) - 1;
            }
        }
        return result;
    }

    private void initMonthIndex() {
        this.monthIndex = new List[12];
        for (int i = 0; i < 12; i++) {
            this.monthIndex[i] = new ArrayList<UserEvent>();
        }
    }

    private void initialize() {
        this.initMonthIndex();
        this.dateIndex = new HashMap<String, Object>();
        this.items = new ArrayList<UserEvent>();
    }

    private void addToDateIndex(UserEvent aHoliday) {
        // The first entry for a date is stored alone. A second entry replaces it with a
        // two-element list, and a third or later entry is appended to that list.
        Object mappedObject = this.dateIndex.get(aHoliday.getDate());
        if (mappedObject == null) {
            this.dateIndex.put(aHoliday.getDate(), aHoliday);
        } else if (mappedObject instanceof UserEvent) {
            List<UserEvent> appendedList = new ArrayList<UserEvent>();
            appendedList.add((UserEvent) mappedObject);
            appendedList.add(aHoliday);
            this.dateIndex.put(aHoliday.getDate(), appendedList);
        } else if (mappedObject instanceof List<?>) {
            ((List<UserEvent>) mappedObject).add(aHoliday);
        }
    }

    private void addToMonthIndex(UserEvent aHoliday) {
        int midx = this.monthIndexOf(aHoliday);
        if (midx >= 0) {
            this.monthIndex[midx].add(aHoliday);
        }
    }

    public List<UserEvent> getItems() {
        return this.items;
    }

    public void add(UserEvent aHoliday) {
        this.items.add(aHoliday);
        if (this.indexesByDate) {
            this.addToDateIndex(aHoliday);
        }
        if (this.indexesByMonth) {
            this.addToMonthIndex(aHoliday);
        }
    }
}
