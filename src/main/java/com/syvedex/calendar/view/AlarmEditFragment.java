/*
 * Shows a dialog for entering or editing one alarm entry and, on OK, passes a freshly built
 * AlarmSetting to the save listener. onCreateView runs bindViews, bindListeners and loadAlarm in
 * that order, because the listeners and the loader use the view fields that bindViews fills. The
 * repeat spinner position is the repeat code. Changing it runs onRepeatTypeChanged, which rebuilds
 * the shared option spinner for monthly or yearly repeats and shows only the views that type uses.
 * loadAlarm leaves pending values in fields, and the next option rebuild or toggle update reads
 * each one once and then clears it.
 */
package com.syvedex.calendar.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.syvedex.calendar.R;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.common.AppConstants;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.PickerDialogs;
import com.syvedex.common.StringUtils;
import com.syvedex.common.UiHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 일정과 알림 항목을 입력/수정하는 대화상자.
 */
public class AlarmEditFragment extends android.support.v4.app.DialogFragment {
  
  private LayoutInflater layoutInflater;
  
  /**
   * Gives new alarms the HH:mm text that the time picker also writes; buildAlarm reads it back
   * through substrings 0-2 and 3-5.
   */
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  /**
   * These codes equal repeat spinner positions: buildAlarm saves the selected position as the
   * repeat code, and loadAlarm parses the code back into a position, so the spinner entries must
   * stay in this order.
   */
  private static int REPEAT_NONE = Integer.parseInt("0");
  private static int REPEAT_DAILY = Integer.parseInt("1");
  private static int REPEAT_WEEKLY = Integer.parseInt("2");
  private static int REPEAT_MONTHLY = Integer.parseInt("3");
  private static int REPEAT_YEARLY = Integer.parseInt("4");
  /**
   * When the start date falls in week 4 or later of its month, an extra "last weekday of the
   * month" option is offered as well.
   */
  private static int MAX_NTH_WEEK = 4;
  
  /**
   * 리스너에서 대화상자를 닫기 위한 자기 참조.
   */
  AlarmEditFragment host;
  
  /**
   * 대화상자의 컨텍스트.
   */
  Context context;
  EditText messageEdit; // 메시지 
  TextView targetDateLabel; // 지정 일자 표시 라벨(반복 설정 타입 변경에 따라 갱신)
  EditText targetDateEdit; // 지정 일자 - 뷰 클릭으로 날짜 선택 기능 제공(시작 일자 성격으로 사용)
  EditText targetTimeEdit; // 지정 시간 - 뷰 클릭으로 시간 선택 기능 제공
  CheckBox soundCheck; // 알림 소리 - 체크/해제 CheckBox 뷰 체크로 알림 소리 OFF/ON
  CheckBox vibrationCheck; // 진동 - 체크/해제 CheckBox 뷰 체크로 진동 OFF/ON
  CheckBox snoozeCheck; // 스누즈 - 체크/해제 CheckBox 뷰 체크로 스누즈 OFF/ON
  Spinner repeatSpinner; // 반복 설정 - 반복 설정 타입 선택 Spinner 뷰
  
  LinearLayout weeklyRepeatLayout; // 매주 반복 주간 단위 반복 요일 설정 레이아웃
  ToggleButton[] weekDayToggles; // 일 ~ 토 ToggleButton 뷰
  /**
   * Sunday comes first, so index i matches getWeekdayName(i + 1), and buildAlarm maps indexes 0 to
   * 6 onto Sunday through Saturday.
   */
  private static int[] weekDayToggleIds = { R.id.tb_sun, R.id.tb_mon, R.id.tb_tue, R.id.tb_wed, R.id.tb_thu, R.id.tb_fri, R.id.tb_sat }; // 요일별 토글 ID 
  /**
   * Indexed by day of month minus one and by week-of-month minus one, so the resource array needs
   * at least 31 entries.
   */
  String[] numberOrder;
  Spinner monthlyRepeatSpinner; // 매월/매년 반복 옵션 Spinner 뷰
  CheckBox endDateCheck; // 반복 종료 종료 날짜 지정 여부
  LinearLayout endDateLayout; // 반복 종료일 입력 레이아웃
  EditText endDateEdit; // 종료일 입력 뷰
  CheckBox displayCheck; // 캘린더 표시 여부
  
