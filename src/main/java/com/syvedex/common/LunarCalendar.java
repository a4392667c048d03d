/*
 * Converts between day offsets and yyyymmdd date strings using precomputed month tables, and
 * builds EventRecord entries for calendar days. A CalendarDate becomes a day count from 1 January
 * 1900 (daysFromBase). That count picks one of sixty cycle names by floorMod 60. Through a binary
 * search over CalendarTable.monthOffsets it also picks a month code, which yields a yyyymmdd
 * string with a trailing '*' for a leap entry. The reverse path parses such a string, finds its
 * month with findLunarIndex and adds the day; lunarTextOf then feeds that offset into the
 * DateTables pair. A per-year byte table marks up to two days per month, and those days get a
 * named string resource.
 */
package com.syvedex.common;

import android.content.Context;

import com.syvedex.common.res.AppResources.StringIds;

import java.util.ArrayList;
import java.util.List;

public class LunarCalendar {
    /**
     * Sixty cycle names, indexed by the base-day count mod 60, so entry 0 belongs to 1 January
     * 1900 and to every sixtieth day before or after it.
     */
    private static String[] STEMS_BRANCHES = { "甲戌", "乙亥", "丙子", "丁丑", "戊寅", "己卯",
            "庚辰", "辛巳", "壬午", "癸未", "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑",
            "庚寅", "辛卯", "壬辰", "癸巳", "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥",
            "庚子", "辛丑", "壬寅", "癸卯", "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉",
            "庚戌", "辛亥", "壬子", "癸丑", "甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未",
            "庚申", "辛酉", "壬戌", "癸亥", "甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳",
            "庚午", "辛未", "壬申", "癸酉" };
    /**
     * Twenty-four string resources, indexed by the slot findStemBranchSlot returns (two slots per
     * month). For example, March's second marked day gives slot 5 and so calendar_data_m24_4.
     */
    private static int[] MONTH_NAME_RES_IDS = new int[] {
            StringIds.calendar_data_m24_23, StringIds.calendar_data_m24_24,
            StringIds.calendar_data_m24_1, StringIds.calendar_data_m24_2,
            StringIds.calendar_data_m24_3, StringIds.calendar_data_m24_4,
            StringIds.calendar_data_m24_5, StringIds.calendar_data_m24_6,
            StringIds.calendar_data_m24_7, StringIds.calendar_data_m24_8,
            StringIds.calendar_data_m24_9, StringIds.calendar_data_m24_10,
            StringIds.calendar_data_m24_11, StringIds.calendar_data_m24_12,
            StringIds.calendar_data_m24_13, StringIds.calendar_data_m24_14,
            StringIds.calendar_data_m24_15, StringIds.calendar_data_m24_16,
            StringIds.calendar_data_m24_17,  StringIds.calendar_data_m24_18,
            StringIds.calendar_data_m24_19, StringIds.calendar_data_m24_20,
            StringIds.calendar_data_m24_21, StringIds.calendar_data_m24_22 };
    /**
     * Julian day number of 1900-01-01; subtracting it makes that date offset 0 and earlier dates
     * negative.
     */
    private static final int BASE_DAY = CalendarUtils.toJulianDay(1900, 1, 1);
    /**
     * 获取天干地支
     * 
     * @param date
     * @return
     */
    public static int getGanzhiIndex(CalendarDate date) {
        // A date before the base gives a negative count; floorMod keeps the cycle going backwards.
        return Math.floorMod(daysFromBase(date), 60);
    }

    /**
     * Parses a yyyymmdd string and adds its day to the table entry for its month, found by
     * position (year-1900)*12+month-1 rather than by search. For example, "19000315" gives year
     * 1900, month 190003-190000 = 3 and day 15, so the result is cumulativeDaysBeforeMonth[2] +
     * 14. A non-numeric string throws NumberFormatException from Integer.valueOf.
     */
    public static int daysSinceEpoch(String dateString) {
        int value = Integer.valueOf(dateString);
        int year = value / 10000;
        int month = value / 100 - year * 100;
        return value - year * 10000 - month * 100
                + DateTables.cumulativeDaysBeforeMonth[((year - 1900) * 12) + month - 1] - 1;
    }

