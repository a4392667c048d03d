package com.syvedex.calendar.holiday;

/**
 * A built-in event of the registry. Its category code ("ah", "aa", "bh3", "bh", "ba", "ca") names
 * its string resource; the code's first letter is its group: "a" solar holidays and days, "b"
 * lunar holidays and customs, "c" days given by week and weekday.
 */
public class UserEvent {
    /**
     * Each value is the first character of a category code, as getGroup() returns it.
     */
    public static final String PUBLIC_GROUP = "a";
    public static final String TRADITIONAL_GROUP = "b";
    public static final String COMMEMORATIVE_GROUP = "c";
    public static final String SEASONAL_GROUP = "d";

    private final String category;
    private final String date;
    private final String name;
    private final boolean holiday;

    public UserEvent(String category, String date, String name, boolean holiday) {
        this.category = category;
        this.date = date;
        this.name = name;
        this.holiday = holiday;
    }

    public String getCategory() {
        return category;
    }

    /**
     * For example, "bh3" gives "b". A null or empty category throws here.
     */
    public String getGroup() {
        return category.substring(0, 1);
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public boolean isHoliday() {
        return holiday;
    }
}