  AlarmSetting alarm; // 전달된 알림 정보, 입력 모드일 경우 null 이다
  /**
   * May be null; OK then only closes the dialog.
   */
  OnAlarmSaveListener saveListener;
  /**
   * When non-blank, loadAlarm takes its start date from this string and the current time, and does
   * not copy the alarm's date, time or message into the form.
   */
  String initialDate;
  
  Button okButton; // 등록/편집 버튼
  Button cancelButton; // 취소 버튼
  /**
   * Set by loadAlarm and used once by fillMonthlyOptions or fillYearlyOptions, which only see the
   * alarm's option after the adapter for the start date exists.
   */
  boolean pendingMonthlySelection = false; // 반복설정 옵션 Adapter 생성 후 해당 알람 index 값 선택을 위한 처리 
  String pendingEndDate = null; // 반복설정 Adapter 생성 순서 문제로 일단 저장해 두었다가 alarm 객체로부터 endDateEdit 에 값을 설정하기 위한 데이터 
  
  /**
   * Locale date format used both to show and to parse the date fields; parseDate turns its parse
   * failures into null.
   */
  DateFormat dateFormat;
  boolean[] weekDayStates; // weekDayToggles 와 1:1 관계로 구성되는 주간 설정 데이터
  
  /**
   * 반복설정 option element class
   */
  class RepeatOption {

    String label;
    /**
     * "1" is a day-of-month repeat, "2" an nth-weekday repeat and "3" the last day of the month;
     * for "2", weekNumber is the week count or "F" for the last week, and weekDay is a
     * Calendar.DAY_OF_WEEK value.
     */
    String repeatType;
    String weekNumber;
    String weekDay;

    RepeatOption(String repeatType, String weekNumber, String weekDay, String label) {
      this.label = label;
      this.repeatType = repeatType;
      this.weekNumber = weekNumber;
      this.weekDay = weekDay;
    }

    /**
     * Options with code "2" must match the loaded alarm's month code, week number and weekday,
     * with null alarm fields compared as empty strings; other options compare the month code
     * alone.
     */
    public boolean matchesAlarm(AlarmSetting alarm) {
      if (alarm != null) {
        // 단순 반복 타입(매월/매년) 체크
        if (this.repeatType != "2") {
          return this.repeatType.equals(AlarmEditFragment.this.alarm.getRepMonthCd());
        } else {
          if (this.repeatType.equals(StringUtils.defaultIfNull(AlarmEditFragment.this.alarm.getRepMonthCd(), AppConstants.EMPTY))
              && this.weekNumber.equals(StringUtils.defaultIfNull(AlarmEditFragment.this.alarm.getRepWeekNo(), AppConstants.EMPTY))
              && this.weekDay.equals(StringUtils.defaultIfNull(AlarmEditFragment.this.alarm.getRepWeekDay(), AppConstants.EMPTY))) {
            return true;
          } else {
            return false;
          }
        }
      }
      return false;
    }

    @Override
    public String toString() {
      // ArrayAdapter shows each item's toString(), so this label is the text the option spinner
      // displays.
      return this.label;
    }
  }
  
  /**
   * 리스너 설정: 날짜 선택 대화상자, 시간 선택 대화상자
   */
  // 반복 없음일 때 오늘 이전 날짜를 선택하면 오늘로 변경한다.
  DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      Date date = CalendarUtils.makeDate(year, monthOfYear, dayOfMonth);

      Date today = CalendarUtils.now();
      String dateString = CalendarUtils.toYmdString(date);
      String todayString = CalendarUtils.toYmdString(today);

      // Fixed-width year-month-day strings sort in date order, so for a one-time alarm a past day
      // is moved up to today.
      if (repeatSpinner.getSelectedItemPosition() == REPEAT_NONE && dateString.compareTo(todayString) < 0) {
        date = today;
      }

      // Also rebuilds the monthly or yearly options, because they depend on the start date.
      setTargetDate(date);
      