    /**
     * 根据公历日期,获取月份序号
     * 
     * @param day
     * @param isLeapMonth
     * @return
     */
    public static int findLunarIndex(String day, boolean isLeapMonth) {
        // Binary search over monthCodes, which must be sorted by code/1000 (the yyyymm part), with
        // bit 0 as the leap flag and a regular entry placed directly before a leap entry of the
        // same yyyymm. Returns -1 when no entry has the requested yyyymm.
        int start = 0, end = CalendarTable.monthCodes.length - 1;
        // Drops the day, so "20230415" becomes 202304.
        int yearMonth = Integer.valueOf(day) / 100;
        int index = -1;
        int leap = isLeapMonth ? 1 : 0;
        while (start <= end) {
            int middle = (start + end) >> 1;
            int entryYearMonth = CalendarTable.monthCodes[middle] / 1000;
            if (entryYearMonth < yearMonth) {
                start = middle + 1;
                continue;
            } else if (entryYearMonth > yearMonth) {
                end = middle - 1;
                continue;
            } else if (entryYearMonth == yearMonth) {
                // A code such as 202304001 has yyyymm 202304 and leap bit 1.
                int entryLeap = CalendarTable.monthCodes[middle] & 1;
                if (leap == entryLeap) {
                    index = middle;
                } else if (entryLeap > leap) {
                    // Found the leap entry but the regular month was asked for, so the entry just
                    // before it is taken.
                    index = middle - 1;
                } else {
                    // Found the regular entry but the leap one was asked for. The next entry is
                    // taken only if it carries the same yyyymm; otherwise the month has no leap
                    // entry and -1 stands.
                    entryYearMonth = CalendarTable.monthCodes[middle + 1] / 1000;
                    if (entryYearMonth == yearMonth) {
                        index = middle + 1;
                    }
                }
                break;
            }
        }
        return index;
    }

    /**
     * Returns the index of the last element not above key in an ascending array: it stops at an
     * exact match, or at an element below key whose successor is above key or absent. With {0, 31,
     * 59}, key 40 stops at index 1. Key 59 moves past index 1, because 59 is not above 59, and
     * then matches index 2. Key -5 or an empty array gives -1.
     */
    private static final int binarySearchIndex(int[] codes, int key) {
        int index = -1;
        int start = 0;
        int end = codes.length - 1;
        int next = -1;
        int current = -1;
        while (start <= end) {
            int middle = (start + end) >> 1;
            current = codes[middle];
            // The last element has no successor, so next becomes -1, which the check below treats
            // as "above key".
            if (middle < codes.length - 1) {
                next = codes[middle + 1];
            } else
                next = -1;
            if (current < key) {
                if (next == -1 || (next > key)) {
                    index = middle;
                    break;
                } else {
                    start = middle + 1;
                }
                continue;
            } else if (current > key) {
                end = middle - 1;
                continue;
            } else {
                index = middle;
                break;
            }
        }
        return index;
    }

    public static EventRecord getCalendarDay(Context context, CalendarDate date) {
        return createCalendarDay(context, date, 0, daysFromBase(date));
    }

    /**
     * Fills one EventRecord with a title from the offset's date string, a memo from the cycle
     * name, the date, and a location resource when the date is one of its year's marked days.
     */
    private static EventRecord createCalendarDay(Context context, CalendarDate currentDate,
            int offset, int daysFromBase) {
        EventRecord entity = new EventRecord();
        String lunarText = lunarDateString(daysFromBase);
        // Only the date is shifted; the lunar text and cycle entry already come from the offset
        // passed as daysFromBase.
        if (offset > 0) {
            currentDate = CalendarUtils.addDays(currentDate,offset);
        }
        int index = lunarText.length();
        // The text is yyyymmdd plus an optional '*'. An empty string, from an offset before the
        // first monthOffsets entry, leaves the title and the all-day flag unset.
        if(index >= 8){
        	entity.setTitle(lunarText.substring(0, 8));
        	// The all-day flag carries the leap marker: "20230411*" gives title "20230411" and
        	// true, while "20230411" gives false.
        	if ((index > 8)) {
                entity.setAllDay(true);
            } else {
                entity.setAllDay(false);
            }
        }
        // floorMod keeps the index in 0..59 for dates before 1900.
        entity.setMemo(STEMS_BRANCHES[Math.floorMod(daysFromBase, 60)]);
        entity.setDate(currentDate);
        index = findStemBranchSlot(currentDate);
        if (index != -1) {
        	// The slot indexes MONTH_NAME_RES_IDS directly, so it must stay within that array's 24
        	// entries.
        	entity.setLocation(context.getResources().getString(MONTH_NAME_RES_IDS[index]));
        }
        return entity;
    }

    /**
     * 从日期偏移值转换成日期字符串
     * 
     * @param dayOffset
     * @return
     */
    public static String dateStringFromIndex(int dayOffset) {
        // Finds the month containing dayOffset, then rebuilds yyyymmdd from that month's end date.
        // For example, an end date of 19000131 becomes 19000100, plus 1, plus the day in the
        // month, so an offset 4 days past the month start gives "19000105". An offset before the
        // first entry gives an empty string.
        String dateString = "";
        int monthIndex = binarySearchIndex(DateTables.cumulativeDaysBeforeMonth, dayOffset);
        if (monthIndex >= 0) {
            int dayInMonth = dayOffset - DateTables.cumulativeDaysBeforeMonth[monthIndex];
            dateString = String.valueOf(((DateTables.monthEndDates[monthIndex] / 100) * 100) + 1 + dayInMonth);
        }
        return dateString;
    }

