/*
 * Screen for viewing and adding memo text for one day at a time. A date picker chooses the day,
 * and each date change reloads that day's stored memo and refreshes the weekday, lunar and event
 * labels. Memos are keyed by a yyyyMMdd string built from the picker, so every read and write goes
 * through getDateKey. The screen switches between a view mode (loadNotes) and an input mode
 * (enterAddMode) by swapping the visibility of the same buttons and views. The saved flag then
 * decides, on exit, whether a widget update is scheduled and which result code a caller receives.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.CalendarDataLoader;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.YearEvent;
import com.syvedex.calendar.holiday.ColoredText;
import com.syvedex.calendar.view.CalendarNotesView;
import com.syvedex.calendar.view.ColorChooseView;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.AppConstants;
import com.syvedex.common.CalendarDate;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.EventRecord;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.StringUtils;

import java.util.Calendar;
import java.util.List;

public class NotesAddActivity extends Activity {

	private TextView lunarView;
	private TextView dayOfWeekView;
	private TextView dateInfoView;

	private MemoDao notesDao;
	private CalendarNotesView notesView;

	private DatePicker datePicker;
	private EditText notesInputView;
	private Button addButton;
	private Button cancelButton;
	private Button okButton;
	private ImageButton homeButton;
	private ImageButton backButton;

	/**
	 * Set to true by the first non-blank save and never reset while the screen lives; exitScreen
	 * and goHome read it.
	 */
	private boolean saved;
	private ColorChooseView colorChooseView;

	private Activity activity;
	/**
	 * True when getCallingActivity is non-null; it hides the home button and makes both exit paths
	 * set a result code.
	 */
	private boolean fromCaller = false;
	/**
	 * Passed to ColoredText.encode on save; starts at -1 and changes only when the color chooser
	 * reports a selection.
	 */
	private int selectedColor = -1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_daily_notes);

		init();
	}
	
	/**
	 * Every picker change goes through updateDateInfo, which also reloads the memo for the new
	 * date.
	 */
	private DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			updateDateInfo(year, monthOfYear, dayOfMonth);
		}
	};
	
	/**
	 * The month is zero-based, as DatePicker and Calendar give it, and is made one-based only for
	 * loadDayEvents. loadNotes runs first and reads the date from the picker, not from these
	 * arguments.
	 */
	private void updateDateInfo(int year, int month, int day) {
		loadNotes();
		String lunar = "";
		CharSequence dayOfWeek = "";
		boolean sunday = false;

		// cal.set keeps the current time of day; only DAY_OF_WEEK is read from it.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);

		int dayNum = cal.get(Calendar.DAY_OF_WEEK);
		if (dayNum == Calendar.SUNDAY) sunday = true;
		CalendarDate date = new CalendarDate(year, month, day);
		EventRecord lunarDate = LunarCalendar.getCalendarDay(activity, date);
		dayOfWeek = CalendarUtils.getShortWeekday(activity, dayNum);
		lunar = CalendarDataLoader.formatDateWithName(activity, lunarDate);
		
		dayOfWeekView.setText(dayOfWeek);
		lunarView.setText(lunar);
		boolean is_red = false;
		// When ensureYearCached returns true, a Sunday or any holiday event among the day's events
		// paints the weekday red. Otherwise only Sunday does, and the event label is cleared.
		if (CalendarDataLoader.ensureYearCached(activity, year, false)) {
			List<YearEvent> day_events = CalendarDataLoader.loadDayEvents(activity, date, year, month + 1, day, lunarDate);
			if (sunday || (day_events != null && CalendarDataLoader.hasHolidayEvent(day_events))) {
				is_red = true;
			}
			if (is_red) {
				dayOfWeekView.setTextColor(Color.RED);
			} else {
				dayOfWeekView.setTextColor(Color.WHITE);
			}
			// With no events the label is blanked; otherwise the chosen event's name is shown in
			// the color CalendarWidgetBuilder gives for it.
			if (!(day_events != null && day_events.size() > 0)) {
	    		dateInfoView.setText("");
			} else {
				// fall back to the second event when the first one has no name
				YearEvent day_event = day_events.get(0);
				if (StringUtils.isBlank(day_event.getName()) && day_events.size() > 1) {
					day_event = day_events.get(1);
				}
	    		dateInfoView.setText(day_event.getName());
				dateInfoView.setTextColor(CalendarWidgetBuilder.getDayTextColor(activity, 
						day_event, true));
			}
		} else {
			if (sunday) {
				dayOfWeekView.setTextColor(Color.RED);
			} else {
				dayOfWeekView.setTextColor(Color.WHITE);
			}
    		dateInfoView.setText("");
		}
	}
	
	/**
	 * Zero-pads each part and makes the month one-based: 5 March 2024 (month 2 in the picker)
	 * gives "20240305".
	 */
	private String getDateKey() {
		return String.format("%04d%02d%02d", datePicker.getYear(), 
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}

	/**
	 * Shows the stored memo for the picker's date, or empty text when there is none, and resets
	 * every control to view mode with only the add button and the memo view visible. Both cancel
	 * and save end here.
	 */
	private void loadNotes() {
		String key = getDateKey();
		Memo note = notesDao.getByDate(key);
		if (note != null) {
			notesView.setText(note.getText());
		} else {
			notesView.setText(AppConstants.EMPTY);
		}
		notesView.invalidate();
		colorChooseView.setVisibility(View.GONE);
		addButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		notesView.setVisibility(View.VISIBLE);
		notesInputView.setVisibility(View.GONE);
	}

	/**
	 * Opens input mode with an empty field and the chooser reset to DEFAULT_COLOR. The input is
	 * focused before showKeyboard so that showSoftInput has a focused view to act on.
	 */
	private void enterAddMode() {
		addButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		notesView.setVisibility(View.GONE);
		notesInputView.setVisibility(View.VISIBLE);
		colorChooseView.setColor(ColorChooseView.DEFAULT_COLOR);
		notesInputView.setText("");
		notesInputView.requestFocus();
		colorChooseView.setVisibility(View.VISIBLE);

		showKeyboard();
	}

	/**
	 * Must run after setContentView, since every view comes from findViewById, and after init has
	 * set fromCaller, which decides the home button's visibility.
	 */
	private void initViews() {
		activity = this;
		saved = false;
		notesDao = CalendarDatabase.getInstance(this).getDao(MemoDao.class);

		homeButton = (ImageButton) findViewById(R.id.bt_home);
		backButton = (ImageButton) findViewById(R.id.bt_back);
		datePicker = (DatePicker) findViewById(R.id.dp_date);
		notesInputView = (EditText) findViewById(R.id.et_notes);
		
		dayOfWeekView = (TextView) findViewById(R.id.tv_day_of_week);
		dateInfoView = (TextView) findViewById(R.id.tv_date_info);
		lunarView = (TextView) findViewById(R.id.tv_lunar);
		notesView = (CalendarNotesView) findViewById(R.id.tv_notes);
		colorChooseView = (ColorChooseView) findViewById(R.id.ccv_color);
		addButton = (Button) findViewById(R.id.bt_memo_add);
		cancelButton = (Button) findViewById(R.id.bt_memo_add_cancel);
		okButton = (Button) findViewById(R.id.bt_memo_add_ok);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		if (!fromCaller) {
			homeButton.setVisibility(View.VISIBLE);
		} else {
			homeButton.setVisibility(View.GONE);
		}
	}

	private void saveNote() {
		String key = getDateKey();
		// Every input line gets the color prefix, so the blank check looks at the input itself.
		String input = String.valueOf(notesInputView.getText());
		String value = ColoredText.encode(input, selectedColor);
		if (StringUtils.isNotBlank(input)) {
			saved = true;
			CalendarWidgetBuilder.registerDate(key);
			Memo note = notesDao.getByDate(key);
			if (note != null) {
				note.setText(note.getText() + "\n" + value);
				notesDao.update(note);
			} else {
				note = new Memo();
				note.setDate(key);
				note.setText(value);
				notesDao.insert(note);
			}
		}
		loadNotes();
	}

	/**
	 * Shared by the back button and the system back key. A result is set only when the screen was
	 * started for one.
	 */
	private void exitScreen() {
		if (saved) {
			CalendarDataLoader.scheduleWidgetUpdate(activity);
		}
		if (fromCaller) {
			if (saved) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		}
		finish();
	}

	/**
	 * Needs the views from initViews. datePicker.init sets today's date and attaches
	 * dateChangeListener, and updateDateInfo is then called directly to fill the panel for that
	 * first date.
	 */
	private void setupListeners() {

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goHome();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitScreen();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enterAddMode();
			}
		});
		// Discards the input by returning to view mode; nothing is written.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				loadNotes();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				saveNote();
			}
		});
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		datePicker.init(year, month, day, dateChangeListener);
		updateDateInfo(year, month, day);
		// A picked color tints the input background as a preview and is kept for the next save.
		colorChooseView.setColorSelectListener(new ColorChooseView.OnColorSelectListener() {
			@Override
			public void onColorSelected(int color) {
				notesInputView.setBackgroundColor(color);
				selectedColor = color;
			}
		});
	}

	/**
	 * Order matters: fromCaller must be known before initViews sets the home button, and
	 * setupListeners uses the views that initViews found.
	 */
	private void init() {
		CalendarWidgetBuilder.clearCaches();
		
		if (getCallingActivity() != null) {
			fromCaller = true;
		}
		initViews();
		setupListeners();
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(notesInputView, 0);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(notesInputView.getWindowToken(), 0);
	}

	/**
	 * Same as exitScreen when started for a result; otherwise it opens the month screen before
	 * finishing.
	 */
	public void goHome() {
		if (saved) {
			CalendarDataLoader.scheduleWidgetUpdate(activity);
		}
		if (fromCaller == false) {
			Intent intent = new Intent(activity, CalendarMonthActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (saved) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		exitScreen();
	}
}