      // 종료일이 없거나 선택 일자보다 이전이면 종료일을 선택 일자로 설정
      if (endDateEdit.getVisibility() == View.VISIBLE) {
        Date endDate = parseDate(endDateEdit);
          if (endDate == null || endDate.compareTo(date) < 0) {
            setEndDate(date);
          }
      }
    }
  };

  DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      Date date = CalendarUtils.makeDate(year, monthOfYear, dayOfMonth);
      
      // 반복일자 이전이면 반복일자 입력
      Date repStartDate = parseDate(targetDateEdit);
      // An end date before the start is raised to the start date. If the start text cannot be
      // parsed, the picked date is used as it is.
      if (repStartDate != null) {
        if (date.compareTo(repStartDate) < 0) {
          date = repStartDate;
          setEndDate(date);
        } else {
          setEndDate(date);
        }
      } else {
        setEndDate(date);
      }
    }
  };
  
  AdapterView.OnItemSelectedListener repeatSelectedListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // loadAlarm also calls onRepeatTypeChanged directly, so it can run twice for one selection.
      onRepeatTypeChanged(position);
    }
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };
  
  TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      Date now = CalendarUtils.now();

      // Only a one-time alarm set for today gets its time corrected; repeating alarms keep any
      // time.
      if (repeatSpinner.getSelectedItemPosition() == REPEAT_NONE && CalendarUtils.isSameDay(now, parseDate(targetDateEdit))) {
        String nowTimeStr = String.format("%02d%02d", hourOfDay, minute);
        // Both values are HHmm strings, so string order is time order. For example, picking 09:05
        // gives "0905"; if now is "1430", the field becomes 14:30.
        String nowStr = CalendarUtils.toTimeString(now).substring(0, 4);
        if (nowStr.compareTo(nowTimeStr) > 0) {
          targetTimeEdit.setText(String.format("%s:%s", nowStr.substring(0, 2), nowStr.substring(2, 4)));
          // 지난 시간은 현재 시간으로 보정한다
          return;
        }
      }

      targetTimeEdit.setText(String.format("%02d:%02d", hourOfDay, minute));
    }
  };
  
  /**
   * 편집 화면의 항목들을 초기화한다. alarm 을 어떤 값으로 초기화할지에 대한 결정은 읽기 함수에서 처리하므로 이곳에서는 빈값으로 초기화한다.
   */
  private void resetForm() {
    // Views are hidden here with INVISIBLE; updateWeekDayToggles later switches them to GONE or
    // VISIBLE for the repeat type.
    targetDateLabel.setText(R.string.label_target_date);

    soundCheck.setChecked(false);
    vibrationCheck.setChecked(false);
    snoozeCheck.setChecked(false);

    // 요일 토글들 초기화
    for (int i = 0; i < weekDayToggles.length; i++) {
      // On and off text are both the weekday name, so only the checked state shows the choice.
      weekDayToggles[i].setTextOn(CalendarUtils.getWeekdayName(context, i + 1));
      weekDayToggles[i].setTextOff(CalendarUtils.getWeekdayName(context, i + 1));
      weekDayToggles[i].setChecked(false);
    }
    
    weeklyRepeatLayout.setVisibility(View.INVISIBLE);
    monthlyRepeatSpinner.setVisibility(View.INVISIBLE);
    endDateCheck.setChecked(false);
    endDateCheck.setVisibility(View.INVISIBLE);
    endDateLayout.setVisibility(View.INVISIBLE);
    endDateEdit.setText(AppConstants.EMPTY);
  }
  
  /**
   * 리스너들을 바인딩한다.
   */
  private void bindListeners() {
    targetDateEdit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        String text = String.valueOf(targetDateEdit.getText());
        if (StringUtils.isBlank(text)) {
          PickerDialogs.showDatePicker(context, startDateListener, CalendarUtils.now());
        } else {
          // If the text cannot be parsed, the picker opens on today.
          Date date = CalendarUtils.now();
          try {
            date = dateFormat.parse(text);
          } catch (Exception e) {
          }

          PickerDialogs.showDatePicker(context, startDateListener, date);
        }
      }
    });

    targetTimeEdit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        String text = String.valueOf(targetTimeEdit.getText());
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (StringUtils.isNotBlank(text)) {
          try {
            // Reads text in HH:mm form. Text that is too short or not numeric throws, and the
            // picker then opens at the current hour and minute.
            hour = Integer.valueOf(text.substring(0, 2));
            minute = Integer.valueOf(text.substring(3, 5));
          } catch (Exception e) {
          }
        }

        PickerDialogs.showTimePicker(context, timeSetListener, hour, minute, false);
      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // A blank message shows a toast and keeps the dialog open; nothing is saved.
        if (StringUtils.isBlank(String.valueOf(messageEdit.getText()))) {
          UiHelper.showToastRes(context, R.string.msg_input_message);
        } else {
          if (saveListener != null) {
            // buildAlarm builds a new object from the form, not the AlarmSetting passed to
            // setAlarm.
            saveListener.onAlarmSaved(AlarmEditFragment.this.buildAlarm());
          }
          host.dismiss();
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        host.dismiss();
      }
    });

    repeatSpinner.setOnItemSelectedListener(repeatSelectedListener);

    endDateCheck.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // If a loaded end date is still pending, checking the box shows that date and clears it;
        // otherwise the end date defaults to the start date.
        if (endDateCheck.isChecked()) {
          if (AlarmEditFragment.this.pendingEndDate == null) {
            AlarmEditFragment.this.setEndDate(parseDate(AlarmEditFragment.this.targetDateEdit));
          } else {
            setEndDateText(alarm.getExpYyyymmdd());
            AlarmEditFragment.this.pendingEndDate = null;
          }
          endDateLayout.setVisibility(View.VISIBLE);
        } else {
          // Unchecking hides the field and clears its text; buildAlarm reads the checkbox state,
          // not the text, to decide whether there is an end date.
          endDateLayout.setVisibility(View.GONE);
          endDateEdit.setText(AppConstants.EMPTY);
        }
      }
    });
    
    endDateEdit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        String text = String.valueOf(endDateEdit.getText());
        if (StringUtils.isBlank(text)) {
          PickerDialogs.showDatePicker(context, endDateListener, CalendarUtils.now());
        } else {
          Date date = CalendarUtils.now();
          try {
            date = dateFormat.parse(text);
          } catch (Exception e) {
          }

          PickerDialogs.showDatePicker(context, endDateListener, date);
        }
      }
    });

  }
  
  /**
   * EditText 의 값을 날짜 타입으로 변환한다. 
   *
   * @param editText the edit text
   * @return 변환 실패시 null
   */
  private Date parseDate(EditText editText) {
    // Empty text, text in another format, or any other exception all give null.
    Date date = null;

    try {
      date = dateFormat.parse(String.valueOf(editText.getText()));
    } catch (Exception e) {
    }

    return date;
  }
  
  /**
   * 입력된 항목들을 이용해 알람 데이터를 생성한다.
   *
   * @return 알람 데이터
   */
  private AlarmSetting buildAlarm() {
    // Everything after the message is set inside one try block. A failure, such as time text
    // shorter than five characters, stops the filling and returns a partly built alarm. Time
    // "07:30" is stored as "0730".
    AlarmSetting alarm = new AlarmSetting();
    
    alarm.setMessage(String.valueOf(messageEdit.getText()));

    try {
      alarm.setDate(CalendarUtils.toYmdString(parseDate(targetDateEdit)));

      String target_time_text = String.valueOf(targetTimeEdit.getText());
      alarm.setTime(target_time_text.substring(0, 2) + target_time_text.substring(3, 5));
      
      alarm.setSoundYn(soundCheck.isChecked());
      alarm.setVibYn(vibrationCheck.isChecked());
      alarm.setSnoozeYn(snoozeCheck.isChecked());
      alarm.setDisplayYn(displayCheck.isChecked());
      
      int repeatIndex = repeatSpinner.getSelectedItemPosition();
      alarm.setRepCd(Integer.toString(repeatIndex));
      // Without a checked end date, and for one-time alarms, "99991231" is stored as an end that
      // never comes.
      if (repeatIndex != REPEAT_NONE) {
        alarm.setExpYn(endDateCheck.isChecked());
        if (endDateCheck.isChecked()) {
          String endDate = CalendarUtils.toYmdString(parseDate(endDateEdit));
          alarm.setExpYyyymmdd(endDate);
        } else {
          alarm.setExpYyyymmdd("99991231");
        }
        
        // Toggle index 0 to 6 maps onto Sunday through Saturday.
        if (repeatIndex == REPEAT_WEEKLY) {
          alarm.setRepSunYn(weekDayToggles[0].isChecked());
          alarm.setRepMonYn(weekDayToggles[1].isChecked());
          alarm.setRepTueYn(weekDayToggles[2].isChecked());
          alarm.setRepWedYn(weekDayToggles[3].isChecked());
          alarm.setRepThuYn(weekDayToggles[4].isChecked());
          alarm.setRepFriYn(weekDayToggles[5].isChecked());
          alarm.setRepSatYn(weekDayToggles[6].isChecked());
        }
        
        if (repeatIndex == REPEAT_MONTHLY || repeatIndex == REPEAT_YEARLY) {
          // The shared option spinner holds RepeatOption items for both monthly and yearly
          // repeats, so its codes go straight into the alarm.
          RepeatOption selectedOption = (RepeatOption) monthlyRepeatSpinner.getAdapter().getItem(monthlyRepeatSpinner.getSelectedItemPosition());
            
          alarm.setRepMonthCd(selectedOption.repeatType);
          alarm.setRepWeekNo(selectedOption.weekNumber);
          alarm.setRepWeekDay(selectedOption.weekDay);
        }
      } else {
        alarm.setExpYyyymmdd("99991231");
      }
      
      alarm.setRepCd(Integer.toString(repeatSpinner.getSelectedItemPosition()));
    } catch (Exception e) {
    }

    return alarm;
  }

  // 월단위 반복설정
  private void fillMonthlyOptions() {
    Date date = parseDate(targetDateEdit);

    ArrayAdapter<RepeatOption> monthlyAdapter = new ArrayAdapter<RepeatOption>(context, android.R.layout.simple_spinner_item);
    monthlyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    if (date != null) {
      String dateStr = CalendarUtils.toYmdString(date);
      // Taken from the yyyymmdd string, so m is 1-based here; DAY_OF_WEEK below runs from 1 for
      // Sunday to 7 for Saturday.
      int y = Integer.parseInt(dateStr.substring(0, 4));
      int m = Integer.parseInt(dateStr.substring(4, 6));
      int d = Integer.parseInt(dateStr.substring(6, 8));

      RepeatOption repeat;

      // day-based repeat
      String day = numberOrder[d - 1];
      repeat = new RepeatOption("1", null, null, context.getString(R.string.monthly_repeate_by_day, day));
      monthlyAdapter.add(repeat);

      // Nth day-of-week
      int nthWeek = CalendarUtils.getWeekOfMonth(y, m, d);
      String nth = numberOrder[nthWeek - 1];
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int wday = calendar.get(Calendar.DAY_OF_WEEK);
      String weekday = CalendarUtils.getWeekday(context, wday);
      repeat = new RepeatOption("2", Integer.toString(nthWeek), Integer.toString(wday),
          context.getString(R.string.monthly_repeate_by_nth_week_day, nth, weekday));
      monthlyAdapter.add(repeat);

      // Week 4 or later gets both an "nth weekday" and a "last weekday" option, and the second one
      // stores "F" as its week number.
      if (nthWeek >= MAX_NTH_WEEK) {
        repeat = new RepeatOption("2", "F", Integer.toString(wday), context.getString(
            R.string.monthly_repeate_by_last_week_day, weekday));
        monthlyAdapter.add(repeat);
      }

      // Last day-of-month
      int lastDayOfMonth = CalendarUtils.daysInMonth(y, m);
      // Offered only when the start date is the month's last day, for example the 30th of a 30-day
      // month.
      if (lastDayOfMonth == d) {
        repeat = new RepeatOption("3", null, null, context
            .getString(R.string.monthly_repeate_by_last_day));
        monthlyAdapter.add(repeat);
      }
    }

    monthlyRepeatSpinner.setAdapter(monthlyAdapter);

    // The loaded alarm's option is selected once, then the flag is cleared so later date changes
    // keep the first option.
    if (pendingMonthlySelection) {
      for (int i = 0; i < monthlyAdapter.getCount(); i++) {
        if (monthlyAdapter.getItem(i).matchesAlarm(alarm)) {
          monthlyRepeatSpinner.setSelection(i);
          break;
        }
      }
      pendingMonthlySelection = false;
    }
  }

  // 년단위 반복설정
  private void fillYearlyOptions() {
    Date date = parseDate(targetDateEdit);

    ArrayAdapter<RepeatOption> yearlyAdapter = new ArrayAdapter<RepeatOption>(context, android.R.layout.simple_spinner_item);
    yearlyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    if (date != null) {
      String dateStr = CalendarUtils.toYmdString(date);
      int y = Integer.parseInt(dateStr.substring(0, 4));
      int m = Integer.parseInt(dateStr.substring(4, 6));
      int d = Integer.parseInt(dateStr.substring(6, 8));

      RepeatOption repeat;
      
      // day-based repeat
      String month = CalendarUtils.getMonthName(context, m);
      String day = numberOrder[d - 1];
      repeat = new RepeatOption("1", null, null, context.getString(R.string.yearly_repeate_by_day, month, day));
      yearlyAdapter.add(repeat);

      // Nth day-of-week
      int nthWeek = CalendarUtils.getWeekOfMonth(y, m, d);
      String nth = numberOrder[nthWeek - 1];
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int wday = calendar.get(Calendar.DAY_OF_WEEK);
      String weekday = CalendarUtils.getWeekday(context, wday);
      repeat = new RepeatOption("2", Integer.toString(nthWeek), Integer.toString(wday),
              context.getString(R.string.yearly_repeate_by_nth_week_day, month, nth, weekday));
      yearlyAdapter.add(repeat);

      if (nthWeek >= MAX_NTH_WEEK) {
        repeat = new RepeatOption("2", "F", Integer.toString(wday), context.getString(
            R.string.yearly_repeate_by_last_week_day, month, weekday));
        yearlyAdapter.add(repeat);
      }

      // Last day-of-month
      int lastDayOfMonth = CalendarUtils.daysInMonth(y, m);
      if (lastDayOfMonth == d) {
        repeat = new RepeatOption("3", null, null, context.getString(
            R.string.yearly_repeate_by_last_day, month));
        yearlyAdapter.add(repeat);
      }
    }

    monthlyRepeatSpinner.setAdapter(yearlyAdapter);

    // The loaded alarm's option is selected here too, as for the monthly options.
    if (pendingMonthlySelection) {
      for (int i = 0; i < yearlyAdapter.getCount(); i++) {
        if (yearlyAdapter.getItem(i).matchesAlarm(alarm)) {
          monthlyRepeatSpinner.setSelection(i);
          break;
        }
      }
      pendingMonthlySelection = false;
    }
  }
  
  /**
   * 전달된 알람 데이터로 편집 화면을 초기화한다.
   */
  private void loadAlarm() {
    // Three start cases: no alarm and no initial date uses today and the current time; a non-blank
    // initial date uses that date and the current time; otherwise the alarm's date, time and
    // message are used.
    Date date = null;
    if (alarm == null && StringUtils.isBlank(initialDate) ) {
      date = CalendarUtils.now(); // Start with today!
      setTargetDate(date);
      targetTimeEdit.setText(timeFormat.format(date));
    } else if (StringUtils.isNotBlank(initialDate)) {
      date = CalendarUtils.now(); // Start with today!
      setTargetDateText(initialDate);
      targetTimeEdit.setText(timeFormat.format(date));
    } else {
      setTargetDateText(alarm.getDate());
      setTargetTime(alarm.getTime());
      messageEdit.setText(alarm.getMessage());
    }

    if (alarm != null) {
      soundCheck.setChecked(AppConstants.YES.equals(alarm.getSoundYn()));
      vibrationCheck.setChecked(AppConstants.YES.equals(alarm.getVibYn()));
      snoozeCheck.setChecked(AppConstants.YES.equals(alarm.getSnoozeYn()));
      displayCheck.setChecked(AppConstants.YES.equals(alarm.getDisplayYn()));
  
      // A repeat code that cannot be parsed falls back to position 0, a one-time alarm.
      int repeatIndex = 0;
      try {
        repeatIndex = Integer.parseInt(alarm.getRepCd());
      } catch (Exception e) {}
      
      repeatSpinner.setSelection(repeatIndex);
      // Called directly so labels, options and visibility are set now. The weekday states, option
      // selection and end date below are stored only after this call, so the next
      // onRepeatTypeChanged run uses them, such as the one from the spinner's selection callback.
      onRepeatTypeChanged(repeatIndex); // 반복 종료일 기본값 처리 및 weekDayToggles 설정
      
      if (REPEAT_WEEKLY == repeatIndex) {
        weekDayStates = alarm.getRepeatDays();
      }
      
      if (REPEAT_MONTHLY == repeatIndex || REPEAT_YEARLY == repeatIndex) {
        pendingMonthlySelection = true;
      }
      
      if (AppConstants.YES.equals(alarm.getExpYn())) {
        pendingEndDate = alarm.getExpYyyymmdd();
      }
    } else {
      displayCheck.setChecked(true);  // 새 일정은 캘린더 표시와 알림 소리를 기본으로 체크한다
      soundCheck.setChecked(true);
      repeatSpinner.setSelection(REPEAT_NONE);
    }
  }
  
  /**
   * 뷰들을 초기화한다.
   *
   * @param view 대화상자 루트 뷰
   */
  private void bindViews(final View view) {
    // Must run before bindListeners and loadAlarm, which use every field assigned here.
    numberOrder = context.getResources().getStringArray(R.array.number_order);

    messageEdit = (EditText) view.findViewById(R.id.et_message);
    targetDateLabel = (TextView) view.findViewById(R.id.tv_target_date);
    targetDateEdit = (EditText) view.findViewById(R.id.et_target_date);
    targetTimeEdit = (EditText) view.findViewById(R.id.et_target_time);
    soundCheck = (CheckBox) view.findViewById(R.id.cb_sound);
    vibrationCheck = (CheckBox) view.findViewById(R.id.cb_vibration);
    snoozeCheck = (CheckBox) view.findViewById(R.id.cb_snooze);
    
    repeatSpinner = (Spinner) view.findViewById(R.id.sp_alarm_repeat);
    weeklyRepeatLayout = (LinearLayout) view.findViewById(R.id.ll_alarm_weekly_repeat);
    weekDayToggles = new ToggleButton[weekDayToggleIds.length];
    for (int i = 0; i < weekDayToggleIds.length; i++) {
      weekDayToggles[i] = (ToggleButton) view.findViewById(weekDayToggleIds[i]);
    }
    monthlyRepeatSpinner = (Spinner) view.findViewById(R.id.sp_monthly_repeat_cd);
    endDateCheck = (CheckBox) view.findViewById(R.id.cb_end_date);
    endDateLayout = (LinearLayout) view.findViewById(R.id.ll_end_date);
    endDateEdit = (EditText) view.findViewById(R.id.et_end_date);

    okButton = (Button) view.findViewById(R.id.bt_ok);
    cancelButton = (Button) view.findViewById(R.id.bt_cancel);
    
    displayCheck = (CheckBox) view.findViewById(R.id.cb_display_yn);
    
    // Set before any date field is written or parsed; every date text in the dialog uses this
    // format.
    dateFormat = CalendarUtils.getDateFormat(context);
    
    resetForm();
  }
  
  /**
   * 지정된 일자로 종료일 설정
   */
  private void setEndDate(Date date) {
    // A null date, such as an unparsable start date, leaves the field unchanged.
    if (date != null) {
      endDateEdit.setText(dateFormat.format(date));
    }
  }
  
  /**
   * 지정된 일자를 기본으로 시작일 설정
   */
  private void setTargetDate(Date date) {
    if (date != null) {
      targetDateEdit.setText(dateFormat.format(date));
      // Rebuilds options for the current repeat position, so monthly and yearly choices follow the
      // new start date.
      refreshRepeatOptions(repeatSpinner.getSelectedItemPosition());
    }
  }

  /**
   * 지정된 문자열을 이용해 시작일 설정
   */
  private void setTargetDateText(String strDate) {
    if (StringUtils.isNotBlank(strDate)) {
      try {
        // A string that cannot be parsed leaves the field unchanged.
        Date date = CalendarUtils.parseDate(strDate);
        targetDateEdit.setText(dateFormat.format(date));
        refreshRepeatOptions(repeatSpinner.getSelectedItemPosition());
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * 지정된 문자열을 이용해 종료일 설정
   */
  private void setEndDateText(String strDate) {
    if (StringUtils.isNotBlank(strDate)) {
      try {
        Date date = CalendarUtils.parseDate(strDate);
        endDateEdit.setText(dateFormat.format(date));
      } catch (Exception e) {
      }
    }
  }
  
  private void setTargetTime(String time) {
    // Turns a stored "HHmm" time into "HH:mm", the reverse of buildAlarm; it needs at least four
    // characters.
    targetTimeEdit.setText(time.substring(0, 2) + ":" + time.substring(2, 4));
  }
  
  /**
   * 시작일에 따라 반복 Option 을 새로 구성.
   */
  private void refreshRepeatOptions(int repeatType) {
    // Other repeat types leave the option spinner's adapter as it was; that spinner is hidden for
    // them.
    if (repeatType == REPEAT_MONTHLY) {
      fillMonthlyOptions();
    } else if (repeatType == REPEAT_YEARLY) {
      fillYearlyOptions();
    }
  }
  
  /**
   * 매주 반복 알림 설정 시 기본으로 현재 요일을 체크하고, 반복 타입에 맞는 뷰만 표시합니다. 
   */
  private void updateWeekDayToggles(int repeatIndex) {
    View[] allViews = { weeklyRepeatLayout, monthlyRepeatSpinner, endDateCheck, endDateLayout };
    // Indexed by repeat position: one-time shows nothing, daily shows the end-date checkbox,
    // weekly adds the weekday toggles, and monthly and yearly add the option spinner.
    View[][] visibleViewGroups = { {}, { endDateCheck }, { endDateCheck, weeklyRepeatLayout }, { endDateCheck, monthlyRepeatSpinner },
        { endDateCheck, monthlyRepeatSpinner } };
    
    // With no saved states, all toggles are cleared and, for weekly repeats, today's weekday is
    // checked; getWeekdayOf is used 1-based against the Sunday-first array.
    if (weekDayStates == null) {
      for (int i = 0; i < weekDayToggles.length; i++) {
        weekDayToggles[i].setChecked(false);
      }
      if (repeatIndex == REPEAT_WEEKLY) {
        weekDayToggles[CalendarUtils.getWeekdayOf(CalendarUtils.getTodayString()) - 1].setChecked(true);
      }
    } else {
      for (int i = 0; i < weekDayToggles.length; i++) {
        weekDayToggles[i].setChecked(weekDayStates[i]);
      }
      // Saved states are used once and then cleared, so later type changes start from defaults.
      weekDayStates = null;
    }
    
    for (int i = 0; i < allViews.length; i++) {
      // The end-date field is hidden on every type change, and the position's group below shows
      // only what that type needs.
      allViews[i].setVisibility(View.GONE);
    }
    
    // A position outside the table leaves all these views hidden.
    if (repeatIndex >= 0 && repeatIndex < visibleViewGroups.length) {
      View[] visibleViews = visibleViewGroups[repeatIndex];
      for (int i = 0; i < visibleViews.length; i++) {
        visibleViews[i].setVisibility(View.VISIBLE);
      }
    }

    // A loaded end date is restored once here, checking the box and showing the field, and then
    // cleared.
    if (pendingEndDate != null) {
      endDateCheck.setChecked(true);
      setEndDateText(alarm.getExpYyyymmdd());
      endDateLayout.setVisibility(View.VISIBLE);
      pendingEndDate = null;
    }
  }
  
  /**
   * The label changes first, then the options are rebuilt, then the weekday states and visibility
   * are applied.
   */
  private void onRepeatTypeChanged(final int repeatIndex) {
    if (repeatIndex == REPEAT_NONE) {
      targetDateLabel.setText(getText(R.string.label_target_date));
    } else {
      targetDateLabel.setText(getText(R.string.start_date));
    }
    
    refreshRepeatOptions(repeatIndex);
    updateWeekDayToggles(repeatIndex);
  }
  
  /* (non-Javadoc)
   * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_alarm, container);

    getDialog().setTitle(getString(R.string.title_menu_alarm));
    
    host = this;
    // The dialog's context is used for the pickers, adapters, toasts and string lookups.
    context = getDialog().getContext();
    bindViews(view);
    bindListeners();
    loadAlarm();
    
    return view;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    layoutInflater = getLayoutInflater(savedInstanceState);
  }
  
  /**
   * 초기 알람 데이터를 설정한다.
   *
   * @param alarm the new alarm
   */
  public void setAlarm(AlarmSetting alarm) {
    // loadAlarm reads this in onCreateView, so it must be set before the dialog is shown; null
    // opens an empty form for a new alarm.
    this.alarm = alarm;
  }
  
  /**
   * 저장 콜백을 설정한다.
   *
   * @param saveListener the new on alarm save listener
   */
  public void setSaveListener(OnAlarmSaveListener saveListener) {
    this.saveListener = saveListener;
  }
  
  /**
   * 새 알람 시작 일자
   */
  public void setInitialDate(String date) {
    // Parsed with CalendarUtils.parseDate when the form loads; a value that cannot be parsed
    // leaves the start date empty.
    this.initialDate = date;
  }

  /**
   * A callback interface for notifying that alarm data is saved.
   */
  public interface OnAlarmSaveListener {
    
    /**
     * alarm 정보가 저장되었을 때 호출된다. 
     *
     * @param alarm the alarm
     */
    void onAlarmSaved(AlarmSetting alarm);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      // The window exists once the dialog has started, so the full-width, content-height layout is
      // applied here.
      window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
  }
  
} // end of class