    /**
     * 获取公历日期对应的农历文本
     * 
     * @param context
     * @param day
     * @param isLeapMonth
     * @return
     */
    public static String getLunarText(Context context, String day, boolean isLeapMonth) {
        // The context is not used.
        return lunarTextOf(day,isLeapMonth);
    }

    /**
     * Returns num records for consecutive days starting at date; a num of zero or less yields an
     * empty list.
     */
    public static List<EventRecord> getCalendarDays(Context context, CalendarDate date, int num) {
        List<EventRecord> entities = new ArrayList<EventRecord>();
        int daysFromBase = daysFromBase(date);
        for (int i = 0; i < num; i++) {
            // Passes the unshifted date with offset i. createCalendarDay moves the date itself,
            // while daysFromBase + i already points at the same day for the text and the cycle
            // name.
            entities.add(createCalendarDay(context, date,i,daysFromBase + i));
        }
        return entities;
    }

    /**
     * 根据起始日期偏移值获取月份开始索引
     * 
     * @param dayOffset
     * @return
     */
    public static int findMonthIndex(int dayOffset) {
        // Index of the DateTables month whose start is at or before dayOffset, or -1 before the
        // first entry.
        return binarySearchIndex(DateTables.cumulativeDaysBeforeMonth, dayOffset);
    }

    private static int daysFromBase(CalendarDate date) {
        return CalendarUtils.toJulianDay(date) - BASE_DAY;
    }

    /**
     * 获取日期的偏移值
     * 
     * @param day
     * @param isLeapMonth
     * @return
     */
    public static int dayIndexOf(String day, boolean isLeapMonth) {
        // Reverses lunarDateString: it finds the month entry for the string's yyyymm and leap
        // flag, then adds day - 1 to that month's start offset. For example, "20230411" with a
        // matching entry gives monthOffsets[index] + 10; no match gives -1.
        int index = findLunarIndex(day, isLeapMonth);
        if (index >= 0 && index < CalendarTable.monthCodes.length) {
            int value = Integer.valueOf(day);
            int year = value / 10000;
            int month = value / 100 - year * 100;
            value = value - year * 10000 - month * 100;
            index = CalendarTable.monthOffsets[index] + value - 1;
        } else {
            index = -1;
        }
        return index;
    }

    private static int findStemBranchSlot(CalendarDate date) {
        byte[] row = getLunarRow(date.getYear());
        // years outside the table have no row
        if (row == null) {
            return -1;
        }
        // Each year row holds two day-of-month bytes per month, so month m uses slots 2(m-1) and
        // 2(m-1)+1. For example, March checks row[4] and row[5] against the day.
        int index = (date.getMonth() - 1) * 2;
        for (int i = 0; i < 2; i++) {
            if (row[index + i] == date.getDay()) {
                return index + i;
            }
        }
        return -1;
    }

    /**
     * 获取日期对应的农历文本
     * 
     * @param offset
     * @return
     */
    public static String lunarDateString(int offset) {
        // Finds the month entry whose start is at or before offset, forms yyyymm00 from its code,
        // adds 1 plus the day in the month, and appends '*' when bit 0 is set. For example, code
        // 202304001 and an offset 10 days past its start give "20230411*".
        int monthIndex = binarySearchIndex(CalendarTable.monthOffsets, offset);
        String date = "";
        if (monthIndex >= 0) {
            int dayInMonth = offset - CalendarTable.monthOffsets[monthIndex];
            int leap = CalendarTable.monthCodes[monthIndex] & 1;
            date = String.valueOf(CalendarTable.monthCodes[monthIndex] / 1000 * 100 + 1 + dayInMonth);
            if (leap == 1) {
                date += "*";
            }
        }
        return date;
    }

    /**
     * 获取公历日期对应的农历文本
     * 
     * @param day
     * @param isLeapMonth
     * @return
     */
    public static final String lunarTextOf(String day, boolean isLeapMonth) {
        // The offset from the CalendarTable pair is looked up in the DateTables pair, so both
        // pairs must count days from the same origin. An unmatched string gives an empty result.
        int offset = dayIndexOf(day, isLeapMonth);
        String dateString = "";
        if (offset >= 0) {
            dateString = dateStringFromIndex(offset);
        }
        return dateString;
    }

    /**
     * 根据起始日期偏移值获取月份开始索引
     * 
     * @param daySinceStart
     * @return
     */
    public static int indexOfMonthStart(int daySinceStart) {
        // Same search as findMonthIndex, but over CalendarTable.monthOffsets, the table
        // lunarDateString uses.
        return binarySearchIndex(CalendarTable.monthOffsets, daySinceStart);
    }

    private static byte[] getLunarRow(int year) {
        // Rows cover 1900 through 2079 inclusive, with row 0 for 1900. Other years give null,
        // which findStemBranchSlot turns into -1.
        if ((year < 1900) || (year > 2079)) {
            return null;
        }
        return LunarDataTable.rows[year - 1900];
    }
}
