/*
 * Dialog fragment for entering or editing an anniversary: a title, a date picked on a solar or a
 * lunar calendar, and a yearly-repeat flag. Each calendar has three vertical pagers for year,
 * month and day, and only one set is visible at a time; every step and sync method picks its
 * branch by which set is shown. Moving a pager brings the others into line through the page
 * listeners and sync methods, and the arrow buttons step the same pagers by touch, repeating while
 * held. The setters must be called before the view is created, and OK hands a new Anniversary to
 * the save listener.
 */
package com.syvedex.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.common.CalendarTable;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.DateTables;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.ResourceCache;
import com.syvedex.common.StringUtils;
import com.syvedex.common.UiHelper;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.Calendar;

public class MyAnniversaryDialog extends DialogFragment {

	/**
	 * None means no arrow is held; it stops repeatRunnable and makes performAction do nothing.
	 */
	private enum ButtonAction {
		YearUp, YearDown, MonthUp, MonthDown, DailyUp, DailyDown, None
	};

	public interface OnAnniversarySaveListener {
		public void onSave(Anniversary event);
	}

	EditText titleEdit;
	TextView solarLabel, lunarLabel;
	ImageView solarYearUpButton, solarYearDownButton;
	VerticalViewPager solarYearPager, lunarYearPager;
	ImageView solarMonthUpButton, solarMonthDownButton;
	VerticalViewPager solarMonthPager, lunarMonthPager;
	ImageView solarDayUpButton, solarDayDownButton;
	VerticalViewPager solarDayPager, lunarDayPager;
	CheckBox yearlyCheckBox;
	Button okButton, cancelButton;
	private LayoutInflater inflater;

	/**
	 * Anniversary being edited, or null for a new entry; set through setAnniversary.
	 */
	Anniversary anniversary;
	Context context;
	/**
	 * Holds this fragment so the anonymous click listeners can call dismiss.
	 */
	MyAnniversaryDialog dialog;

	SolarYearPagerAdapter solarYearAdapter;
	SolarMonthPagerAdapter solarMonthAdapter;
	SolarDayPagerAdapter solarDayAdapter;
	LunarYearPagerAdapter lunarYearAdapter;
	LunarMonthPagerAdapter lunarMonthAdapter;
	DayPagerAdapter lunarDayAdapter;

	/**
	 * Colors that showSolarMode and showLunarMode apply to the two labels to mark the active
	 * calendar; filled in bindViews.
	 */
	int selectedBackground, unselectedBackground;
	int selectedTextColor, unselectedTextColor;

