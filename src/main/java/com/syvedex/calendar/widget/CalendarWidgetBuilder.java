/*
 * Builds the month calendar grid in two forms: RemoteViews for the home-screen widget and ordinary
 * views for an in-app month grid. The widget path runs buildRemoteViews, which loads settings and
 * per-date maps, adds the weekday titles, then calls buildWeekRows; that method calls buildDayCell
 * and the item adders for each cell and wires the click PendingIntents. The in-app path runs
 * loadMonthGrid to build rows and cells. Each cell's content comes from a MonthCellLoader task,
 * which inflates views off the main thread and attaches them when it completes; refreshMonthGrid
 * reuses an already built grid. Both paths walk MonthData's grid row by row with seven columns and
 * look up memos, to-dos, anniversaries, schedules and alarm counts by the cell's date key. Static
 * lists of registered dates and lockCount, set through registerDate and lock and reset by
 * clearCaches, decide which cells refreshMonthGrid redraws.
 */
package com.syvedex.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.activity.CalendarDailyActivity;
import com.syvedex.calendar.activity.CalendarWidgetSettingsActivity;
import com.syvedex.calendar.adapter.CellParams;
import com.syvedex.calendar.alarm.CalendarColors;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.Option;
import com.syvedex.calendar.data.OptionDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.calendar.data.YearEvent;
import com.syvedex.calendar.holiday.ColoredLabel;
import com.syvedex.calendar.holiday.MonthData;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.DayEventsView;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;
import com.syvedex.common.StringUtils;
import com.syvedex.common.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarWidgetBuilder {

	/**
	 * Keys passed to ThemeStyles.getDayColor to pick a text color for a day number or an item
	 * line.
	 */
	public enum DayColorType {
		CurrentMonth(0), Saturday(1), Holiday(2), NotCurrentMonth(3), NrAnniversary(4), Anniversary(5), M24(6), SL60(7), MyAni(8);

		private int index;

		DayColorType(int index) {
			this.index = index;
		}
	}

	/**
	 * The length of this array is the seven grid columns that every loop here walks, and its
	 * values go in this order to getShortWeekday for the title row.
	 */
	private static int[]			WEEK_DAYS		= {
		1, 
		2, 
		3, 
		4, 
		5, 
		6, 
		7
	};

	private static Typeface		cachedTypeface	= null;

	/**
	 * Process-wide date keys filled by registerDate and read by shouldShowDate; each list keeps a
	 * key once and grows until clearCaches empties it.
	 */
	public static List<String> solarDates = new ArrayList<>();
	public static List<String> solarHolidays = new ArrayList<>();
	public static List<String> lunarHolidays = new ArrayList<>();
	
	/**
	 * While above zero, shouldShowDate returns true for every cell, so refreshMonthGrid redraws
	 * the whole grid; lock raises it by one and clearCaches sets it back to zero.
	 */
	public static int lockCount = 0;

	public static int getMyAniColor(int themeId) {
		return ThemeStyles.getDayColor(themeId, DayColorType.MyAni);
	}

	/**
	 * Color for a schedule line in the given theme: in the current month, type "t1" gives Holiday,
	 * "t4" Anniversary, "t3" NrAnniversary and "t2" M24, and any other type keeps CurrentMonth.
	 * Outside the current month the type is not read and NotCurrentMonth is used, so event is only
	 * dereferenced for current-month cells.
	 */
	public static int getDayTextColor(int themeId, Context context, YearEvent event, boolean isCurrent) {
		int color = ThemeStyles.getDayColor(themeId, DayColorType.CurrentMonth);

		if (isCurrent) {
			if ("t1".equals(event.getType())) {
				color = ThemeStyles.getDayColor(themeId, DayColorType.Holiday);
			} else if ("t4".equals(event.getType())) {
				color = ThemeStyles.getDayColor(themeId, DayColorType.Anniversary);
			} else if ("t3".equals(event.getType())) {
				color = ThemeStyles.getDayColor(themeId, DayColorType.NrAnniversary);
			} else if ("t2".equals(event.getType())) {
				color = ThemeStyles.getDayColor(themeId, DayColorType.M24);
			} 
		} else {
			color = ThemeStyles.getDayColor(themeId, DayColorType.NotCurrentMonth);
		}

		return color;
	}
	
	/**
	 * The Calendar is set to midnight of the date only to read its day of week; month is reduced
	 * by one because Calendar counts months from zero. The Saturday color is applied first, then a
	 * holiday or Sunday overrides it, so a holiday on a Saturday shows the Holiday color.
	 */
	private static int getDateColor(int themeId, CalendarDate date, boolean isCurrentMonth, boolean isHoliday) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(date.getYear(), date.getMonth()-1, date.getDay(), 0, 0, 0);

		int textColor = ThemeStyles.getDayColor(themeId, DayColorType.CurrentMonth);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (isCurrentMonth) {
			if (dayOfWeek == Calendar.SATURDAY) {
				textColor = ThemeStyles.getDayColor(themeId, DayColorType.Saturday);
			}
	
			if (isHoliday || dayOfWeek == Calendar.SUNDAY) {
				textColor = ThemeStyles.getDayColor(themeId, DayColorType.Holiday);
			}
		} else {
			textColor = ThemeStyles.getDayColor(themeId, DayColorType.NotCurrentMonth);
		}

		return textColor;
	}

	/**
	 * Same type-to-color mapping as the themed overload above, but every color comes through
	 * getColor and so from theme 0; the RemoteViews schedule items use this one.
	 */
	public static int getDayTextColor(Context context, YearEvent event, boolean isCurrent) {
		int color = getColor(context, DayColorType.CurrentMonth);

		if (isCurrent) {
			if ("t1".equals(event.getType())) {
				color = getColor(context, DayColorType.Holiday);
			} else if ("t4".equals(event.getType())) {
				color = getColor(context, DayColorType.Anniversary);
			} else if ("t3".equals(event.getType())) {
				color = getColor(context, DayColorType.NrAnniversary);
			} else if ("t2".equals(event.getType())) {
				color = getColor(context, DayColorType.M24);
			} 
		} else {
			color = getColor(context, DayColorType.NotCurrentMonth);
		}

		return color;
	}

	/**
	 * Looks up theme 0 whatever context is passed, so the widget's day and item colors come from
	 * theme 0 and not from the widget's theme setting.
	 */
	public static int getColor(Context context, DayColorType colorType) {
		return ThemeStyles.getDayColor(0, colorType);
	}

	/**
	 * Widget counterpart of the themed getDateColor: same Saturday, then holiday or Sunday order,
	 * with colors from getColor.
	 */
	private static int getDateColor(Context context, CalendarDate date, boolean isCurrentMonth, boolean isHoliday) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(date.getYear(), date.getMonth()-1, date.getDay(), 0, 0, 0);

		int textColor = getColor(context, DayColorType.CurrentMonth);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (isCurrentMonth) {
			if (dayOfWeek == Calendar.SATURDAY) {
				textColor = getColor(context, DayColorType.Saturday);
			}
	
			if (isHoliday || dayOfWeek == Calendar.SUNDAY) {
				textColor = getColor(context, DayColorType.Holiday);
			}
		} else {
			textColor = getColor(context, DayColorType.NotCurrentMonth);
		}

		return textColor;
	}

	/**
	 * Anniversary lines get MyAni in the current month and NotCurrentMonth otherwise.
	 */
	public static int getAniColor(Context context, boolean isCurrent) {
		int color = getColor(context, DayColorType.MyAni);

		if (!isCurrent) {
			color = getColor(context, DayColorType.NotCurrentMonth);
		}

		return color;
	}

	/**
	 * Loads everything the widget month needs before building views. Memo, event and alarm maps
	 * stay null when their setting is off, and buildWeekRows reads null as nothing to show; the
	 * to-do map is always loaded. The stored percentage becomes an alpha byte by pct * 255 / 100
	 * with integer division, e.g. 50 gives 127 and 100 gives 255. The returned container holds the
	 * filled calendar layout.
	 */
	public static RemoteViews buildRemoteViews(Context context, int appWidgetId, AppWidgetProviderInfo info, int year, int month) {
		OptionDao optionDao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
		WidgetConfig cs = WidgetConfig.load(context, appWidgetId);
		// transparency is stored as a percentage
		int trans = cs.getTransparency() * 255 / 100;
		int styleIndex = CalendarColors.indexOfName(cs.getStyle());
		MonthData monthData = CalendarDataLoader.loadMonth(context, year, month, cs);

		HashMap<String, Memo> memoMap = null;
		if (cs.isNotesOn()) {
			memoMap = CalendarDatabase.getInstance(context).getDao(MemoDao.class).getMapForMonth(year, month);
		}

		HashMap<String, Option> toDoMap = optionDao.mapToDoIcons(year, month);
		HashMap<String, List<Anniversary>> eventMap = null;
		HashMap<String, Integer> alarmMap = null;

		// The event map covers the whole year; buildWeekRows looks each cell up by its date key.
		if (cs.isEventOn()) {
			eventMap = EventCache.getYearMap(context, year);
		}
		if (cs.isAlarmOn()) {
			ReminderDao reminderDao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
			// Gives date key to alarm count; buildDayCell treats a missing key as zero alarms.
			alarmMap = ReminderScheduler.countByDate(context, year, month, true);
		}

		RemoteViews rvContainer = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_container);
		RemoteViews wvCalendar = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);

		// Title bar and calendar body both get alpha trans, the title from the theme color and the
		// body from the style index.
		wvCalendar.setInt(R.id.rl_title_container, "setBackgroundColor",
				ViewUtils.withAlpha(ThemeStyles.getQuinaryColor(cs.getThemeColor()), trans));
		wvCalendar.setInt(R.id.ll_calendar, "setBackgroundColor", CalendarColors.getGrayColor(styleIndex, trans));

		// Clears any children the container layout has, so it holds exactly this one calendar.
		rvContainer.removeAllViews(R.id.calendar_container);
		rvContainer.addView(R.id.calendar_container, wvCalendar);

		wvCalendar.setTextViewText(R.id.tv_yearMonth, formatYearMonth(context, year, month));
		// The title text and the four icon tints share the theme's text color.
		wvCalendar.setInt(R.id.tv_yearMonth, "setTextColor", ThemeStyles.getTextColor(cs.getThemeColor()));
		wvCalendar.setInt(R.id.iv_setting, "setColorFilter", ThemeStyles.getTextColor(cs.getThemeColor()));
		wvCalendar.setInt(R.id.iv_next_month, "setColorFilter", ThemeStyles.getTextColor(cs.getThemeColor()));
		wvCalendar.setInt(R.id.iv_today, "setColorFilter", ThemeStyles.getTextColor(cs.getThemeColor()));
		wvCalendar.setInt(R.id.iv_prev_month, "setColorFilter", ThemeStyles.getTextColor(cs.getThemeColor()));

		// Titles are appended to ll_calendar before the week rows, which puts them on the top
		// line.
		addWeekTitles(context, wvCalendar, styleIndex, trans);
		buildWeekRows(context, wvCalendar, monthData, memoMap, toDoMap, cs, styleIndex, trans, eventMap, alarmMap);

		// An exception from any of these steps skips the handlers after it, but the views are
		// still returned.
		try {
			wvCalendar.setOnClickPendingIntent(R.id.iv_prev_month, createPrevMonthIntent(context, appWidgetId, year, month));
			wvCalendar.setOnClickPendingIntent(R.id.iv_next_month, createNextMonthIntent(context, appWidgetId, year, month));
			wvCalendar.setOnClickPendingIntent(R.id.iv_today, createTodayIntent(context, appWidgetId, year, month));
			setSettingsClick(context, wvCalendar, R.id.iv_setting, appWidgetId);
		} catch (Exception e) {
		}

		return rvContainer;
	}

	private static RelativeLayout inflateDayCell(int themeId, Context context, LayoutInflater inflater, CalendarDate date,
			EventRecord day, boolean isCurrentMonth, boolean isHoliday, boolean isHighlighted, boolean showLunar, boolean showSolarTerm, 
			int alarmCount, Option toDo) {
		// Builds the date line of an in-app cell and is called from
		// MonthCellLoader.doInBackground. The date background starts hidden, so it shows only if
		// the today marker or the to-do icon sets it; the to-do call runs after the today marker
		// and gets the same image view.
		RelativeLayout dayLayout = (RelativeLayout) inflater.inflate(ThemeStyles.getWeekItem2Layout(themeId), null);

		TextView viewDate = (TextView) dayLayout.findViewById(R.id.tv_date);
		TextView viewLunar = (TextView) dayLayout.findViewById(R.id.tv_lunar);
		
		ImageView tvDateBg = (ImageView) dayLayout.findViewById(R.id.tv_date_bg);
		ImageView ivIcon = (ImageView) dayLayout.findViewById(R.id.iv_todicon);
		ImageView ivAlarm = (ImageView) dayLayout.findViewById(R.id.tv_alarm_bg);

		tvDateBg.setVisibility(ImageView.GONE);
		
		if (isHighlighted) {
			ThemeStyles.showTodayMarker(themeId, context, tvDateBg);
		}
		// A to-do whose value is blank draws no icon.
		if (toDo != null) {
			if (StringUtils.isNotBlank(toDo.getValue())) {
				ThemeStyles.setIcons(themeId, toDo, tvDateBg, ivIcon);
			}
		}
		if (alarmCount > 0) {
			ThemeStyles.showAlarmIcon(themeId, context, ivAlarm);
		}

		viewDate.setText(String.valueOf(date.getDay()));

		// The small line shows when either flag is on, with text from ThemeStyles.getStyleText;
		// otherwise it is hidden so an empty line takes no space.
		if (showLunar || showSolarTerm) {
			viewLunar.setText(ThemeStyles.getStyleText(themeId, context, day, showLunar, showSolarTerm));
			if (!isCurrentMonth) {
				viewLunar.setTextColor(ThemeStyles.getDayColor(themeId, DayColorType.NotCurrentMonth));
			}
		} else {
			viewLunar.setVisibility(TextView.GONE);
		}

		// Priority for the day number: another month's date is dimmed first; today uses the
		// theme's getWhiteBackground color, and a result of -1 falls back to the weekday or
		// holiday color; other days use the weekday or holiday color.
		if (!isCurrentMonth) {
			viewDate.setTextColor(ThemeStyles.getDayColor(themeId, DayColorType.NotCurrentMonth));
		} else if (isHighlighted) {
			int white = ThemeStyles.getWhiteBackground(themeId);
			if (white != -1) {
				viewDate.setTextColor(white);
			} else {
				viewDate.setTextColor(getDateColor(themeId, date, isCurrentMonth, isHoliday));
			}
		} else {
			viewDate.setTextColor(getDateColor(themeId, date, isCurrentMonth, isHoliday));
		}
		
		return dayLayout;
	}

	/**
	 * Zero width with weight 1 lets the seven cells split a row evenly, since addWeekRow gives
	 * each row a weight sum of 7.
	 */
	private static FrameLayout inflateWeekCell(int themeId, LayoutInflater inflater) {
		FrameLayout dayLayout = (FrameLayout) inflater.inflate(ThemeStyles.getWeekItem1Layout(themeId), null);

		LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		dayLayoutParams.weight = 1;
		dayLayout.setLayoutParams(dayLayoutParams);

		return dayLayout;
	}

	/**
	 * Zero height with weight 1 lets rows share the grid height; loadMonthGrid sets the grid's
	 * weight sum to the row count, so with six rows each gets a sixth. The row is attached to
	 * parent here, before its cells are added.
	 */
	private static LinearLayout addWeekRow(int themeId, LayoutInflater inflater, LinearLayout parent) {
		LinearLayout weekLayout = (LinearLayout) inflater.inflate(ThemeStyles.getWeekLayout(themeId), null);

		LinearLayout.LayoutParams weekLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		weekLayoutParams.weight = 1;
		weekLayout.setLayoutParams(weekLayoutParams);
		parent.addView(weekLayout);
		weekLayout.setWeightSum(7);
		
		return weekLayout;
	}

	/**
	 * One task per in-app cell. The constructor copies all inputs on the calling thread and claims
	 * the container through its tag; doInBackground inflates the cell's views into a list, and
	 * onPostExecute, which AsyncTask runs on the main thread, attaches them.
	 */
	private static class MonthCellLoader extends AsyncTask<CellParams, Void, Void> {

		private Context context; 
		private int themeId;
		private LayoutInflater inflater;
		private LinearLayout container;
		private CalendarDate date;
		private EventRecord day;
		private boolean isHoliday;
		private boolean isHighlighted;
		private boolean showLunar;
		private boolean showSolarTerm;
		private boolean showMemoFlag;
		private List<Anniversary> eventList;
		private List<YearEvent> scheduleList;
		Option toDo;
		private Memo memo;
		private boolean isCurrentMonth;
		/**
		 * Filled by doInBackground and read by onResult after the task finishes.
		 */
		List<View> views;

		int alarmCount;

		public MonthCellLoader(int themeId, Context context, LayoutInflater inflater, LinearLayout container, CalendarDate date, 
				EventRecord day, boolean isHoliday, boolean isHighlighted, Settings settings, 
				Option toDo, List<YearEvent> scheduleList, List<Anniversary> eventList, 
				Memo memo, boolean isCurrentMonth, int alarmCount) {
			this.themeId = themeId;
			this.context = context;
			this.inflater = inflater;
			this.container = container;
			this.date = date;
			this.day = day;
			this.isHoliday = isHoliday;
			this.isHighlighted = isHighlighted;
			// The three Settings flags are read at construction, so a settings change after the
			// task is created does not reach this cell.
			this.showLunar = settings.isLunarOn();
			this.showSolarTerm = settings.isIljinOn();
			this.showMemoFlag = settings.isOneLineNotesOn();
			this.toDo = toDo;
			this.scheduleList = scheduleList;
			this.eventList = eventList;
			this.memo = memo;
			this.isCurrentMonth = isCurrentMonth;
			this.alarmCount = alarmCount;
			// The newest loader of a cell owns it; an older one still pending adds nothing.
			container.setTag(R.id.weekDayLayout, this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}

		/**
		 * Views are added in list order: date line, anniversaries, schedules, memo. The tag check
		 * drops this result when a newer loader has claimed the same container, as
		 * refreshMonthGrid does after clearing it, so a cell never receives two sets of views.
		 */
		protected void onResult(Void result) {
			if (views != null && container.getTag(R.id.weekDayLayout) == this) {
				for (View view : views) {
					container.addView(view);
				}
			}
		}

		@Override
		protected Void doInBackground(CellParams... params) {
			views = new ArrayList<View>();

			views.add(inflateDayCell(themeId, context, inflater, date, day, isCurrentMonth, isHoliday, isHighlighted, showLunar, 
					showSolarTerm, alarmCount, toDo));

			// Anniversaries are added only for current-month cells, while schedules below are also
			// added for other-month cells with a dimmed color.
			if (eventList != null) {
				for (Anniversary event : eventList) {
					if (isCurrentMonth) {
						addEventView(themeId, inflater, event, views);
					}
				}
			}

			if (scheduleList != null) {
				for (YearEvent event : scheduleList) {
					addScheduleView(themeId, context, inflater, event, isCurrentMonth, views);
				}
			}

			// The memo view follows the one-line-notes setting captured in the constructor.
			if (memo != null) {
				addMemoView(context, themeId, showMemoFlag, memo, isCurrentMonth, views);	
			}
			
			return null;
		}
	}

	/**
	 * In-app anniversary line, colored with this theme's MyAni color.
	 */
	private static void addEventView(int themeId, LayoutInflater inflater, Anniversary event, List<View> views) {
		View v = inflater.inflate(ThemeStyles.getWeekItem3Layout(themeId), null);

		TextView t = (TextView) v.findViewById(R.id.calendar_item_event1);
		t.setText(event.getName());
		t.setTextColor(getMyAniColor(themeId));

		views.add(v);
	}

	/**
	 * Schedules with a blank name add no line; the color comes from the themed getDayTextColor.
	 */
	private static void addScheduleView(int themeId, Context context, LayoutInflater inflater, YearEvent event, boolean isCurrent, List<View> views) {
		if (StringUtils.isNotBlank(event.getName())) {
			View v = inflater.inflate(ThemeStyles.getWeekItem3Layout(themeId), null);

			TextView t = (TextView) v.findViewById(R.id.calendar_item_event1);
			t.setText(event.getName());
			t.setTextColor(getDayTextColor(themeId, context, event, isCurrent));

			views.add(v);
		}
	}

	/**
	 * Fills a linear layout with one title view per weekday.
	 */
	public static void fillWeekTitles(Context context, LayoutInflater inflater, LinearLayout parent) {
		// A weight sum of 7 with each title at weight 1 and zero width gives seven equal columns;
		// the white background is set whatever the theme.
		parent.setWeightSum(7);

		for (int i = 0; i < WEEK_DAYS.length; i++) {
			TextView title = (TextView) inflater.inflate(R.layout.calendar_title_item, null);

			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleParams.weight = 1;
			title.setLayoutParams(titleParams);
			title.setText(CalendarUtils.getShortWeekday(context, WEEK_DAYS[i]));
			title.setBackgroundColor(Color.WHITE);
			parent.addView(title);
		}
	}

	/**
	 * Appends the title row to ll_calendar, then one item per WEEK_DAYS entry in order; every item
	 * gets the same background, the style's holiday color with alpha trans.
	 */
	public static void addWeekTitles(Context context, RemoteViews rv, int styleIndex, int trans) {
		RemoteViews wvTitle = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_title);

		rv.addView(R.id.ll_calendar, wvTitle);

		int transColor;

		for (int i = 0; i < WEEK_DAYS.length; i++) {
			RemoteViews wvTitleItem = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_title_item);
			wvTitle.addView(R.id.ll_title, wvTitleItem);
			wvTitleItem.setTextViewText(R.id.tv_week_title, CalendarUtils.getShortWeekday(context, WEEK_DAYS[i]));
			transColor = CalendarColors.getHolidayColor(styleIndex, trans);
			wvTitleItem.setInt(R.id.tv_week_title, "setBackgroundColor", transColor);	
		}
	}

	/**
	 * Today's cell gets the theme's secondary color with alpha trans; every other cell gets the
	 * style's accent color.
	 */
	private static RemoteViews buildWeekDayBackground(Context context, int column, boolean isHighlighted, int styleIndex, int trans, WidgetConfig cs) {
		RemoteViews wvWeekDay = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_week_item1);
		
		if (isHighlighted) {
			int transColor1 = ViewUtils.withAlpha(ThemeStyles.getSecondaryColor(cs.getThemeColor()), trans);
			wvWeekDay.setInt(R.id.weekDayLayout, "setBackgroundColor", transColor1);
		} else {
			int transColor1 = CalendarColors.getAccentColor(styleIndex, trans);
			wvWeekDay.setInt(R.id.weekDayLayout, "setBackgroundColor", transColor1);			
		}
		
		return wvWeekDay;
	}

	/**
	 * The widget id is the request code, so each widget has its own settings PendingIntent, and
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing one. The activity needs a new task
	 * because it is started from outside any activity.
	 */
	private static void setSettingsClick(Context context, RemoteViews wvCalendar, int layoutId, int appWidgetId) {
		Intent intent1 = new Intent(context, CalendarWidgetSettingsActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.setAction("com.syvedex.calendar.activity.widget_setting_action");
		intent1.putExtra("appWidgetId", appWidgetId);

		PendingIntent pendingIntent1 = PendingIntent.getActivity(context, appWidgetId, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		wvCalendar.setOnClickPendingIntent(layoutId, pendingIntent1);
	}

	/**
	 * Computes the month before the shown one: month 1 of a year becomes month 12 of the year
	 * before. The request code is the widget id for prev, next and today alike; PendingIntent
	 * matching compares the action, so the three do not replace each other, and
	 * FLAG_UPDATE_CURRENT swaps in the new year and month extras.
	 */
	private static PendingIntent createPrevMonthIntent(Context context, int appWidgetId, int year, int month) {
		Intent intent1 = new Intent();

		int y = year;
		int m = month - 1;

		if (m <= 0) {
			y--;
			m = 12;
		}

		intent1.setAction("com.syvedex.calendar.widget.action.PREV_MONTH");
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent1.putExtra("year", y);
		intent1.putExtra("month", m);

		return PendingIntent.getBroadcast(context, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Month 12 becomes 13, which is over 12, so the year rises by one and the month becomes 1.
	 */
	private static PendingIntent createNextMonthIntent(Context context, int appWidgetId, int year, int month) {
		Intent intent1 = new Intent();

		int y = year;
		int m = month + 1;

		if (m > 12) {
			y++;
			m = 1;
		}

		intent1.setAction("com.syvedex.calendar.widget.action.NEXT_MONTH");
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent1.putExtra("year", y);
		intent1.putExtra("month", m);

		return PendingIntent.getBroadcast(context, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Only the action and the widget id travel with this broadcast; no year or month is added.
	 */
	private static PendingIntent createTodayIntent(Context context, int appWidgetId, int year, int month) {
		Intent intent1 = new Intent();

		intent1.setAction("com.syvedex.calendar.widget.action.TODAY");
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return PendingIntent.getBroadcast(context, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Gives the year, a space, then the short month string, with a zero put in front when that
	 * string is one character long, e.g. "3" becomes "03"; longer strings are used as they are.
	 */
	public static String formatYearMonth(Context context, int year, int month) {
		String m = CalendarUtils.getShortMonth(context, month);

		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(year)).append(" ");
		if (m.length() < 2) {
			sb.append("0");
		}
		sb.append(m);

		return sb.toString();
	}

	/**
	 * The date key is parsed as the request code, so a key that is not a number throws
	 * NumberFormatException; buildDayCell catches it and the cell is left without a tap action.
	 */
	private static void setDailyClick(Context context, RemoteViews wvWeekDay, int layoutId, String ymd, int cellIndex) {
		Intent intent = new Intent(context, CalendarDailyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.syvedex.calendar.activity.daily_action");
		intent.putExtra(CalendarDailyActivity.EXTRA_DATE, ymd);
		// One PendingIntent per date (not per cell index), so two widgets showing different months
		// do not overwrite each other's date extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(ymd), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		wvWeekDay.setOnClickPendingIntent(layoutId, pendingIntent);
	}

	// Adds the date line of a widget cell: icons, day number, lunar text and the click to open the day view.
	private static void buildDayCell(Context context, RemoteViews wvWeekDay, CalendarDate date, EventRecord day, 
			boolean isCurrentMonth, boolean isHoliday, boolean isHighlighted, WidgetConfig cs, 
			HashMap<String, List<Anniversary>> eventMap, HashMap<String, Integer> alarmMap, Option toDo, int cellIndex) {

		// The date line is added to the cell first so it sits above the item lines added later;
		// its background image starts hidden.
		RemoteViews rvDateLine = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_week_item2);

		wvWeekDay.addView(R.id.weekDayLayout, rvDateLine);

		rvDateLine.setViewVisibility(R.id.tv_date_bg, View.GONE);

		// option value holds "resourceId,color"
		if (toDo != null && StringUtils.isNotBlank(toDo.getValue())) {
			// Two comma-separated integers: the first becomes the image resource and the second
			// its color filter. With fewer than two parts the icon stays hidden, and extra parts
			// are ignored. A part that is not a number throws NumberFormatException, which is not
			// caught here.
			String parts[] = toDo.getValue().split(",");

			if (parts != null && parts.length > 1) {
				int resourceId = Integer.valueOf(parts[0]);
				int color = Integer.valueOf(parts[1]);

				rvDateLine.setImageViewResource(R.id.tv_date_bg, resourceId);
				rvDateLine.setInt(R.id.tv_date_bg, "setColorFilter", color);
				rvDateLine.setViewVisibility(R.id.tv_date_bg, View.VISIBLE);
			}
		}

		int alarmCount = 0;
		if (alarmMap != null) {
			Integer count = alarmMap.get(date.toYmdString());

			alarmCount = (count == null) ? 0 : count;
		}

		if (alarmCount > 0) {
			rvDateLine.setImageViewResource(R.id.tv_alarm_bg, R.drawable.ic_icon_alarm);
			rvDateLine.setViewVisibility(R.id.tv_alarm_bg, View.VISIBLE);
		}

		rvDateLine.setTextViewText(R.id.tv_date, String.valueOf(date.getDay()));

		// The widget takes the small line's text from CalendarDataLoader.formatDateParts, not from
		// ThemeStyles.
		if (cs.isLunarOn() || cs.isIljinOn()) {
			rvDateLine.setTextViewText(R.id.tv_lunar, CalendarDataLoader.formatDateParts(context, day, cs.isLunarOn(), 
					cs.isIljinOn()));
			if (!isCurrentMonth) {
				rvDateLine.setInt(R.id.tv_lunar, "setTextColor", getColor(context, DayColorType.NotCurrentMonth));
			}
		} else {
			rvDateLine.setViewVisibility(R.id.tv_lunar, View.GONE);
		}

		// Unlike inflateDayCell, the widget gives today's number no special color; today is marked
		// only by the background from buildWeekDayBackground.
		if (!isCurrentMonth) {
			rvDateLine.setInt(R.id.tv_date, "setTextColor", getColor(context, DayColorType.NotCurrentMonth));
		} else {
			rvDateLine.setInt(R.id.tv_date, "setTextColor", getDateColor(context, date, isCurrentMonth, isHoliday));
		}

		try {
			setDailyClick(context, wvWeekDay, R.id.weekDayLayout, date.toYmdString(), cellIndex);
		} catch (Exception e) {

		}
	}

	/**
	 * For each grid row a week layout is added to ll_calendar, then seven cells. The holiday list
	 * is read at row * 7 + column, e.g. row 2, column 3 reads entry 17, so it needs one entry per
	 * grid cell in row-major order. Each cell gets its date line, then anniversaries, schedules
	 * and memo labels, in that order.
	 */
	public static void buildWeekRows(Context context, RemoteViews wvCalendar, MonthData monthData, HashMap<String, Memo> memoMap, HashMap<String, Option> toDoMap, 
			WidgetConfig cs, int styleIndex, int trans, HashMap<String, List<Anniversary>> eventMap, HashMap<String, Integer> alarmMap) {
		CalendarDate[][] grid = monthData.getGrid();
		List<EventRecord> holidays = monthData.getHolidays();
		HashMap<String, List<YearEvent>> scheduleMap = monthData.getEventMap();
		RemoteViews wvWeek;
		RemoteViews wvWeekDay;

		for (int row = 0; row < monthData.getGrid().length; row++) {
			wvWeek = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_week);
			wvCalendar.addView(R.id.ll_calendar, wvWeek);

			CalendarDate[] days = grid[row];

			for (int column = 0; column < WEEK_DAYS.length; column++) {
				EventRecord day = holidays.get(row * 7 + column);
				CalendarDate date = days[column];
				String ymd = date.toYmdString();

				// Today is checked only for current-month cells, so a leading or trailing day of a
				// neighbouring month is never highlighted.
				boolean isCurrentMonth = CalendarUtils.isSameMonth(date, monthData.getYear(), monthData.getMonth());
				List<YearEvent> scheduleList = scheduleMap.get(ymd);
				boolean isHoliday = CalendarDataLoader.hasHolidayEvent(scheduleList);
				boolean isToday = false;
				
				if (isCurrentMonth) {
					if (CalendarUtils.isToday(date)) {
						isToday = true;
					}
				}
				
				// cell background
				wvWeekDay = buildWeekDayBackground(context, column, isToday, styleIndex, trans, cs);
				
				wvWeek.addView(R.id.ll_week, wvWeekDay);

				Option toDo = null;

				if (toDoMap != null) {
					toDo = toDoMap.get(ymd);
				}

				// day label
				buildDayCell(context, wvWeekDay, date, day, isCurrentMonth, isHoliday, isToday, cs, eventMap, alarmMap, toDo, row * 7 + column);

				// add anniversaries
				if (eventMap != null) {
					// In the widget, anniversaries are added for cells of any month, dimmed
					// outside the current month by getAniColor.
					List<Anniversary> eventList = eventMap.get(ymd);
					
					if (eventList != null) {
						for (Anniversary event : eventList) {
							addEventItem(context, wvWeekDay, event, isCurrentMonth);
						}
					}
				}

				// add schedules
				if (scheduleList != null) {
					for (YearEvent event : scheduleList) {
						addScheduleItem(context, wvWeekDay, event, isCurrentMonth);
					}
				}
				
				// add a memo item per line
				if (memoMap != null) {
					Memo memo = memoMap.get(ymd);

					if (memo != null) {
						addMemoItems(context, wvWeekDay, memo, isCurrentMonth, styleIndex, trans, cs.isOneLineNotesOn());	
					}
				}
			}
		}
	}

	/**
	 * Decodes the memo into colored labels and adds up to four: memoIndex 0 to 3 pass, and the
	 * loop stops when it reaches 4. Current-month labels get black text on the label's color with
	 * alpha trans; other-month labels get dimmed text and no background.
	 */
	private static void addMemoItems(Context context, RemoteViews wvWeekDay, Memo memo, boolean isCurrentMonth, int skin, int trans, boolean isSingleMemoLine) {
		ColoredLabel[] notes = ColoredLabel.decode(memo.getText());

		if (notes != null) {
			int memoIndex = 0;

			for (ColoredLabel note : notes) {
				if (memoIndex > 3) {
					break;					
				}

				RemoteViews wvMemoItem = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_week_item_memo);

				wvWeekDay.addView(R.id.weekDayLayout, wvMemoItem);

				wvMemoItem.setTextViewText(R.id.calendar_item_event, note.getLabel());
				// The one-line-notes setting decides whether long labels wrap.
				if (isSingleMemoLine) {
					wvMemoItem.setBoolean(R.id.calendar_item_event, "setSingleLine", true);
				} else {
					wvMemoItem.setBoolean(R.id.calendar_item_event, "setSingleLine", false);
				}

				if (isCurrentMonth) {
					wvMemoItem.setInt(R.id.calendar_item_event, "setTextColor", Color.BLACK);
					int transColor = ViewUtils.withAlpha(note.getColor(), trans);
					wvMemoItem.setInt(R.id.calendar_item_event, "setBackgroundColor", transColor);	
				} else {
					wvMemoItem.setInt(R.id.calendar_item_event, "setTextColor", getColor(context, DayColorType.NotCurrentMonth));
				}

				memoIndex++;
			}
		}
	}

	private static void addEventItem(Context context, RemoteViews wvWeekDay, Anniversary event, boolean isCurrentMonth) {
		RemoteViews wvEventItem = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_week_item3);
		
		wvWeekDay.addView(R.id.weekDayLayout, wvEventItem);
		wvEventItem.setTextViewText(R.id.calendar_item_event, event.getName());
		wvEventItem.setInt(R.id.calendar_item_event, "setTextColor", getAniColor(context, isCurrentMonth));
	}

	private static void addScheduleItem(Context context, RemoteViews wvWeekDay, YearEvent event, boolean isCurrentMonth) {
		if (StringUtils.isNotBlank(event.getName())) {
			RemoteViews wvScheduleItem = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_week_item3);

			wvWeekDay.addView(R.id.weekDayLayout, wvScheduleItem);
			wvScheduleItem.setTextViewText(R.id.calendar_item_event, event.getName());
			wvScheduleItem.setInt(R.id.calendar_item_event, "setTextColor", getDayTextColor(context, event, isCurrentMonth));
		}
	}

	/**
	 * After this, shouldShowDate no longer forces any cell, so refreshMonthGrid redraws none until
	 * dates are registered or lock is called again.
	 */
	public static void clearCaches() {
		solarDates.clear();
		solarHolidays.clear();
		lunarHolidays.clear();
		
		lockCount = 0;
	}

	/**
	 * The events view fills the cell both ways and is bound to the memo with the current-month
	 * flag.
	 */
	private static void addMemoView(Context context, int themeId, boolean showMemoFlag, Memo memo, boolean isCurrent, List <View> views) {
		DayEventsView eventsView = new DayEventsView(context, themeId, showMemoFlag);

		eventsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		eventsView.bindDay(memo, isCurrent);
		views.add(eventsView);
	}
	
	// Eight-character keys are full dates; keys starting with "S" or "L" register a solar or lunar month-day.
	public static void registerDate(String ymd) {
		// An eight-character key is stored whole in solarDates. Otherwise a key beginning with "S"
		// or "L" stores its characters at indexes 5 to 8 in solarHolidays or lunarHolidays. Such a
		// key shorter than nine characters throws StringIndexOutOfBoundsException, and any other
		// key is ignored.
		if (ymd.length() == 8) {
			if (!solarDates.contains(ymd)) {
				solarDates.add(ymd);
			}
		} else if ("S".equals(ymd.substring(0, 1))) {
			String monthDay = ymd.substring(5, 9);
			
			if (!solarHolidays.contains(monthDay)) {
				solarHolidays.add(monthDay);
			}
		} else if ("L".equals(ymd.substring(0, 1))) {
			String monthDay = ymd.substring(5, 9);
			
			if (!lunarHolidays.contains(monthDay)) {
				lunarHolidays.add(monthDay);
			}
		}
	}
	
	// A cell is redrawn while locked or when its date matches a registered date.
	private static boolean shouldShowDate(String newYmd, EventRecord lunar) {
		// Checks run in this order: the lock, an exact match in solarDates, the characters at
		// indexes 4 to 7 of the key (the last four of an eight-character key) against
		// solarHolidays, then the same slice of the lunar record's title against lunarHolidays. A
		// null lunar record skips the last check, and a key shorter than eight characters throws.
		if (lockCount > 0) {
			return true;
		}
		
		if (solarDates.contains(newYmd)) return true;
		
		String monthDay = newYmd.substring(4, 8);
		
		if (solarHolidays.contains(monthDay)) return true;
			
		if (lunar != null) {
			String lunarMonthDay = lunar.getTitle().substring(4, 8);
			
			if (lunarHolidays.contains(lunarMonthDay)) return true;
		}
		
		return false;
	}
	
	/**
	 * Each call raises the count by one; while it is above zero, every cell passes shouldShowDate.
	 */
	public static void lock() {
		lockCount++;
	}
	
	/**
	 * Builds the in-app grid from scratch. Each cell is added to its row and gets its background
	 * before its loader starts, so the frame appears at once and the content arrives when each
	 * task finishes. Clicks go to the shared listener, which can tell the day from the EventRecord
	 * tag set on the cell.
	 */
	public static void loadMonthGrid(int themeId, Context context, LayoutInflater inflater, LinearLayout grid, 
			MonthData monthData, HashMap<String, Memo> memoMap, HashMap<String, Option> toDoMap, 
			HashMap<String, List<Anniversary>> eventMap, HashMap<String, Integer> alarmMap, Settings settings, 
			View.OnClickListener listener) {
		CalendarDate[][] cdGrid = monthData.getGrid();
		
		// One weight unit per week row, matching the weight 1 each row gets in addWeekRow.
		grid.setWeightSum(cdGrid.length);

		List<EventRecord> holidays = monthData.getHolidays();
		HashMap<String, List<YearEvent>> scheduleMap = monthData.getEventMap();
		
		LinearLayout row;

		for (int i = 0; i < cdGrid.length; i++) {
			row = addWeekRow(themeId, inflater, grid);

			CalendarDate[] days = cdGrid[i];

			for (int ii = 0; ii < WEEK_DAYS.length; ii++) {
				EventRecord holiday = holidays.get(i * 7 + ii);
				CalendarDate date = days[ii];
				String ymd = date.toYmdString();

				Option toDo = null;
				Memo memo = null;
				List<Anniversary> eventList = null;
				List<YearEvent> scheduleList;
				Integer alarmEvent = null;

				if (toDoMap != null) {
					toDo = toDoMap.get(ymd);
				}
				if (memoMap != null) {
					memo = memoMap.get(ymd);
				}
				if (eventMap != null) {
					eventList = eventMap.get(ymd);
				}

				scheduleList = scheduleMap.get(ymd);

				if (alarmMap != null) {
					alarmEvent = alarmMap.get(ymd);
				}

				int alarmCount = alarmEvent == null ? 0 : alarmEvent;

				boolean isCurrentMonth = CalendarUtils.isSameMonth(date, monthData.getYear(), monthData.getMonth());
				boolean isHoliday = CalendarDataLoader.hasHolidayEvent(scheduleList);
				boolean isToday = false;
				
				if (isCurrentMonth) {
					if (CalendarUtils.isToday(date)) {
						isToday = true;
					}
				}
				
				FrameLayout cellLayout = inflateWeekCell(themeId, inflater);
				LinearLayout dayLayout = (LinearLayout) cellLayout.findViewById(R.id.weekDayLayout);
				TextView tvBackground = (TextView) cellLayout.findViewById(R.id.tv_week_bg);
				
				dayLayout.setOnClickListener(listener);
				// The loader also stores itself on this view under the weekDayLayout key; this
				// plain tag is the one the click listener reads.
				dayLayout.setTag(holiday);

				row.addView(cellLayout);

				ThemeStyles.applyCellBackground(themeId, isCurrentMonth, isToday, tvBackground, dayLayout, cellLayout, settings);
				
				new MonthCellLoader(themeId, context, inflater, dayLayout, date, holiday, isHoliday, isToday, settings, 
						toDo, scheduleList, eventList, memo, isCurrentMonth, alarmCount).execute();
			}
		}
	}

	/**
	 * Reuses the grid loadMonthGrid built: row i is child i and cell ii is child ii of that row,
	 * so the grid must already have this many rows of seven cells. Only cells that pass
	 * shouldShowDate are cleared and reloaded; the rest keep their current content even when the
	 * maps have changed.
	 */
	public static void refreshMonthGrid(int themeId, Context context, LayoutInflater inflater, LinearLayout grid, 
			MonthData monthData, HashMap<String, Memo> memoMap, HashMap<String, Option> toDoMap, 
			HashMap<String, List<Anniversary>> eventMap, HashMap<String, Integer> alarmMap, Settings settings, 
			View.OnClickListener listener) {
		CalendarDate[][] cdGrid = monthData.getGrid();
		List<EventRecord> holidays = monthData.getHolidays();
		HashMap<String, List<YearEvent>> scheduleMap = monthData.getEventMap();
		
		for (int i = 0; i < cdGrid.length; i++) {
			LinearLayout row = (LinearLayout) grid.getChildAt(i);
			CalendarDate[] days = cdGrid[i];

			for (int ii = 0; ii < WEEK_DAYS.length; ii++) {
				EventRecord holiday = holidays.get(i * 7 + ii);
				CalendarDate date = days[ii];
				String ymd = date.toYmdString();
				List<YearEvent> scheduleList = scheduleMap.get(ymd);
				boolean isHoliday = CalendarDataLoader.hasHolidayEvent(scheduleList);
				boolean isCurrentMonth = CalendarUtils.isSameMonth(date, monthData.getYear(), monthData.getMonth());
				boolean isToday = false;
				
				if (isCurrentMonth) {
					if (CalendarUtils.isToday(date)) {
						isToday = true;
					}
				}
				
				FrameLayout layout = (FrameLayout) row.getChildAt(ii);
				LinearLayout dayLayout = (LinearLayout) layout.findViewById(R.id.weekDayLayout);
				TextView tvWeekBg = (TextView) layout.findViewById(R.id.tv_week_bg);

				if (shouldShowDate(ymd, holiday)) {
					// Clearing comes before the new loader. That loader's constructor claims the
					// cell, so an older loader still pending drops its result instead of adding to
					// the rebuilt cell.
					dayLayout.removeAllViews();

					ThemeStyles.applyCellBackground(themeId, isCurrentMonth, isToday, tvWeekBg, dayLayout, layout, settings);
					
					Option toDo = null;
					Memo memo = null;
					List<Anniversary> eventList = null;
					Integer alarmEvent = null;

					if (toDoMap != null) {
						toDo = toDoMap.get(ymd);
					}
					if (memoMap != null) {
						memo = memoMap.get(ymd);
					}
					if (eventMap != null) {
						eventList = eventMap.get(ymd);
					}

					if (alarmMap != null) {
						alarmEvent = alarmMap.get(ymd);
					}

					int alarmCount = alarmEvent == null ? 0 : alarmEvent;

					new MonthCellLoader(themeId, context, inflater, dayLayout, date, holiday, isHoliday, isToday, settings, 
							toDo, scheduleList, eventList, memo, isCurrentMonth, alarmCount).execute();
				}
			}
		}
	}
}
