/*
 * Month-view preferences, held as string values with derived on/off flags and stored as Option
 * rows in the group G_MONTH_SETTING. load reads the stored rows, and applyEntries writes the
 * defaults, then overrides them by name. save flattens the object with buildEntries and passes the
 * whole list to replaceAllMonthSettings. Each flag setter stores the raw string and sets its flag
 * only for exactly "Y". getInstance caches the first loaded object, and save does not replace that
 * cached object.
 */
package com.syvedex.calendar.holiday;

import android.content.Context;

import com.syvedex.calendar.CalendarConstants;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Option;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.data.YearEvent;

import java.util.ArrayList;
import java.util.List;

public class Settings {
	private static Settings instance = null;
	private int themeColor;
	private String style;
	
	/**
	 * Raw stored values; a setter keeps each string in step with its flag below.
	 */
	private String iljin;
	private String lunar;
	private String holiday;
	private String anniversary;
	private String solarTerms;
	private String seasonalCustoms;
	private String notes;
	private String oneLineNotes;
	private String event;
	private String alarm;
	private String notiSound;
	private int snoozeIndex;

	/**
	 * Derived from the strings above; nothing sets these except those setters.
	 */
	private boolean iljinOn;
	private boolean lunarOn;
	private boolean holidayOn;
	private boolean anniversaryOn;
	private boolean solarTermsOn;
	private boolean seasonalCustomsOn;
	private boolean notesOn;
	private boolean oneLineNotesOn;
	private boolean eventOn;
	private boolean alarmOn;
	
	/**
	 * Always builds a fresh object from the database; getInstance is the caching path.
	 */
	protected static Settings load(Context context) {
		OptionDao dao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
		List<Option> list = dao.listMonthSettings();
		Settings setting = new Settings();
		applyEntries(setting, list);
		return setting;
	}
	
	protected static Option makeEntry(String groupId, String name, String value) {
		Option option = new Option();
		option.setGroupId(groupId);
		option.setName(name);
		option.setValue(value);
		return option;
	}
	
	public static void save(Context context, Settings setting) {
		List<Option> list = new ArrayList<Option>();
		OptionDao dao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
		String groupId = "G_MONTH_SETTING";
		buildEntries(setting, list, groupId);
		// The list holds all fourteen entries, so the stored rows reflect this object's full
		// state.
		dao.replaceAllMonthSettings(list);
	}
	
	/**
	 * Defaults come first, so any name missing from the list keeps its default. Unknown names are
	 * ignored, and a later row with the same name overwrites an earlier one. theme_color and
	 * snooze_index go through Integer.valueOf, which throws NumberFormatException for a
	 * non-numeric value.
	 */
	protected static void applyEntries(Settings setting, List<Option> entryList) {
		// defaults, overridden by any stored entries
		setting.setStyle("style1");
		setting.setIljin("Y");
		setting.setLunar("Y");
		setting.setHoliday("Y");
		setting.setAnniversary("Y");
		setting.setSolarTerms("Y");
		setting.setSeasonalCustoms("Y");
		setting.setNotes("Y");
		setting.setOneLineNotes("Y");
		setting.setEvent("Y");
		setting.setAlarm("Y");
		setting.setThemeColor(8);
		setting.setNotiSound(CalendarConstants.defaultRingtoneMarker);
		setting.setSnoozeIndex(CalendarConstants.defaultSnoozeIndex);
		if (entryList != null) {
			for (Option entry : entryList) {
				if ("anniversary".equals(entry.getName())) {
					setting.setAnniversary(entry.getValue());
				} else if ("holiday".equals(entry.getName())) {
					setting.setHoliday(entry.getValue());
				} else if ("Iljin".equals(entry.getName())) {
					setting.setIljin(entry.getValue());
				} else if ("lunar".equals(entry.getName())) {
					setting.setLunar(entry.getValue());
				} else if ("Notes".equals(entry.getName())) {
					setting.setNotes(entry.getValue());
				} else if ("Seasonal Customs".equals(entry.getName())) {
					setting.setSeasonalCustoms(entry.getValue());
				} else if ("solar_terms".equals(entry.getName())) {
					setting.setSolarTerms(entry.getValue());
				} else if ("Style".equals(entry.getName())) {
					setting.setStyle(entry.getValue());
				} else if ("OneLineNotes".equals(entry.getName())) {
					setting.setOneLineNotes(entry.getValue());
				} else if ("Event".equals(entry.getName())) {
					setting.setEvent(entry.getValue());
				} else if ("Alarm".equals(entry.getName())) {
					setting.setAlarm(entry.getValue());
				} else if ("theme_color".equals(entry.getName())) {
					setting.setThemeColor(Integer.valueOf(entry.getValue()));
				} else if ("noti_sound".equals(entry.getName())) {
					setting.setNotiSound(entry.getValue());
				} else if ("snooze_index".equals(entry.getName())) {
					setting.setSnoozeIndex(Integer.valueOf(entry.getValue()));
				}
			}
		}
	}
	
