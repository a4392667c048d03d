/*
 * Builds the calendar data that the screens and widgets show. loadMonth and loadDayEvents first
 * call ensureYearLoaded, which fills the database with one year's generated events (public,
 * lunar-based and weekday-rule days) once, guarded by a per-year marker row. They then read the
 * stored rows, replace resource-name keys with localized text and add lunar solar-term entries.
 * The rest stores one-time flags and the version code in one SharedPreferences file, formats date
 * labels from EventRecord fields, and tells the three widget providers to refresh on a background
 * thread.
 */
package com.syvedex.calendar.alarm;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.syvedex.calendar.CalendarWidgetProvider4;
import com.syvedex.calendar.CalendarWidgetProvider5;
import com.syvedex.calendar.R;
import com.syvedex.calendar.TodayWidgetProvider1;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.data.YearEvent;
import com.syvedex.calendar.data.YearEventDao;
import com.syvedex.calendar.holiday.HolidayRegistry;
import com.syvedex.calendar.holiday.MonthData;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.holiday.UserEvent;
import com.syvedex.common.AppConstants;
import com.syvedex.common.AppInfo;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarDataLoader {

    /**
     * Orders events by their type string, for example "t1" before "t2" before "t4".
     * addLunarDayEvent uses it so that each day's list stays grouped by type after a lunar entry
     * is appended.
     */
    private static Comparator<YearEvent> typeComparator = new Comparator<YearEvent>() {

		public int compareTypes(YearEvent l1, YearEvent l2) {
			return l1.getType().compareTo(l2.getType());
		};

		@Override
		public int compare(YearEvent l1, YearEvent l2) {
			return compareTypes(l1, l2);
		}

    };


    /**
     * Returns the month's grid, one lunar record per grid cell, and a map from a "yyyyMMdd" key to
     * that day's enabled events, sorted by type when a lunar entry was added.
     */
    public static MonthData loadMonth(Context context, int year, int month,  Settings settings) {

    	YearEventDao yearEventDao = CalendarDatabase.getInstance(context).getDao(YearEventDao.class);

		MonthData monthData = new MonthData(year, month);

    	CalendarDate[][] grid =  CalendarUtils.getMonthGrid(year, month);
    	monthData.setGrid(grid);

    	// Asks for exactly rows*7 records, starting at the grid's first cell, so cell (i, j)
    	// matches record i*7+j in the solar-term loop below.
    	List<EventRecord> holidays = LunarCalendar.getCalendarDays(context, grid[0][0], grid.length * 7);
    	monthData.setHolidays(holidays);

    	// Must run before the query, or a year never seen before would return no rows.
    	ensureYearLoaded(context, year);

    	List<YearEvent> yearEvents = yearEventDao.getYearEvents(year, month);
        HashMap<String, List<YearEvent>> eventMap = new HashMap();

        if (yearEvents != null) {
            for (YearEvent e : yearEvents) {

            	if (settings.isItemEnabled(e)) {
                    // For year 2024, month 3, day 5 this gives "20240305". The solar-term loop
                    // keys by day.toYmdString(), so both must produce this same form for one day's
                    // entries to share a list.
                    String key = String.format("%04d%02d%02d", e.getYear(), e.getMonth(), e.getDay());

                    List<YearEvent> elist = eventMap.get(key);
                    if (StringUtils.isNotBlank(e.getName())) {
                    	// The stored name is a string-resource name. It is replaced in place on
                    	// the returned entity, and becomes AppConstants.EMPTY when no such
                    	// resource exists.
                    	e.setName(getStringResource(context, e.getName()));
                    }

                    if (elist == null) {
                        elist = new ArrayList<>();
                        eventMap.put(key, elist);
                    }
                    elist.add(e);
				}
            }

        }
        if (settings.isSolarTermsOn()) {
            List<EventRecord> dayRecords = monthData.getHolidays();
            if (dayRecords != null) {
                for (int i = 0; i < grid.length; i++) {
                	for (int j = 0; j < grid[i].length; j++) {
                        CalendarDate day = grid[i][j];
                        int index = i*7 + j;

                        // Any exception for one cell, such as a record list shorter than the grid,
                        // skips only that cell; the other days still get their entries.
                        try {
                            EventRecord rec = dayRecords.get(index);
                            // A non-null location marks a solar-term day, and that text becomes
                            // the event name.
                            if (rec.getLocation() != null) {
                                String key = day.toYmdString();
                                List<YearEvent> elist = eventMap.get(key);
                                if (elist == null) {
                                    elist = new ArrayList<YearEvent>();
                                    eventMap.put(key, elist);
                                }
                                addLunarDayEvent(day, elist, rec);
                            }

                        } catch (Exception e) {
                         // Do nothing...
                        }
                	}

                }

            }

        }
    	monthData.setEventMap(eventMap);

    	return monthData;

    }


    /**
     * Resources.getIdentifier returns 0 when no resource has that name and type.
     */
    public static int getResourceId(Context context, String name, String type) {
    	return context.getResources().getIdentifier(name, type, context.getPackageName());
    }


    /**
     * Returns 0 when saveVersionCode has never run, so isVersionCurrent is false on a first start.
     */
    public static int getSavedVersionCode(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvedex.calendar.pref", Activity.MODE_PRIVATE);
    	return sharedPreferences.getInt("v_code", 0);
    }


    public static void saveVersionCode(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvedex.calendar.pref", Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putInt("v_code", AppInfo.getVersionCode(context));
    	// commit writes synchronously, so the stored value is in place when this returns.
    	editor.commit();
    }

    public static boolean isVersionCurrent(Context context) {
    	int code = AppInfo.getVersionCode(context);
    	return (getSavedVersionCode(context) == code);
    }



    public static String getLocalizedNumber(int i) {
    	return formatNumber(Locale.getDefault(), i);
    }


    public static boolean isMainGuideShown(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvedex.calendar.pref", Activity.MODE_PRIVATE);
    	return sharedPreferences.getBoolean("m_guide", false);
    }

    public static void setMainGuideShown(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvedex.calendar.pref", Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putBoolean("m_guide", true);
    	editor.commit();
    }

    public static boolean isDetailGuideShown(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvedex.calendar.pref", Activity.MODE_PRIVATE);
    	return sharedPreferences.getBoolean("d_guide", false);
    }

    public static void setDetailGuideShown(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.syvedex.calendar.pref", Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putBoolean("d_guide", true);
    	editor.commit();
    }


    /**
     * The record's title holds a date in "yyyyMMdd" form and its memo holds the text. For example
     * "20240305" with memo "Name" gives "3.5 Name", prefixed with the calendar_lunar_yun string
     * when the record is all-day. The title must have at least 8 digits, or substring or parseInt
     * throws.
     */
    public static String formatDateTitle(Context context, EventRecord rec) {

    	StringBuilder builder = new  StringBuilder();
    	String date = rec.getTitle();
    	String title = rec.getMemo();

    	int month =  Integer.parseInt(date.substring(4, 6));
    	int day =  Integer.parseInt(date.substring(6, 8));

    	if (rec.isAllDay()) {
    		builder.append(context.getResources().getString(R.string.calendar_lunar_yun));
    	}
    	builder.append(Integer.toString(month));
    	builder.append(".");
    	builder.append(Integer.toString(day));
    	builder.append(" ");

    	builder.append(title);

    	return builder.toString();
    }


    /**
     * Puts the text first, then a newline only when both parts are shown, then the date with a
     * trailing space, as in "Name\n3.5 ". Returns an empty string when the date or text is null.
     */
    public static String formatDateParts(Context context, EventRecord rec, boolean showDate, boolean showTitle) {

    	StringBuilder builder = new  StringBuilder();
    	String date = rec.getTitle();
    	String title = rec.getMemo();

    	if (date == null || title == null) return builder.toString();

    	int month =  Integer.parseInt(date.substring(4, 6));
    	int day =  Integer.parseInt(date.substring(6, 8));

    	if (showTitle) {
    		builder.append(title);
    		if (showDate) {
    			builder.append("\n");
    		}
    	}

    	if (showDate) {
	    	if (rec.isAllDay()) {
	    		builder.append(context.getResources().getString(R.string.calendar_lunar_yun));
	    	}
	    	builder.append(Integer.toString(month));
	    	builder.append(".");
	    	builder.append(Integer.toString(day));
	    	builder.append(" ");
    	}

    	return builder.toString();
    }


    /**
     * Puts the date first with no separator before the text, as in "3.5Name" for the example
     * above.
     */
    public static String formatDateOptional(Context context, EventRecord rec, boolean showDate, boolean showTitle) {

    	StringBuilder builder = new  StringBuilder();
    	String date = rec.getTitle();
    	String title = rec.getMemo();

    	if (date == null || title == null) return builder.toString();

    	int month =  Integer.parseInt(date.substring(4, 6));
    	int day =  Integer.parseInt(date.substring(6, 8));

    	if (showDate) {
	    	if (rec.isAllDay()) {
	    		builder.append(context.getResources().getString(R.string.calendar_lunar_yun));
	    	}
	    	builder.append(Integer.toString(month));
	    	builder.append(".");
	    	builder.append(Integer.toString(day));
    	}

    	if (showTitle) {
    		builder.append(title);
    	}

    	return builder.toString();
    }


    /**
     * Builds the same string as formatDateTitle, but returns an empty string instead of failing
     * when the date or text is null.
     */
    public static String formatDateWithName(Context context, EventRecord rec) {

    	StringBuilder builder = new  StringBuilder();
    	String date = rec.getTitle();
    	String title = rec.getMemo();

    	if (date == null || title == null) return builder.toString();

    	int month =  Integer.parseInt(date.substring(4, 6));
    	int day =  Integer.parseInt(date.substring(6, 8));

    	if (rec.isAllDay()) {
    		builder.append(context.getResources().getString(R.string.calendar_lunar_yun));
    	}

    	builder.append(Integer.toString(month));
    	builder.append(".");
    	builder.append(Integer.toString(day));
    	builder.append(" ");

    	builder.append(title);

    	return builder.toString();
    }


    /**
     * A null input returns null. The limit of Integer.MAX_VALUE keeps trailing empty strings, so
     * "a\n\n" gives ["a", "", ""] rather than ["a"].
     */
    public static String[] splitLines(String s) {
    	String[] parts = null;
    	if (s != null) {
        	parts = s.split("\n", Integer.MAX_VALUE);
        	if (parts != null) {
            	for (int i = 0; i < parts.length; i++) {
            		if (parts[i] == null) {
            			parts[i] = AppConstants.EMPTY;
            		}
            	}
        	}
    	}
    	return parts;
    }


    public static String[] splitByDelimiter(String s) {
    	String[] parts = null;
    	if (s != null) {
        	// split treats the separator as a regular expression; these characters have no special
        	// meaning, so it matches literally. The large limit keeps trailing empty fields here
        	// too.
        	parts = s.split("##!!##", Integer.MAX_VALUE);
        	if (parts != null) {
            	for (int i = 0; i < parts.length; i++) {
            		if (parts[i] == null) {
            			parts[i] = AppConstants.EMPTY;
            		}
            	}
        	}
    	}
    	return parts;
    }


    /**
     * Korean, Japanese and Chinese get plain digits, and every other language gets an English
     * ordinal suffix.
     */
    public static String formatNumber(Locale locale, int i) {
    	String language = locale.getLanguage();
        if ("ko".equals(language) || "ja".equals(language) || "zh".equals(language)) {
            return Integer.toString(i);
        }
        return toOrdinal(i);
    }

    private static String toOrdinal(int i) {
        StringBuilder buf = new StringBuilder();
        buf.append(i);

        // 11, 12 and 13 take "th" despite their last digit: 112 gives "112th", while 22 gives
        // "22nd" and 103 gives "103rd".
        int lastTwoDigits = i % 100;
        int lastDigit = i % 10;

        if (11 <= lastTwoDigits && lastTwoDigits <= 13) {
        	buf.append("th");
        } else {
        	switch (lastDigit) {
        	case 1:
        		buf.append("st");
        		break;
        	case 2:
        		buf.append("nd");
        		break;
        	case 3:
        		buf.append("rd");
        		break;
        	default:
        		buf.append("th");
        		break;
        	}
        }

        return buf.toString();
    }


    /**
     * Returns AppConstants.EMPTY when the lookup fails; an id of 0 from getResourceId makes
     * getString throw, and that exception is caught here.
     */
    public static String getStringResource(Context context, String name) {
    	String result = AppConstants.EMPTY;
    	Resources res = context.getResources();
    	try {
        	int resId = getResourceId(context, name, "string");
        	result = res.getString(resId);
    	} catch (Exception e) {
    		// Do nothing...
    	}
    	return result;
    }


    /**
     * Unlike loadMonth, this applies no settings filter and always adds the given lunar record
     * when it has a location. It can return null when the query returns null and there is no lunar
     * record.
     */
    public static List<YearEvent> loadDayEvents(Context context, CalendarDate day, int year, int month, int dayOfMonth, EventRecord lunar) {

    	YearEventDao yearEventDao = CalendarDatabase.getInstance(context).getDao(YearEventDao.class);

    	ensureYearLoaded(context, year);

    	List<YearEvent> yearEvents = yearEventDao.getYearEventsOnDate(year, month, dayOfMonth);

        if (yearEvents != null) {
            for (YearEvent e : yearEvents) {
            	if (StringUtils.isNotBlank(e.getName())) {
                	e.setName(getStringResource(context, e.getName()));
            	}
            }

        }

        if (lunar != null && lunar.getLocation() != null) {
            if (yearEvents == null) {
            	yearEvents = new ArrayList<>();
            }
            addLunarDayEvent(day, yearEvents, lunar);
        }

        return yearEvents;
    }


    public static boolean hasHolidayEvent(List<YearEvent> events) {
    	if (events != null) {
    		for (YearEvent e : events) {
    			// "t1" is the type that the year builders give to holiday days.
    			if ("t1".equals(e.getType())) {
    		        return true;
    			}
    		}
    	}
    	return false;
    }


    /**
     * After an edit screen changed data: the anniversary cache is read again, then the widgets are
     * updated.
     */
    public static void reload(Activity activity) {
    	EventCache.reload(activity);
    	scheduleWidgetUpdate(activity);
    }


    /**
     * Runs off the calling thread. It tells BackupManager that data changed, then sends the
     * DATA_CHANGED action to each of the three widget providers.
     */
    public static void scheduleWidgetUpdate(final Context context) {
    	Runnable r = new Runnable() {

			@Override
			public void run() {

		    	new BackupManager(context).dataChanged();

		    	sendWidgetBroadcast(context, CalendarWidgetProvider4.class);
		    	sendWidgetBroadcast(context, CalendarWidgetProvider5.class);
		    	sendWidgetBroadcast(context, TodayWidgetProvider1.class);
			}

    	};
    	new Thread(r).start();
    }


    /**
     * The static synchronized method and the inner block both hold the CalendarDataLoader class
     * lock, so only one year is built at a time. The marker is checked again under the lock, so a
     * caller that waited behind a build sees the marker and skips the work.
     */
    private static synchronized void loadYearData(Context context, int year) {

		OptionDao optionDao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
		YearEventDao yearEventDao = CalendarDatabase.getInstance(context).getDao(YearEventDao.class);

		synchronized(CalendarDataLoader.class) {

			if (optionDao.findYData(year) == null) {

				// Clears rows and any marker left by an earlier build of this year that did not
				// finish, so a rebuild does not duplicate events.
				yearEventDao.deleteYear(year);
				optionDao.deleteYData(year);

				List<YearEvent> yearEvents = new ArrayList<>();

			 	addPublicHolidayEvents(context, year, yearEvents);

			 	addSpecialDayEvents(context, year, yearEvents);

			 	addCommemorativeDayEvents(context, year, yearEvents);

			 	ExtraYearEvents.addEvents(context, year, yearEvents);

				// The marker is written after the events, so the unlocked check in
				// ensureYearCached passes only once they are there, and an interruption between
				// the two leaves the year unmarked, to be built again.
			 	yearEventDao.insertYearEvents(yearEvents);
				optionDao.insertYData(year);
			}
		}
    }


	/**
	 * A date with 8 characters is "yyyyMMdd" and applies only in that year; any other date is read
	 * as a yearly "MMdd". Holidays get type t1 and other days t4.
	 */
	private static void addPublicHolidayEvents(Context context, int year, List<YearEvent> yearEvents) {

		List<UserEvent> publicHolidays = HolidayRegistry.instance.getPublicHolidays().getItems();
		if (publicHolidays != null) {
			for (UserEvent e : publicHolidays) {
				YearEvent ye = new YearEvent();
				ye.setYear(year);

				int m = -1;
				int d = -1;

				String date = e.getDate();
				if (date.length() == 8) {
					int y = Integer.valueOf(date.substring(0, 4));
					if (y == year) {
						m = Integer.valueOf(date.substring(4, 6));
						d = Integer.valueOf(date.substring(6, 8));
					} else {
						continue;
					}
				} else {
					m = Integer.valueOf(date.substring(0, 2));
					d = Integer.valueOf(date.substring(2, 4));
				}

				ye.setMonth(m);
				ye.setDay(d);
				if (e.isHoliday()) {
					ye.setType("t1");
				} else {
					ye.setType("t4");
				}
				// The name is a resource name, category plus raw date, that loadMonth and
				// loadDayEvents later resolve to localized text.
				ye.setName("calendar_" + e.getCategory() + e.getDate());

				yearEvents.add(ye);
			}
		}
	}


	private static void addSpecialDayEvents(
			Context context, int year, List<YearEvent> yearEvents) {

		List<UserEvent> traditionalHolidays = HolidayRegistry.instance.getTraditionalHolidays().getItems();
		if (traditionalHolidays != null) {

			for (UserEvent event : traditionalHolidays) {

		    	// The first four characters of the date are a lunar month and day. Joined to the
		    	// year, they are converted to a solar "yyyyMMdd" date, and each entry's year is
		    	// read from that result rather than from the argument.
		    	String date = LunarCalendar.getLunarText(context, String.valueOf(year) + event.getDate().substring(0, 4), false);
				CalendarDate calendarDate = CalendarDate.parse(date);
				if ("bh3".equals(event.getCategory())) {

					YearEvent ye = new YearEvent();
					ye.setYear(Integer.valueOf(date.substring(0, 4)));
					ye.setMonth(Integer.valueOf(date.substring(4, 6)));
					ye.setDay(Integer.valueOf(date.substring(6, 8)));

					ye.setType("t1");
					ye.setName("calendar_" + event.getCategory() + event.getDate());
					yearEvents.add(ye);

					// the day before and the day after are holidays too
					CalendarDate preDate = CalendarUtils.addDays(calendarDate, -1);
					// These neighbour entries carry no name, only the holiday type, and may fall
					// into another month or year.
					String preYmd = preDate.toYmdString();
					ye = new YearEvent();
					ye.setYear(Integer.valueOf(preYmd.substring(0, 4)));
					ye.setMonth(Integer.valueOf(preYmd.substring(4, 6)));
					ye.setDay(Integer.valueOf(preYmd.substring(6, 8)));
					ye.setType("t1");
					yearEvents.add(ye);

					CalendarDate postDate = CalendarUtils.addDays(calendarDate, 1);
					String postYmd = postDate.toYmdString();
					ye = new YearEvent();
					ye.setYear(Integer.valueOf(postYmd.substring(0, 4)));
					ye.setMonth(Integer.valueOf(postYmd.substring(4, 6)));
					ye.setDay(Integer.valueOf(postYmd.substring(6, 8)));
					ye.setType("t1");
					yearEvents.add(ye);

				} else if ("bh".equals(event.getCategory()) ){
					YearEvent ye = new YearEvent();
					ye.setYear(Integer.valueOf(date.substring(0, 4)));
					ye.setMonth(Integer.valueOf(date.substring(4, 6)));
					ye.setDay(Integer.valueOf(date.substring(6, 8)));

					ye.setType("t1");
					ye.setName("calendar_" + event.getCategory() + event.getDate());
					yearEvents.add(ye);

				} else {
					// Categories other than bh3 and bh become named entries of type t3.
					YearEvent ye = new YearEvent();
					ye.setYear(Integer.valueOf(date.substring(0, 4)));
					ye.setMonth(Integer.valueOf(date.substring(4, 6)));
					ye.setDay(Integer.valueOf(date.substring(6, 8)));

					ye.setType("t3");
					ye.setName("calendar_" + event.getCategory() + event.getDate());
					yearEvents.add(ye);
				}

			}

		}
	}


	private static void addCommemorativeDayEvents(
			Context context, int year, List<YearEvent> yearEvents) {

		List<UserEvent> commemorativeDays = HolidayRegistry.instance.getCommemorativeDays().getItems();
		if (commemorativeDays != null) {
			HashMap<String, CalendarDate[][]> gridCache = new HashMap<>();

			for (UserEvent event : commemorativeDays) {

				// date code: two-digit month, week number (or "F"), then day of week
				String dateCode = event.getDate();
				// For example, "0520" means month 5, week 2 and grid column 0. The final substring
				// takes everything after the week character.
				int month = Integer.valueOf(dateCode.substring(0, 2));
				String weekText = dateCode.substring(2, 3);
				int dayOfWeek = Integer.valueOf(dateCode.substring(3));

				String monthKey = String.valueOf(month);
				// The grid for each month is built once and reused for every rule in that month.
				CalendarDate[][] grid = gridCache.get(monthKey);
				if (grid == null) {
			    	grid =  CalendarUtils.getMonthGrid(year, month);
			    	gridCache.put(monthKey, grid);
				}

				int weekNo = 0;
				String result = null;
				if ("F".equals(weekText)) {
					// For "F", the last grid row is used when its cell in that column lies in the
					// month; otherwise the row above it, which must then hold the month's last
					// such weekday.
					if (CalendarUtils.isSameMonth(grid[grid.length-1][dayOfWeek], year, month)) {
						result = grid[grid.length-1][dayOfWeek].toMonthDayString();
					} else {
						result = grid[grid.length-2][dayOfWeek].toMonthDayString();
					}
				} else {
					weekNo = Integer.parseInt(weekText) -1;
					// When the first row's cell in that column belongs to the previous month, the
					// Nth weekday falls one row lower. For "0520" the week index goes from 1 to 2.
					if (!CalendarUtils.isSameMonth(grid[0][dayOfWeek], year, month)) {
						weekNo++;
					}
					result = grid[weekNo][dayOfWeek].toMonthDayString();
				}

				if (result != null) {
					YearEvent ye = new YearEvent();
					ye.setYear(year);
					ye.setMonth(Integer.valueOf(result.substring(0, 2)));
					ye.setDay(Integer.valueOf(result.substring(2, 4)));

					ye.setType("t4");
					ye.setName("calendar_" + event.getCategory() + event.getDate());
					yearEvents.add(ye);
				}


			}

		}
	}


	public static boolean ensureYearLoaded(Context context, int year) {
		return ensureYearCached(context, year, true);
	}


	/**
	 * Reads the marker without a lock. It returns true when the year is marked or was just built,
	 * and false only when the year is unmarked and loadData is false, which lets callers test for
	 * a year without building it.
	 */
	public static boolean ensureYearCached(Context context, int year, boolean loadData) {

		OptionDao optionDao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);

		if (optionDao.findYData(year) == null) {

			if (loadData) {
				loadYearData(context, year);
				return true;

			} else {
				return false;
			}

		} else {
			return true;
		}

	}

	/**
	 * Adds a type t2 entry named by the record's location, then re-sorts the list by type so the
	 * entry takes its place among that day's events.
	 */
	private static void addLunarDayEvent(CalendarDate day, List<YearEvent> elist, EventRecord rec) {
    	if (rec.getLocation() != null) {

	        String ymd = day.toYmdString();
	        YearEvent ye = new YearEvent();
	        ye.setYear(Integer.valueOf(ymd.substring(0, 4)));
	        ye.setMonth(Integer.valueOf(ymd.substring(4, 6)));
	        ye.setDay(Integer.valueOf(ymd.substring(6, 8)));

	        ye.setType("t2");
	        ye.setName(rec.getLocation());
	        elist.add(ye);
	        if (elist.size() > 1) {
		        Collections.sort(elist, typeComparator);
	        }
    	}
	}

	
	private static void sendWidgetBroadcast(Context context, Class widgetClass) {
    	Intent widgetUpdateIntent = new Intent(context, widgetClass);
    	// An explicit intent reaches only the named provider class, which must handle this custom
    	// action to refresh.
    	widgetUpdateIntent.setAction("com.syvedex.calendar.widget.DATA_CHANGED");
    	context.sendBroadcast(widgetUpdateIntent);
	}

}