	/**
	 * Delay before a held arrow starts repeating, taken from the platform's long-press timeout.
	 */
	private final int longPressTimeout = ViewConfiguration
			.getLongPressTimeout();
	/**
	 * Posts repeatRunnable; ACTION_UP and ACTION_CANCEL remove its pending posts.
	 */
	private Handler handler = new Handler();
	private ButtonAction pressedAction = ButtonAction.None;
	/**
	 * Starts after the long-press timeout and reposts itself every 100 ms while a button is held,
	 * so holding an arrow keeps stepping.
	 * Setting pressedAction to None ends the loop on the next tick, even if a post is already
	 * queued.
	 */
	private Runnable repeatRunnable = new Runnable() {
		public void run() {
			if (pressedAction != ButtonAction.None) {
				performAction(pressedAction);
				handler.postDelayed(this, 100);
			}

		}
	};
	/**
	 * Maps the touched arrow's id to an action, and any other id gives None, which performAction
	 * ignores. ACTION_DOWN steps once at once and schedules repeating after longPressTimeout.
	 * ACTION_UP or ACTION_CANCEL clears pressedAction and drops any queued repeat. Returning false
	 * leaves the event unconsumed, so the view's own touch handling, including its click listener,
	 * still runs.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			int eventAction = event.getAction();
			ButtonAction action = ButtonAction.None;
			switch (v.getId()) {
			case R.id.iv_year_down:
				action = ButtonAction.YearDown;
				break;
			case R.id.iv_year_up:
				action = ButtonAction.YearUp;
				break;
			case R.id.iv_month_down:
				action = ButtonAction.MonthDown;
				break;
			case R.id.iv_month_up:
				action = ButtonAction.MonthUp;
				break;
			case R.id.iv_day_down:
				action = ButtonAction.DailyDown;
				break;
			case R.id.iv_day_up:
				action = ButtonAction.DailyUp;
				break;
			}

			switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				// button pressed
				pressedAction = action;
				performAction(action);
				handler.postDelayed(repeatRunnable, longPressTimeout);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				pressedAction = ButtonAction.None;
				handler.removeCallbacks(repeatRunnable);
				break;
			}
			}
			return false;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Shared by the solar and lunar year pagers; onYearPageChanged picks the branch by which
	 * set is shown.
	 */
	private OnPageChangeListener yearPageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			onYearPageChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Shared by the solar and lunar month pagers; a new month pulls the year pager along and
	 * refits the day.
	 */
	private OnPageChangeListener monthPageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			onMonthPageChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Shared by both day pagers; a new day moves the year and month pagers to the month that holds
	 * it.
	 */
	private OnPageChangeListener dayPageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			onDayPageChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Start date used when non-blank; loadInitialValues gives it precedence over anniversary and
	 * passes it to LunarCalendar.daysSinceEpoch.
	 */
	String initialDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the pager adapters, which inflate each page from it in instantiateItem.
		inflater = getLayoutInflater(savedInstanceState);
	}

	/**
	 * Looks up the month containing the current solar day, then moves the month pager to it and
	 * the year pager to that month's year, without animation.
	 */
	private void syncSolarYearFromDay() {

		int dayIndex = solarDayPager.getCurrentItem();
		int monthIndex = LunarCalendar.findMonthIndex(dayIndex);
		// A monthEndDates entry is read as a date number, so dividing by 10000 keeps the year; for
		// example 20240229 gives 2024.
		int year = DateTables.monthEndDates[monthIndex] / 10000;

		solarYearPager.setCurrentItem(solarYearAdapter.getSolarYearIndex(year), false);
		solarMonthPager.setCurrentItem(monthIndex, false);
	}

	private void syncLunarYearFromDay() {

		int dayIndex = lunarDayPager.getCurrentItem();
		int monthIndex = LunarCalendar.indexOfMonthStart(dayIndex);
		// monthCodes entries carry one more digit than the solar table, so /10 drops it before
		// /10000 takes the year: 202403301 becomes 20240330, then 2024.
		int year = CalendarTable.monthCodes[monthIndex] / 10 / 10000;

		lunarYearPager.setCurrentItem(lunarYearAdapter.getLunarYearIndex(year), false);
		lunarMonthPager.setCurrentItem(monthIndex, false);
	}

	/**
	 * Runs one step per call; it is called once on press and again by repeatRunnable on each tick
	 * while the arrow is held.
	 */
	private void performAction(ButtonAction action) {
		switch (action) {
		case YearUp:
			stepYearUp();
			break;
		case YearDown:
			stepYearDown();
			break;
		case MonthUp:
			stepMonthUp();
			break;
		case MonthDown:
			stepMonthDown();
			break;
		case DailyUp:
			stepDayUp();
			break;
		case DailyDown:
			stepDayDown();
			break;

		default:
			break;
		}

	}

	/**
	 * Returns the monthEndDates entry for the current solar month; callers divide it by 10000 to
	 * get the year.
	 */
	private int getSolarMonthCode() {
		int index = solarMonthPager.getCurrentItem();
		return DateTables.monthEndDates[index];
	}

	/**
	 * Brings the year pager to the current month's year and refits the day pager into that month;
	 * used after the month changes by swipe or arrow.
	 */
	private void syncSolarMonth() {
		int monthIndex = solarMonthPager.getCurrentItem();
		int year = getSolarMonthCode() / 10000;
		solarYearPager.setCurrentItem(solarYearAdapter.getSolarYearIndex(year), false);
		setSolarDayForMonth(monthIndex);
	}

	/**
	 * Drops the last digit of the lunar month code so it has the same layout as the solar code,
	 * giving the year at /10000.
	 */
	private int getLunarMonthCode() {
		int index = lunarMonthPager.getCurrentItem();
		return CalendarTable.monthCodes[index] / 10;
	}

	private void syncLunarMonth() {
		int monthIndex = lunarMonthPager.getCurrentItem();
		int year = getLunarMonthCode() / 10000;
		lunarYearPager.setCurrentItem(lunarYearAdapter.getLunarYearIndex(year), false);
		setLunarDayForMonth(monthIndex);
	}

	/**
	 * In solar mode this moves the month pager by 12 entries through scrollSolarMonthBy, which
	 * also refits the day. In lunar mode it asks setLunarMonthForYear for the same month number
	 * one year later. This method does not set the year pager itself.
	 */
	private void stepYearUp() {

		if (solarYearPager.isShown()) {
			int solarYearCode = solarYearAdapter.getSolarYearValue(solarYearPager.getCurrentItem());
			scrollSolarMonthBy(solarYearCode, 1);
		} else {
			int currentYear = lunarYearAdapter.getLunarYearFromIndex(lunarYearPager.getCurrentItem());
			setLunarMonthForYear(currentYear + 1);
		}
	}

	/**
	 * After a year swipe, the solar branch shifts the month by the year difference times 12. For
	 * example, with the year pager on 2025 and the month in 2023, the month pager moves 24 entries
	 * on. The lunar branch keeps the month number and looks it up in the newly selected year.
	 */
	private void onYearPageChanged() {
		if (solarYearPager.isShown()) {
			int solarYearCode = solarYearAdapter.getSolarYearValue(solarYearPager.getCurrentItem());
			int solarMonthCode = getSolarMonthCode();
			scrollSolarMonthBy(solarYearCode, solarYearCode - solarMonthCode / 10000);
		} else {

			int currentYear = lunarYearAdapter.getLunarYearFromIndex(lunarYearPager.getCurrentItem());
			int lunarMonthCode = getLunarMonthCode();
			setLunarMonthForYear(currentYear);
		}

	}

	/**
	 * Picks the solar or lunar month sync by which set is visible.
	 */
	private void onMonthPageChanged() {
		if (solarYearPager.isShown()) {
			syncSolarMonth();
		} else {
			syncLunarMonth();
		}
	}

	/**
	 * Picks the solar or lunar realignment by which set is visible.
	 */
	private void onDayPageChanged() {
		if (solarYearPager.isShown()) {
			syncSolarYearFromDay();
		} else {
			syncLunarYearFromDay();
		}
	}

	/**
	 * Mirror of stepYearUp: 12 entries back in solar mode, or one year earlier in lunar mode.
	 */
	private void stepYearDown() {

		if (solarYearPager.isShown()) {
			int solarYearCode = solarYearAdapter.getSolarYearValue(solarYearPager.getCurrentItem());
			scrollSolarMonthBy(solarYearCode, -1);
		} else {
			int currentYear = lunarYearAdapter.getLunarYearFromIndex(lunarYearPager.getCurrentItem());
			setLunarMonthForYear(currentYear - 1);
		}
	}

	/**
	 * The mode is decided by the month pager's visibility, which showSolarMode and showLunarMode
	 * switch together with the year pager. The move is animated, and year and day are synced after
	 * it.
	 */
	private void stepMonthUp() {
		if (solarMonthPager.isShown()) {
			solarMonthPager.setCurrentItem(solarMonthPager.getCurrentItem() + 1);
			syncSolarMonth();
		} else {
			lunarMonthPager.setCurrentItem(lunarMonthPager.getCurrentItem() + 1);
			syncLunarMonth();
		}
	}

	private void stepMonthDown() {
		if (solarMonthPager.isShown()) {
			solarMonthPager.setCurrentItem(solarMonthPager.getCurrentItem() - 1);
			syncSolarMonth();
		} else {
			lunarMonthPager.setCurrentItem(lunarMonthPager.getCurrentItem() - 1);
			syncLunarMonth();
		}
	}

	/**
	 * Steps the day index by one, then realigns month and year, so crossing a month or year
	 * boundary carries the other pagers along.
	 */
	private void stepDayUp() {
		if (solarDayPager.isShown()) {
			int newDayIndex = solarDayPager.getCurrentItem() + 1;
			solarDayPager.setCurrentItem(newDayIndex);
			syncSolarYearFromDay();
		} else {
			int newDayIndex = lunarDayPager.getCurrentItem() + 1;
			lunarDayPager.setCurrentItem(newDayIndex);
			syncLunarYearFromDay();
		}
	}

	private void stepDayDown() {
		if (solarDayPager.isShown()) {
			int newDayIndex = solarDayPager.getCurrentItem() - 1;
			solarDayPager.setCurrentItem(newDayIndex);
			syncSolarYearFromDay();
		} else {
			int newDayIndex = lunarDayPager.getCurrentItem() - 1;
			lunarDayPager.setCurrentItem(newDayIndex);
			syncLunarYearFromDay();
		}
	}

	/**
	 * bindViews must run first, because bindListeners and loadInitialValues use the views and
	 * adapters it sets up; the initial values are applied after the listeners are attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_my_anniversary,
				container);

		Dialog dialog = getDialog();
		dialog.setTitle(getString(R.string.title_menu_event));

		bindViews(rootView);
		bindListeners();
		loadInitialValues();
		return rootView;
	}

	private void bindListeners() {
		solarLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The solar calendar already shown keeps its own day (-1 leaves it).
				int dayIndex = solarDayPager.isShown() ? -1 : lunarDayPager.getCurrentItem();
				showSolarMode(dayIndex);
			}
		});

		lunarLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the solar day index on as the lunar one, so the code treats both day
				// pagers as indexing the same days; -1 leaves a lunar set that is already shown as
				// it is.
				int dayIndex = lunarDayPager.isShown() ? -1 : solarDayPager.getCurrentItem();
				showLunarMode(dayIndex);
			}
		});

		// A blank title shows a message and leaves the dialog open. Otherwise the dialog closes,
		// and an Anniversary is built and passed on only when a save listener is set.
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(String.valueOf(titleEdit.getText()))) {
					UiHelper.showToastRes(context, R.string.msg_input_name);
				} else {
					if (saveListener != null) {
						Anniversary result = new Anniversary();

						result.setName(String.valueOf(titleEdit.getText()));
						if (yearlyCheckBox.isChecked()) {

							result.setLoopYn(Anniversary.YES);
						} else {
							result.setLoopYn(Anniversary.NO);
						}

						// Solar: the same date string goes into both date and solarDate, and leap
						// is always NO.
						if (solarYearPager.isShown()) {
							result.setType("S");

							int dayIndex = solarDayPager.getCurrentItem();
							result.setDate(LunarCalendar.dateStringFromIndex(dayIndex));
							result.setSolarDate(result.getDate());
							result.setLeapYn(Anniversary.NO);
						} else {
							result.setType("L");
							int dayIndex = lunarDayPager.getCurrentItem();
							// A lunar date string longer than 8 characters marks a leap month, and
							// only its first 8 characters are stored as the date. The solar date
							// comes from converting the same day index as if it were a solar
							// index.
							String lunarDate = LunarCalendar.lunarDateString(dayIndex);
							if (lunarDate.length() > 8) {
								result.setLeapYn(Anniversary.YES);
							} else {
								result.setLeapYn(Anniversary.NO);
							}
							result.setDate(lunarDate.substring(0, 8));
							result.setLunarDate(result.getDate());
							result.setSolarDate(LunarCalendar.dateStringFromIndex(dayIndex));
						}

						saveListener.onSave(result);
					}
					dialog.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// All six arrows share one touch listener, which tells them apart by view id. They serve
		// both modes, and each step checks which set is visible.
		solarYearUpButton.setOnTouchListener(touchListener);
		solarYearDownButton.setOnTouchListener(touchListener);
		solarMonthUpButton.setOnTouchListener(touchListener);
		solarMonthDownButton.setOnTouchListener(touchListener);
		solarDayUpButton.setOnTouchListener(touchListener);
		solarDayDownButton.setOnTouchListener(touchListener);

		solarYearUpButton.setOnClickListener(clickListener);
		solarYearDownButton.setOnClickListener(clickListener);
		solarMonthUpButton.setOnClickListener(clickListener);
		solarMonthDownButton.setOnClickListener(clickListener);
		solarDayUpButton.setOnClickListener(clickListener);
		solarDayDownButton.setOnClickListener(clickListener);

		// Each solar and lunar pair shares one listener, whose handler picks solar or lunar by
		// visibility.
		solarYearPager.setOnPageChangeListener(yearPageListener);
		lunarYearPager.setOnPageChangeListener(yearPageListener);
		solarMonthPager.setOnPageChangeListener(monthPageListener);
		lunarMonthPager.setOnPageChangeListener(monthPageListener);
		solarDayPager.setOnPageChangeListener(dayPageListener);
		lunarDayPager.setOnPageChangeListener(dayPageListener);
	}

	/**
	 * Chooses the start state. With neither an anniversary nor an initial date, today is shown in
	 * solar mode. A non-blank initialDate wins over an anniversary and sets only the date.
	 * Otherwise the anniversary fills the title, calendar mode, date and yearly flag.
	 */
	private void loadInitialValues() {

		if (anniversary == null && StringUtils.isBlank(initialDate)) {
			Calendar cal = Calendar.getInstance();
			String today = CalendarUtils.toYmdString(cal.getTime());
			int dayIndex = LunarCalendar.daysSinceEpoch(today);

			showSolarMode(dayIndex);
		} else if (StringUtils.isNotBlank(initialDate)) {
			showSolarMode(LunarCalendar.daysSinceEpoch(initialDate));
		} else {
			titleEdit.setText(anniversary.getName());

			// Any type other than "S", including null, opens in lunar mode, and the leap flag
			// chooses between the normal and the leap month of that date.
			if ("S".equals(anniversary.getType())) {
				showSolarMode(LunarCalendar.daysSinceEpoch(anniversary.getDate()));
			} else {
				boolean leap = Anniversary.YES.equals(anniversary.getLeapYn());
				int dayIndex = LunarCalendar.dayIndexOf(anniversary.getDate(), leap);
				showLunarMode(dayIndex);
			}

			if (Anniversary.YES.equals(anniversary.getLoopYn())) {
				yearlyCheckBox.setChecked(true);
			} else {
				yearlyCheckBox.setChecked(false);
			}
		}
	}

	private void bindViews(View rootView) {
		// Also stores the dialog's context, used for the toast and the leap-month label; getDialog
		// must not be null here, as onCreateView already relies on that.
		dialog = this;
		context = getDialog().getContext();
		selectedBackground = ResourceCache.getColorById(context, R.color.btn_ok_style1_background);
		unselectedBackground = ResourceCache.getColorById(context, R.color.btn_style1_background);
		selectedTextColor = Color.WHITE;
		unselectedTextColor = Color.BLACK;
		titleEdit = (EditText) rootView.findViewById(R.id.et_title);
		solarLabel = (TextView) rootView.findViewById(R.id.tv_solar);
		lunarLabel = (TextView) rootView.findViewById(R.id.tv_lunar);
		solarYearUpButton = (ImageView) rootView.findViewById(R.id.iv_year_up);
		solarYearPager = (VerticalViewPager) rootView.findViewById(R.id.vp_solar_cal_year);
		lunarYearPager = (VerticalViewPager) rootView.findViewById(R.id.vp_lunar_cal_year);
		solarYearDownButton = (ImageView) rootView.findViewById(R.id.iv_year_down);
		solarMonthUpButton = (ImageView) rootView.findViewById(R.id.iv_month_up);
		solarMonthPager = (VerticalViewPager) rootView.findViewById(R.id.vp_solar_cal_month);
		lunarMonthPager = (VerticalViewPager) rootView.findViewById(R.id.vp_lunar_cal_month);
		solarMonthDownButton = (ImageView) rootView.findViewById(R.id.iv_month_down);
		solarDayUpButton = (ImageView) rootView.findViewById(R.id.iv_day_up);
		solarDayPager = (VerticalViewPager) rootView.findViewById(R.id.vp_solar_cal_day);
		lunarDayPager = (VerticalViewPager) rootView.findViewById(R.id.vp_lunar_cal_day);
		solarDayDownButton = (ImageView) rootView.findViewById(R.id.iv_day_down);
		yearlyCheckBox = (CheckBox) rootView.findViewById(R.id.cb_yearly);
		okButton = (Button) rootView.findViewById(R.id.bt_ok);
		cancelButton = (Button) rootView.findViewById(R.id.bt_cancel);
		solarYearAdapter = new SolarYearPagerAdapter();
		solarMonthAdapter = new SolarMonthPagerAdapter();
		solarDayAdapter = new SolarDayPagerAdapter();
		lunarYearAdapter = new LunarYearPagerAdapter();
		lunarMonthAdapter = new LunarMonthPagerAdapter();
		lunarDayAdapter = new DayPagerAdapter();
		solarYearPager.setAdapter(solarYearAdapter);
		solarMonthPager.setAdapter(solarMonthAdapter);
		solarDayPager.setAdapter(solarDayAdapter);
		lunarYearPager.setAdapter(lunarYearAdapter);
		lunarMonthPager.setAdapter(lunarMonthAdapter);
		lunarDayPager.setAdapter(lunarDayAdapter);
	}

	/**
	 * Moves the solar month pager by increment years at 12 entries per year, then refits the day;
	 * for example, index 30 with increment 1 goes to 42. If that target falls outside the table,
	 * the loop walks from the current index toward the table end on the side of increment. It
	 * stops at the first month whose year equals solarYearCode, and otherwise the current month
	 * stays.
	 */
	private void scrollSolarMonthBy(int solarYearCode, int increment) {
		int currentMonthIndex = solarMonthPager.getCurrentItem();

		int newMonthIndex = currentMonthIndex + increment * 12;
		int monthIndex = currentMonthIndex;
		if (newMonthIndex >= 0 && newMonthIndex < DateTables.monthEndDates.length) {
			solarMonthPager.setCurrentItem(newMonthIndex, false);
			monthIndex = newMonthIndex;
		} else {
			// out of range: search towards the edge for a month of the wanted year
			int loopStartIndex = currentMonthIndex;
			// The bound is 0 inclusive when going down and the table length exclusive when going
			// up.
			int loopEndIndex = increment < 0 ? 0: DateTables.monthEndDates.length;
			int monthCode;
			boolean found = false;
			for (int i = loopStartIndex; increment < 0 ? i >= loopEndIndex : i < loopEndIndex; i = increment < 0 ? i - 1: i + 1) {
				monthCode = DateTables.monthEndDates[i];
				
				if ((monthCode / 10000) == solarYearCode) {
					found = true;
					monthIndex = i;
					break;
				}
			}
			if (!found) {
				monthIndex = newMonthIndex;
				
				if (monthIndex < 0 || monthIndex >= DateTables.monthEndDates.length) {
					monthIndex = currentMonthIndex;
				}
			}

			solarMonthPager.setCurrentItem(monthIndex, false);
		}

		setSolarDayForMonth(monthIndex);
	}

	/**
	 * Keeps the current lunar month number and looks up day 1 of that month in lunarYear; for
	 * example, month 3 and year 2025 search for 20250301. Dividing the code by 100000 gives the
	 * year, and dividing by 1000 gives year and month, so subtracting year*100 leaves the month.
	 * If the lookup returns an index outside monthCodes, the current month stays, and the day is
	 * refit either way.
	 */
	private void setLunarMonthForYear(int lunarYear) {
		int currentMonthIndex = lunarMonthPager.getCurrentItem();
		int currentMonthCode = CalendarTable.monthCodes[currentMonthIndex];
		int year = currentMonthCode / 100000;
		int month = ((currentMonthCode / 1000) - (year * 100));

		int newMonthIndex = lunarMonthAdapter.findMonthIndex(lunarYear, month);
		int monthIndex = currentMonthIndex;
		if (newMonthIndex >= 0 && newMonthIndex < CalendarTable.monthCodes.length) {
			lunarMonthPager.setCurrentItem(newMonthIndex, false);
			monthIndex = newMonthIndex;
		} else {
			lunarMonthPager.setCurrentItem(currentMonthIndex, false);
			
			monthIndex = currentMonthIndex;
		}

		setLunarDayForMonth(monthIndex);
	}

	/**
	 * Keeps the day of month when the target month has it, and otherwise clamps to the month's
	 * last day, taken from the last two digits of its monthEndDates entry.
	 * cumulativeDaysBeforeMonth gives the index of the month's first day. So day 15 in a month
	 * starting at index 1000 gives 1014, and day 31 in a 30-day month gives 1029.
	 */
	private void setSolarDayForMonth(int monthIndex) {
		int currentDayIndex = solarDayPager.getCurrentItem();

		int solarMonthCode = DateTables.monthEndDates[monthIndex];

		int day = solarDayAdapter.getSolarDayValue(currentDayIndex);
		int yearMonth = (solarMonthCode / 100);
		int maxDay = solarMonthCode - (yearMonth * 100);
		int newDayIndex = 0;
		if (day <= maxDay) {
			newDayIndex = day + DateTables.cumulativeDaysBeforeMonth[monthIndex] - 1;
		} else {
			newDayIndex = DateTables.cumulativeDaysBeforeMonth[monthIndex] + maxDay - 1;
		}
		
		solarDayPager.setCurrentItem(newDayIndex, false);
	}

	/**
	 * Same clamp as setSolarDayForMonth, for the lunar pager. The current day comes from
	 * characters 6 and 7 of the lunar date string. The month length is the last two digits of its
	 * code after dropping the final digit, and monthOffsets gives the month's first day index.
	 */
	private void setLunarDayForMonth(int monthIndex) {
		int currentDayIndex = lunarDayPager.getCurrentItem();
		
		int lunarMonthCode = (CalendarTable.monthCodes[monthIndex] / 10);
		int currentDay = Integer.valueOf(lunarDayAdapter.getDayText(currentDayIndex).substring(6, 8));
		
		int yearMonth = (lunarMonthCode / 100);
		int maxDay = lunarMonthCode - (yearMonth * 100);
		
		int newDayIndex = 0;
		if (currentDay <= maxDay) {
			newDayIndex = (currentDay + CalendarTable.monthOffsets[monthIndex] - 1);
		} else {
			newDayIndex = (CalendarTable.monthOffsets[monthIndex] + maxDay - 1);
		}

		lunarDayPager.setCurrentItem(newDayIndex, false);
	}

	/**
	 * A non-negative dayIndex moves the solar day pager there and aligns month and year before the
	 * solar set is made visible; -1 only switches which set is shown. The label colors mark solar
	 * as active.
	 */
	private void showSolarMode(int dayIndex) {

		if (dayIndex >= 0) {
			solarDayPager.setCurrentItem(dayIndex);
			syncSolarYearFromDay();
		}
		lunarYearPager.setVisibility(View.GONE);
		lunarMonthPager.setVisibility(View.GONE);
		lunarDayPager.setVisibility(View.GONE);
		solarYearPager.setVisibility(View.VISIBLE);
		solarMonthPager.setVisibility(View.VISIBLE);
		solarDayPager.setVisibility(View.VISIBLE);
		solarLabel.setBackgroundColor(selectedBackground);
		solarLabel.setTextColor(selectedTextColor);
		lunarLabel.setBackgroundColor(unselectedBackground);
		lunarLabel.setTextColor(unselectedTextColor);

	}

	/**
	 * Lunar counterpart of showSolarMode, with the label colors marking lunar as active.
	 */
	private void showLunarMode(int dayIndex) {
		if (dayIndex >= 0) {
			lunarDayPager.setCurrentItem(dayIndex);
			syncLunarYearFromDay();
		}

		lunarYearPager.setVisibility(View.VISIBLE);
		lunarMonthPager.setVisibility(View.VISIBLE);
		lunarDayPager.setVisibility(View.VISIBLE);
		solarYearPager.setVisibility(View.GONE);
		solarMonthPager.setVisibility(View.GONE);
		solarDayPager.setVisibility(View.GONE);
		solarLabel.setBackgroundColor(unselectedBackground);
		solarLabel.setTextColor(unselectedTextColor);
		lunarLabel.setBackgroundColor(selectedBackground);
		lunarLabel.setTextColor(selectedTextColor);

	}

	/**
	 * Solar day pager: each page index goes through LunarCalendar.dateStringFromIndex and shows
	 * only the day of month.
	 */
	class SolarDayPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 65536;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int day = getSolarDayValue(position);

			TextView tv = (TextView) inflater.inflate(
					R.layout.date_picker_item, null);
			tv.setText(String.valueOf(day));
			container.addView(tv);
			return tv;
		}

		/**
		 * Characters 6 and 7 of the date string hold the day, so 20240315 gives 15;
		 * setSolarDayForMonth keeps this value when the month changes.
		 */
		public int getSolarDayValue(int position) {
			int day = Integer.valueOf(LunarCalendar.dateStringFromIndex(position).substring(6, 8));
			return day;
		}
	}

	/**
	 * One page per monthEndDates entry, showing only the month number; the year is shown by the
	 * year pager.
	 */
	class SolarMonthPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return DateTables.monthEndDates.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int month = getSolarMonthValue(position);

			TextView tv = (TextView) inflater.inflate(
					R.layout.date_picker_item, null);
			tv.setText(String.valueOf(month));
			container.addView(tv);
			return tv;
		}

		/**
		 * For example, an entry 20240229 gives year 2024, then 202402 minus 202400, so month 2.
		 */
		public int getSolarMonthValue(int position) {
			int solarMonthCode = DateTables.monthEndDates[position];
			int year = (solarMonthCode / 10000);
			int month = ((solarMonthCode / 100) - (year * 100));
			return month;
		}
	}

	class LunarMonthPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return CalendarTable.monthCodes.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String monthText = getLunarMonthText(position);

			TextView tv = (TextView) inflater.inflate(
					R.layout.date_picker_item, null);
			tv.setText(String.valueOf(monthText));
			container.addView(tv);
			return tv;
		}

		/**
		 * setLunarMonthForYear uses the result only when it is a valid monthCodes index.
		 */
		public int findMonthIndex(int lunarYear, int month) {
			int day = 1;
			String code = String.format("%04d%02d%02d", lunarYear, month, day);

			return LunarCalendar.findLunarIndex(code, false);
		}

		/**
		 * Shows the month number, prefixed with the leap-month label when the code's lowest bit is
		 * 1.
		 */
		public String getLunarMonthText(int position) {
			int currentMonthCode = CalendarTable.monthCodes[position];
			int year = currentMonthCode / 100000;
			int month = ((currentMonthCode / 1000) - (year * 100));
			int hasLeap = CalendarTable.monthCodes[position] & 0x1;

			StringBuilder sb = new StringBuilder();
			if (hasLeap == 1) {
				sb.append(context.getString(R.string.label_leap_month)).append(
						" ");
			}
			sb.append(month);

			return sb.toString();
		}
	}

	/**
	 * 181 pages map to the years 1899 to 2079 by adding 1899; getLunarYearIndex clamps years
	 * outside that range to the first or last page.
	 */
	class LunarYearPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 181;
		}

		public int getLunarYearIndex(int year) {
			int index = -1;
			if (year >= 1899 && year <= 2079) {
				index = year - 1899;
			} else if (year < 1899) {
				index = 0;
			} else {
				index = getCount() - 1;
			}
			return index;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int year = getLunarYearFromIndex(position);

			TextView tv = (TextView) inflater.inflate(
					R.layout.date_picker_item, null);
			tv.setText(String.valueOf(year));
			container.addView(tv);
			return tv;
		}

		public int getLunarYearFromIndex(int position) {
			return position + 1899;
		}

	}

	/**
	 * Lunar day pager: each page shows the day of month from characters 6 and 7 of
	 * LunarCalendar.lunarDateString, the same string that setLunarDayForMonth and the OK button
	 * read.
	 */
	class DayPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 65536;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String day = getDayText(position);

			TextView tv = (TextView) inflater.inflate(
					R.layout.date_picker_item, null);
			tv.setText(String.valueOf(Integer.valueOf(day.substring(6, 8))));
			container.addView(tv);
			return tv;
		}

		public String getDayText(int position) {

			return LunarCalendar.lunarDateString(position);
		}
	}

	/**
	 * 180 pages map to the years 1900 to 2079 by adding 1900; getSolarYearIndex clamps other years
	 * to the nearest end, so year syncs always get a valid page.
	 */
	class SolarYearPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 180;
		}

		public int getSolarYearValue(int position) {
			return position + 1900;
		}

		public int getSolarYearIndex(int year) {
			int index = -1;
			if (year >= 1900 && year <= 2079) {
				index = year - 1900;
			} else if (year < 1900) {
				index = 0;
			} else {
				index = getCount() - 1;
			}
			return index;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int year = getSolarYearValue(position);

			TextView tv = (TextView) inflater.inflate(
					R.layout.date_picker_item, null);
			tv.setText(String.valueOf(year));
			container.addView(tv);
			return tv;
		}
	}

	/**
	 * Stretches the dialog window to full width, with the height wrapping the content.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = getDialog().getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Receives the built Anniversary from the OK button; when it is null, OK only closes the
	 * dialog.
	 */
	OnAnniversarySaveListener saveListener;

	/**
	 * Must be set before the view is created, since loadInitialValues reads it only once; a
	 * non-blank initial date overrides it.
	 */
	public void setAnniversary(Anniversary anniversary) {
		this.anniversary = anniversary;
	}

	public void setSaveListener(OnAnniversarySaveListener saveListener) {
		this.saveListener = saveListener;
	}

	/**
	 * Date string in the form LunarCalendar.daysSinceEpoch parses; when non-blank, it decides the
	 * start date even if an anniversary was set.
	 */
	public void setInitialDate(final String initialDate) {
		this.initialDate = initialDate;
	}
}