	/**
	 * The names here must match those read in applyEntries exactly, including case and the space
	 * in "Seasonal Customs", or a saved value comes back as its default. String.valueOf turns a
	 * null noti_sound into the string "null".
	 */
	protected static void buildEntries(Settings setting, List<Option> entryList, String groupId) {
		entryList.add(makeEntry(groupId, "anniversary", setting.getAnniversary()));
		entryList.add(makeEntry(groupId, "holiday", setting.getHoliday()));
		entryList.add(makeEntry(groupId, "Iljin", setting.getIljin()));
		entryList.add(makeEntry(groupId, "lunar", setting.getLunar()));
		entryList.add(makeEntry(groupId, "Notes", setting.getNotes()));
		entryList.add(makeEntry(groupId, "Seasonal Customs", setting.getSeasonalCustoms()));
		entryList.add(makeEntry(groupId, "solar_terms", setting.getSolarTerms()));
		entryList.add(makeEntry(groupId, "OneLineNotes", setting.getOneLineNotes()));
		entryList.add(makeEntry(groupId, "Event", setting.getEvent()));
		entryList.add(makeEntry(groupId, "Alarm", setting.getAlarm()));
		entryList.add(makeEntry(groupId, "theme_color", String.valueOf(setting.getThemeColor())));
		entryList.add(makeEntry(groupId, "noti_sound", String.valueOf(setting.getNotiSound())));
		entryList.add(makeEntry(groupId, "snooze_index", String.valueOf(setting.getSnoozeIndex())));
		entryList.add(makeEntry(groupId, "Style", setting.getStyle()));
	}
	
	/**
	 * The first call loads from the database with the given context; later calls return that same
	 * object whatever context is passed.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (instance == null) {
			synchronized (Settings.class) {
				if (instance == null) {
					instance = Settings.load(context);
				}
			}
		}
		return instance;
	}
	
	public int getThemeColor() {
		return themeColor;
	}
	
	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	public void setStyle(String style) {
		this.style = style;
	}
	
	/**
	 * Maps each event type code to one flag: "t1" holiday, "t4" anniversary, "t2" solar terms,
	 * "t3" seasonal customs. A null event or any other type gives false.
	 */
	public boolean isItemEnabled(YearEvent event) {
		if (event != null) {
			if ("t1".equals(event.getType())) {
				return holidayOn;
			} else if ("t4".equals(event.getType())) {
				return anniversaryOn;
			} else if ("t2".equals(event.getType())) {
				return solarTermsOn;
			} else if ("t3".equals(event.getType())) {
				return seasonalCustomsOn;
			}
		}
		return false;
	}
	
	public int getSnoozeIndex() {
		return snoozeIndex;
	}
	
	public void setSnoozeIndex(int snoozeIndex) {
		this.snoozeIndex = snoozeIndex;
	}

	public void setIljin(String iljin) {
		this.iljin = iljin;
		iljinOn = "Y".equals(iljin);
	}

	public String getStyle() {
		return style;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
		lunarOn = "Y".equals(lunar);
	}

	public String getIljin() {
		return iljin;
	}

	public void setHoliday(String holiday) {
		this.holiday = holiday;
		holidayOn = "Y".equals(holiday);
	}

	public void setAnniversary(String anniversary) {
		this.anniversary = anniversary;
		anniversaryOn = "Y".equals(anniversary);
	}

	public boolean isIljinOn() {
		return iljinOn;
	}

	public String getLunar() {
		return lunar;
	}

	public void setSolarTerms(String solarTerms) {
		this.solarTerms = solarTerms;
		solarTermsOn = "Y".equals(solarTerms);
	}

	public boolean isLunarOn() {
		return lunarOn;
	}

	public void setSeasonalCustoms(String seasonalCustoms) {
		this.seasonalCustoms = seasonalCustoms;
		seasonalCustomsOn = "Y".equals(seasonalCustoms);
	}

	public String getHoliday() {
		return holiday;
	}

	public void setNotes(String notes) {
		this.notes = notes;
		notesOn = "Y".equals(notes);
	}

	public String getAnniversary() {
		return anniversary;
	}

	public void setOneLineNotes(String oneLineNotes) {
		this.oneLineNotes = oneLineNotes;
		oneLineNotesOn = "Y".equals(oneLineNotes);
	}

	public String getSolarTerms() {
		return solarTerms;
	}

	public void setNotiSound(String notiSound) {
		this.notiSound = notiSound;
	}
	
	public void setEvent(String event) {
		this.event = event;
		eventOn = "Y".equals(event);
	}

	public boolean isSolarTermsOn() {
		return solarTermsOn;
	}

	public String getSeasonalCustoms() {
		return seasonalCustoms;
	}
	
	public void setAlarm(String alarm) {
		this.alarm = alarm;
		alarmOn = "Y".equals(alarm);
	}

	public String getNotes() {
		return notes;
	}

	public boolean isNotesOn() {
		return notesOn;
	}

	public String getOneLineNotes() {
		return oneLineNotes;
	}

	public boolean isOneLineNotesOn() {
		return oneLineNotesOn;
	}
	
	public String getNotiSound() {
		return notiSound;
	}

	public String getEvent() {
		return event;
	}

	public boolean isEventOn() {
		return eventOn;
	}

	public String getAlarm() {
		return alarm;
	}

	public boolean isAlarmOn() {
		return alarmOn;
	}
}
