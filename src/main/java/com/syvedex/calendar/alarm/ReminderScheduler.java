/*
 * Turns stored reminders and their repeat codes (one-time, daily, weekly, monthly, yearly) into
 * concrete yyyyMMdd occurrence dates, and registers or cancels the matching AlarmManager
 * broadcasts. countByDate, getRemindersForDate and matchesDate each apply the same repeat rules,
 * while isDueOn adds the enabled and already-fired checks before scheduleReminder and setAlarm
 * queue an alarm. The schedule id doubles as the PendingIntent request code, so cancelAlarm and
 * setAlarm address the same alarm by it. Per-date completion records from ExpReminderDao, keyed by
 * uuid plus date, hide finished occurrences from the monthly counts. Callers cancel before they
 * reschedule, and a reminder must be inserted before it can be scheduled.
 */
package com.syvedex.calendar.alarm;

import static com.syvedex.common.AppConstants.EMPTY;
import static com.syvedex.common.AppConstants.NO;
import static com.syvedex.common.AppConstants.YES;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syvedex.calendar.ReminderAlarmReceiver;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ExpReminder;
import com.syvedex.calendar.data.ExpReminderDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.common.CalendarUtils;
import com.syvedex.common.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 알림(Reminder)의 등록, 취소, 완료 처리, 상태 변경 등의 핵심 로직을 담당하는 스케줄러 클래스.
 *
 * 주요 기능:
 * 1. scheduleReminder() - 알림을 AlarmManager에 등록
 * 2. cancelReminder()   - 등록된 알림을 취소
 * 3. markDone()         - 반복 알림의 특정 날짜 완료 처리
 * 4. setDone()          - 알림의 사용/미사용 상태 변경
 * 5. isDueOn()          - 특정 날짜에 알림이 해당하는지 판별
 *
 * 알림 반복 유형:
 * - 0: 일회성 알림 (단일 날짜)
 * - 1: 매일 반복
 * - 2: 매주 반복 (특정 요일)
 * - 3: 매월 반복 (특정 일자)
 * - 4: 매년 반복 (특정 월/일)
 */
public class ReminderScheduler {

    /** 지정 월/요일의 구체적 날짜를 계산한다.
     * @param weekNo 몇 번째 주, "F"이면 마지막 주
     * @param weekDay 요일 */
    private static Date resolveDate(int year, int month, String weekNo, String weekDay) {
        int dayOfWeek = Integer.parseInt(weekDay);
        // "F" selects the last such weekday of the month; any other weekNo is parsed as a 1-based
        // ordinal, so a non-numeric value other than "F" throws NumberFormatException from
        // Integer.parseInt.
        if ("F".equals(weekNo)) {
            return CalendarUtils.getLastWeekdayOfMonth(year, month, dayOfWeek);
        }
        return CalendarUtils.getDateOfNthWeekday(year, month, Integer.parseInt(weekNo), dayOfWeek);
    }

    /** 해당 월의 모든 리마인더를 조회하고 날짜별 개수를 계산한다.
     * 반복 알림은 오늘 이전이거나 이미 완료된 날짜를 제외하며, skipHidden이 true면 표시 여부가 N인 알림을 제외 */
    public static HashMap<String, Integer> countByDate(Context context, int year, int month, boolean skipHidden) {
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        ExpReminderDao expReminderDao = CalendarDatabase.getInstance(context).getDao(ExpReminderDao.class);
        HashMap<String, Integer> resultCountMap = new HashMap<>();

        List<AlarmSetting> list = dao.getRemindersForMonth(year, month);
        // Completion records are loaded once for the whole month and looked up per occurrence,
        // rather than querying the database inside the loops.
        HashMap<String, Boolean> checkMap = toDoneMap(expReminderDao.getForMonth(year, month));

        // Occurrences before today are left out of the counts for repeating reminders (see
        // addIfNotDone).
        String today = CalendarUtils.getTodayString();
        // All dates are zero-padded yyyyMMdd strings, so String.compareTo orders them
        // chronologically, e.g. "20240501" < "20240531" < "20240601".
        String start_yyyymmdd = String.format("%04d%02d%02d", year, month, 1);
        String end_yyyymmdd = String.format("%04d%02d%02d", year, month, CalendarUtils.daysInMonth(year, month));

        for (AlarmSetting info : list) {
            if (skipHidden && NO.equals(info.getDisplayYn())) continue;

            String repeatFrom;
            String repeatTo;
            // Clips the reminder's active range to this month: from is the later of the month
            // start and the reminder start, to is the earlier of the month end and the expiry. For
            // May 2024 and a reminder 20240420..20240610, the range becomes 20240501..20240531.
            if (start_yyyymmdd.compareTo(info.getDate())>=0) repeatFrom = start_yyyymmdd; else repeatFrom = info.getDate();
            if (end_yyyymmdd.compareTo(info.getExpYyyymmdd())<=0) repeatTo = end_yyyymmdd; else repeatTo = info.getExpYyyymmdd();

            // A one-time reminder is counted on its own date with no today or completion check,
            // unlike every repeating branch.
            if ("0".equals(info.getRepCd())) {
                // 일회성
                incrementCount(resultCountMap, info.getDate());
            } else if ("1".equals(info.getRepCd())) {
                // 매일
                int firstDay = Integer.parseInt(repeatFrom.substring(6,8));
                // Only the day part (characters 6..8) is taken from the clipped bounds. If a
                // reminder runs 20240510..20240520, the loop covers May 10 through 20. If the
                // reminder starts after the month ends, firstDay exceeds lastDay and nothing is
                // counted.
                int lastDay = Integer.parseInt(repeatTo.substring(6,8));
                for (int dateNo = firstDay; dateNo <= lastDay; dateNo++) {
                    String isoDate = String.format("%04d%02d%02d", year, month, dateNo);
                    addIfNotDone(info.getUuid(), isoDate, resultCountMap, checkMap, today);
                }
            } else if ("2".equals(info.getRepCd())) {
                // 매주
                Integer[] weekdays = getActiveWeekdays(info);

                // Six week rows are enough to cover any month, because a month touches at most six
                // calendar weeks.
                for (int weekNo = 1; weekNo <= 6; weekNo++) {
                    for (int index = 0; index < weekdays.length; index++) {
                        // The flag index starts at 0 for Sunday, so adding 1 gives the 1-based
                        // weekday (1 = Sunday) that dateOfWeekday takes.
                        Date date = CalendarUtils.dateOfWeekday(year, month, weekNo, (weekdays[index]+1));
                        String isoDate = CalendarUtils.toYmdString(date);
                        // The clipped bounds lie inside this month, so this test also drops any
                        // computed date that falls outside the month or outside the reminder's own
                        // range.
                        if (isoDate.compareTo(repeatFrom)>=0 && isoDate.compareTo(repeatTo)<=0) {
                            addIfNotDone(info.getUuid(), isoDate, resultCountMap, checkMap, today);
                        }
                    }
                }
            } else if ("3".equals(info.getRepCd())) {
                // 매월
                if ("1".equals(info.getRepMonthCd())) {
                    // 매월 같은 일
                    String isoDate = String.format("%04d%02d%s", year, month, info.getDate().substring(6,8));
                    // Rebuilding the date from the start date's day can give a non-existent day;
                    // for a reminder on the 31st, April yields "20240431", which is greater than
                    // end "20240430" and is therefore not counted.
                    if (isoDate.compareTo(repeatFrom)>=0 && isoDate.compareTo(repeatTo)<=0) {
                        addIfNotDone(info.getUuid(), isoDate, resultCountMap, checkMap, today);
                    }
                } else if ("2".equals(info.getRepMonthCd())) {
                    // 매월 N번째 요일
                    Date date = resolveDate(year, month, info.getRepWeekNo(), info.getRepWeekDay());
                    if (date != null) {
                        String isoDate = CalendarUtils.toYmdString(date);
                        if (isoDate.compareTo(repeatFrom)>=0 && isoDate.compareTo(repeatTo)<=0) {
                            addIfNotDone(info.getUuid(), isoDate, resultCountMap, checkMap, today);
                        }
                    }
                } else if ("3".equals(info.getRepMonthCd())) {
                    // 매월 말일
                    if (end_yyyymmdd.compareTo(repeatFrom)>=0 && end_yyyymmdd.compareTo(repeatTo)<=0) {
                        addIfNotDone(info.getUuid(), end_yyyymmdd, resultCountMap, checkMap, today);
                    }
                }
            } else if ("4".equals(info.getRepCd())) {
                // A yearly reminder can only occur in the month of its start date; every other
                // month adds nothing for it.
                int startMonth = Integer.parseInt(info.getDate().substring(4,6));
                if (month==startMonth) {
                    if ("1".equals(info.getRepMonthCd())) {
                        String isoDate = String.format("%04d%02d%s", year, startMonth, info.getDate().substring(6,8));
                        if (isoDate.compareTo(repeatFrom)>=0 && isoDate.compareTo(repeatTo)<=0) {
                            addIfNotDone(info.getUuid(), isoDate, resultCountMap, checkMap, today);
                        }
                    } else if ("2".equals(info.getRepMonthCd())) {
                        Date date = resolveDate(year, month, info.getRepWeekNo(), info.getRepWeekDay());
                        if (date != null) {
                            String isoDate = CalendarUtils.toYmdString(date);
                            if (isoDate.compareTo(repeatFrom)>=0 && isoDate.compareTo(repeatTo)<=0) {
                                addIfNotDone(info.getUuid(), isoDate, resultCountMap, checkMap, today);
                            }
                        }
                    } else if ("3".equals(info.getRepMonthCd())) {
                        if (end_yyyymmdd.compareTo(repeatFrom)>=0 && end_yyyymmdd.compareTo(repeatTo)<=0) {
                            addIfNotDone(info.getUuid(), end_yyyymmdd, resultCountMap, checkMap, today);
                        }
                    }
                }
            }
        }
        return resultCountMap;
    }

    /**
     * Builds the lookup used by addIfNotDone: the key is the uuid followed directly by the date,
     * e.g. uuid "abc" and 20240515 give "abc20240515", and the value is always true.
     */
    private static HashMap<String, Boolean> toDoneMap(List<ExpReminder> list) {
        HashMap<String, Boolean> map = new HashMap<>();
        for (ExpReminder exp : list) {
            map.put(String.format("%s%s", exp.getUuid(), exp.getExpiryDate()), true);
        }
        return map;
    }

    /** 지정된 날짜에 해당하는 모든 리마인더를 반환한다.
     * skipHidden: true면 표시 여부가 N인 알림을 제외 */
    public static List<AlarmSetting> getRemindersForDate(Context context, String yyyymmdd, boolean skipHidden) {
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        List<AlarmSetting> list = dao.getRemindersForDay(yyyymmdd);
        List<AlarmSetting> returnList = new ArrayList<>();

        // The month's first and last days are derived from the requested date itself, so the
        // last-day rules compare against the true month end.
        String mm = yyyymmdd.substring(4, 6);
        int year = Integer.parseInt(yyyymmdd.substring(0, 4));
        int month = Integer.parseInt(mm);
        String start_yyyymmdd = String.format("%04d%02d%02d", year, Integer.parseInt(mm), 1);
        String end_yyyymmdd = String.format("%04d%02d%02d", year, Integer.parseInt(mm), CalendarUtils.daysInMonth(year, Integer.parseInt(mm)));

        for (AlarmSetting info : list) {
            if (skipHidden && NO.equals(info.getDisplayYn())) continue;

            // One-time and daily reminders are taken as the day query returns them; no further
            // date test is made here.
            if ("0".equals(info.getRepCd())) { // 일회성
                returnList.add(info);
            } else if ("1".equals(info.getRepCd())) { // 매일
                returnList.add(info);
            } else if ("2".equals(info.getRepCd())) { // 매주
                // Flags are ordered Sunday first, so a 1-based weekday from getWeekdayOf maps to
                // index weekday - 1, e.g. Monday 2 reads index 1.
                Boolean[] weekdayFlags = getWeekdayFlags(info);
                int weekday = CalendarUtils.getWeekdayOf(yyyymmdd);
                if (weekdayFlags[weekday - 1]) {
                    returnList.add(info);
                }
            } else if ("3".equals(info.getRepCd())) { // 매월
                if ("1".equals(info.getRepMonthCd())) { // 매월 같은 일
                    // Only the two-digit day is compared, so a reminder set on the 31st never
                    // matches in a month with fewer days.
                    if (yyyymmdd.substring(6, 8).equals(info.getDate().substring(6, 8))) {
                        returnList.add(info);
                    }
                } else if ("2".equals(info.getRepMonthCd())) { // 매월 N번째 요일
                    Date date = resolveDate(year, month, info.getRepWeekNo(), info.getRepWeekDay());
                    if (date != null && CalendarUtils.toYmdString(date).equals(yyyymmdd)) {
                        returnList.add(info);
                    }
                } else if ("3".equals(info.getRepMonthCd())) { // 매월 말일
                    if (end_yyyymmdd.equals(yyyymmdd)) returnList.add(info);
                }
            } else if ("4".equals(info.getRepCd())) { // 매년
                int startMonth = Integer.parseInt(info.getDate().substring(4,6));
                if (month==startMonth) {
                    if ("1".equals(info.getRepMonthCd())) { // 매년 같은 일
                        String date = String.format("%04d%02d%s", year, startMonth, info.getDate().substring(6,8));
                        if (date.equals(yyyymmdd)) returnList.add(info);
                    } else if ("2".equals(info.getRepMonthCd())) { // 매년 N번째 요일
                        Date date = resolveDate(year, month, info.getRepWeekNo(), info.getRepWeekDay());
                        if (date != null && CalendarUtils.toYmdString(date).equals(yyyymmdd)) {
                            returnList.add(info);
                        }
                    } else if ("3".equals(info.getRepMonthCd())) { // 매년 말일
                        if (end_yyyymmdd.equals(yyyymmdd)) returnList.add(info);
                    }
                }
            }
        }
        return returnList;
    }

    /** 오늘 날짜의 모든 알림을 새로 스케줄링한다 */
    public static void scheduleToday(Context context) {
        String today = CalendarUtils.getTodayString();
        // Hidden reminders are included (skipHidden false), so display settings do not stop
        // today's alarms; isDueOn then applies the enabled, already-fired and date checks.
        List<AlarmSetting> reminders = getRemindersForDate(context, today, false);
        if (reminders!=null) {
            for (int index = 0; index < reminders.size(); index++) {
                AlarmSetting info = reminders.get(index);
                if (isDueOn(info, today)) {
                    // Cancelling first drops any alarm already queued under the same id before a
                    // fresh one is set for today.
                    cancelReminder(context, info);
                    scheduleReminder(context, info, today);
                }
            }
        }
    }

    /** 등록된 알람이 있으면 취소한다 */
    private static void cancelAlarm(Context context, int s_id) {
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.putExtra("r_id", s_id);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
        // cancelled then. PendingIntent matching uses the request code and intent target, not
        // extras, so the extras here only need to address the same receiver.
        PendingIntent pi = PendingIntent.getBroadcast(context, s_id, intent, PendingIntent.FLAG_NO_CREATE);
        if ( pi != null ) {
            AlarmManager mgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
            mgr.cancel(pi);
            // Cancelling the PendingIntent as well as the alarm removes it, so a later
            // FLAG_NO_CREATE lookup for this id returns null.
            pi.cancel();
        }
    }

    /** 등록된 알람을 취소하고 지연 시간 후에 다시 등록한다 (스누즈 기능) */
    public static void snoozeAlarm(Context context, int s_id, String msg, String sound_yn,
                                    String vibration_yn, String snooze_yn, int p_minute, String yyyymmdd) {
        cancelAlarm(context, s_id);

        Calendar currentCal = Calendar.getInstance();
        // The snooze time is measured from now, not from the original alarm time; calling with
        // p_minute 5 at 10:00 sets the alarm for 10:05.
        currentCal.add(Calendar.MINUTE, p_minute);

        // sync is true here, so the stored fire state is left as it is.
        setAlarm(context, s_id, msg, sound_yn, vibration_yn, snooze_yn, currentCal.getTimeInMillis(), yyyymmdd, true);
    }

    public static void setAlarm(Context context, int s_id, String msg, String sound_yn, String vibration_yn,
                                String snooze_yn, long timeInMillis, String yyyymmdd, boolean sync) {
        try {
            ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ReminderAlarmReceiver.class);

            intent.putExtra("r_id", s_id);
            intent.putExtra("msg", msg);
            intent.putExtra("sound_yn", StringUtils.defaultIfNull(sound_yn, NO));
            intent.putExtra("vib_yn", StringUtils.defaultIfNull(vibration_yn, NO));
            intent.putExtra("snooze_yn", StringUtils.defaultIfNull(snooze_yn, NO));
            intent.putExtra("yyyymmdd", StringUtils.defaultIfNull(yyyymmdd, NO));
            // With the same request code, FLAG_UPDATE_CURRENT reuses the existing PendingIntent
            // and replaces its extras, and AlarmManager.set replaces any alarm already set for
            // that PendingIntent, so each schedule id has one pending alarm.
            mgr.set(AlarmManager.RTC_WAKEUP, timeInMillis,
                    PendingIntent.getBroadcast(context, s_id, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Only regular scheduling (sync false) resets the stored fire state for that date to
            // NO; exceptions anywhere in this method are printed and swallowed.
            if (!sync) dao.updateFireState(s_id, yyyymmdd, NO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 알림을 저장하고, 오늘 해당하면 알람을 등록한다 */
    public static void refreshReminder(Context context, AlarmSetting info) {
        if (info==null) return;

        String yyyymmdd = CalendarUtils.getTodayString();
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        // The id returned by the insert is stored before scheduling because setAlarm uses it as
        // the PendingIntent request code.
        info.setScheduleId(dao.insertReminder(info));
        if (isDueOn(info, yyyymmdd)) {
            scheduleReminder(context, info, yyyymmdd);
        }
    }

    /**
     * The trigger time comes from the reminder's own toMillis for the given date, and the date is
     * also passed to the receiver as an extra.
     */
    public static void scheduleReminder(Context context, AlarmSetting info, String yyyymmdd) {
        // AlarmManager에 등록
        setAlarm(context, info.getScheduleId(), info.getMessage(), info.getSoundYn(), info.getVibYn(),
                info.getSnoozeYn(), info.toMillis(yyyymmdd), yyyymmdd, false);
    }

    /** 알림의 사용 여부를 변경한다. 켜진 경우 오늘 해당하면 알람을 다시 등록하고, 꺼진 경우 알람을 해제한다. */
    public static void setDone(Context context, AlarmSetting info, boolean checked) {
        // Any pending alarm is cleared first, so turning the reminder on never leaves a duplicate
        // and turning it off leaves none.
        cancelReminder(context, info);
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        if (checked) {
            String yyyymmdd = CalendarUtils.getTodayString();
            dao.setEnabled(info.getScheduleId(), YES);
            if (isDueOn(info, yyyymmdd)) {
                scheduleReminder(context, info, yyyymmdd);
            }
        } else {
            cancelAlarm(context, info.getScheduleId());
            dao.setEnabled(info.getScheduleId(), NO);
        }
    }

    /**
     * Adds one to the count for a date, starting at 1 when the date has no entry yet.
     */
    private static void incrementCount(HashMap<String, Integer> countMap, String isoDate) {
        Integer count = countMap.get(isoDate);
        if (count ==null) {
            countMap.put(isoDate, 1);
        } else {
            countMap.put(isoDate, count + 1);
        }
    }

    private static void addIfNotDone(String uuid, String isoDate,
                                       HashMap<String, Integer> countMap,
                                       HashMap<String, Boolean> checkMap, String today) {
        // Counts a date only if it is today or later and has no completion record; with today
        // 20240515, 20240514 is skipped and 20240515 is counted.
        if (today.compareTo(isoDate)<=0 && !checkMap.containsKey(uuid+isoDate))
            incrementCount(countMap, isoDate);
    }
    /**
     * 주어진 날짜에 알림이 울려야 하는지 확인한다.
     * 사용 중인 알림이고, 해당 날짜에 이미 울린 상태가 아니며, 반복 규칙에 맞아야 한다.
     *
     * @param info  알림 정보
     * @param yyyymmdd 확인할 날짜 (YYYYMMDD)
     * @return 해당 날짜에 알림이 울려야 하면 true
     */
    public static boolean isDueOn(AlarmSetting info, String yyyymmdd) {
        // True only when the reminder is enabled, the rule matches the date, and it is not the
        // case that the stored last date equals this date while the label is YES.
        if (YES.equals(info.getEnableYn()) && !(yyyymmdd.equals(info.getLastYyyymmdd()) && YES.equals(info.getLabel()))
                && matchesDate(info, yyyymmdd)) return true;
        return false;
    }

    /**
     * 현재 시각 기준으로 알림이 만료되었는지 확인한다.
     * 일회성 알림은 알림 날짜, 반복 알림은 반복 종료일 기준으로 판별한다.
     *
     * @param info 알림 정보
     * @param include_today 알림 시각과 같은 분이면 만료로 볼지 여부
     * @return 이미 만료되었으면 true, 아니면 false
     */
    public static boolean isExpired(AlarmSetting info, boolean include_today) {
        Date now = CalendarUtils.now();
        String yyyymmdd = CalendarUtils.toYmdString(now);
        String hhmmss = CalendarUtils.toTimeString(now);
        // One-time reminders end on their own date; repeating ones end on their expiry date, and a
        // null expiry becomes "99991231", so such a reminder never expires by date. A null repeat
        // code counts as one-time.
        String rptPeriodEnd = "0".equals(StringUtils.defaultIfNull(info.getRepCd(), "0"))
                ? info.getDate() : StringUtils.defaultIfNull(info.getExpYyyymmdd(), "99991231");
        // 날짜 기준으로 판단
        int compare_ymd = yyyymmdd.compareTo(rptPeriodEnd);
        if (compare_ymd>0) { // 날짜가 지난 경우
            return true;
        } else if (compare_ymd==0){ // 날짜가 당일인 경우 알림 시간이 지났는지 확인
            // Only hours and minutes (HHmm) are compared with the stored time. At 14:30 with time
            // "1430", the reminder is expired only when include_today is true; at 14:31 it is
            // expired either way.
            String timePart = hhmmss.substring(0, 4);
            if (timePart.compareTo(info.getTime()) > 0 || (include_today && timePart.compareTo(info.getTime())==0)) {
                return true;
            }
        }
        return false;
    }

    /** AlarmSetting에서 요일 플래그를 Boolean 배열로 변환 */
    private static Boolean[] getWeekdayFlags(AlarmSetting info) {
        // Index 0 is Sunday through index 6 Saturday; any flag other than YES, null included,
        // reads as false.
        return new Boolean[]{
                YES.equals(info.getRepSunYn()),
                YES.equals(info.getRepMonYn()),
                YES.equals(info.getRepTueYn()),
                YES.equals(info.getRepWedYn()),
                YES.equals(info.getRepThuYn()),
                YES.equals(info.getRepFriYn()),
                YES.equals(info.getRepSatYn())
        };
    }

    /** 주어진 날짜에 해당하는 리마인더 수를 반환 */
    public static int countForDate(Context context, String yyyymmdd, boolean skipHidden) {
        // The list is built only to read its size and is then cleared.
        List<AlarmSetting> list = getRemindersForDate(context, yyyymmdd, skipHidden);
        int count = list.size();
        list.clear();
        return count;
    }

    /**
     * 기존에 등록된 알림 제거
     */
    public static void cancelReminder(Context context, AlarmSetting info) {
        cancelAlarm(context, info.getScheduleId());
    }

    /** 반복 알림의 해당 날짜를 완료 처리하고 등록된 알림을 취소한다 */
    public static void markDone(Context context, AlarmSetting task, String yyyymmdd) {
        ExpReminderDao expReminderDao = CalendarDatabase.getInstance(context).getDao(ExpReminderDao.class);
        // 반복주기가 있다면 완료처리
        if (!"0".equals(task.getRepCd())) {
            // Repeating reminders get a completion record for this date only, which countByDate
            // then skips; one-time reminders are neither recorded nor cancelled here.
            expReminderDao.insert(new ExpReminder(task.getUuid(), yyyymmdd));
            cancelReminder(context, task);
        }
    }

    /** 주어진 날짜가 AlarmSetting의 반복 규칙에 부합하는지 판별 */
    public static boolean matchesDate(AlarmSetting info, String yyyymmdd) {
        // A one-time reminder matches only its exact date; repeating reminders must also fall
        // inside their start-to-expiry range.
        if ("0".equals(info.getRepCd())) { //일회성 알림
            return yyyymmdd.equals(info.getDate());
        } else {
            String yyyy = yyyymmdd.substring(0, 4);
            String mm = yyyymmdd.substring(4, 6);
            String dd = yyyymmdd.substring(6, 8);
            int weekday = CalendarUtils.getWeekdayOf(yyyymmdd);

            // Both ends are inclusive: a reminder from 20240501 to 20240531 matches on 20240501
            // and on 20240531.
            if (yyyymmdd.compareTo(info.getDate()) >= 0 && yyyymmdd.compareTo(info.getExpYyyymmdd()) <= 0) {
                if ("1".equals(info.getRepCd())) { // 매일 알림
                    return true;
                } else if ("2".equals(info.getRepCd())) { // 매주 알림
                    // The 1-based weekday (1 = Sunday) from getWeekdayOf is checked against the
                    // reminder's weekly flags by isRepeatOn.
                    if (info.isRepeatOn(weekday)) {
                        return true;
                    }
                } else if ("3".equals(info.getRepCd())) { // 매월 알림
                    if ("1".equals(info.getRepMonthCd())) { // 매월 같은 일
                        String dayOfMonth = info.getDate().substring(6,8);
                        if (dayOfMonth.equals(dd)) return true;
                    } else if ("2".equals(info.getRepMonthCd())) { // 매월 N번째 요일
                        Date date = resolveDate(Integer.parseInt(yyyy),
                                Integer.parseInt(mm), info.getRepWeekNo(), info.getRepWeekDay());
                        String strDate = CalendarUtils.toYmdString(date);
                        if (strDate.equals(yyyymmdd)) return true;
                    } else if ("3".equals(info.getRepMonthCd())) { // 매월 말일
                        int lastDay = CalendarUtils.daysInMonth(Integer.parseInt(yyyy), Integer.parseInt(mm));
                        if (lastDay == Integer.parseInt(dd)) return true;
                    }
                } else if ("4".equals(info.getRepCd())) {
                    // Yearly rules apply only in the month of the start date; other months return
                    // false.
                    if (info.getDate().substring(4,6).equals(mm)) {
                        if ("1".equals(info.getRepMonthCd())) { // 매년 같은 일
                            String dayOfMonth = info.getDate().substring(6,8);
                            if (dayOfMonth.equals(dd)) return true;
                        } else if ("2".equals(info.getRepMonthCd())) { // 매년 N번째 요일
                            Date date = resolveDate(Integer.parseInt(yyyy),
                                    Integer.parseInt(mm), info.getRepWeekNo(), info.getRepWeekDay());
                            String strDate = CalendarUtils.toYmdString(date);
                            if (strDate.equals(yyyymmdd)) return true;
                        } else if ("3".equals(info.getRepMonthCd())) { // 매년 말일
                            int lastDay = CalendarUtils.daysInMonth(Integer.parseInt(yyyy), Integer.parseInt(mm));
                            if (lastDay==Integer.parseInt(dd)) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** 활성화된 요일의 인덱스 배열(Integer[])을 반환 */
    private static Integer[] getActiveWeekdays(AlarmSetting info) {
        // Turns the seven flags into the indices that are on; Monday and Friday set give [1, 5],
        // and no flags give an empty array so the weekly loop counts nothing.
        List<Integer> list = new ArrayList<>();
        Boolean[] weekdays = getWeekdayFlags(info);
        for (int index=0; index<weekdays.length; index++) {
            if (weekdays[index]) list.add(index);
        }
        Integer[] arr = new Integer[list.size()];
        list.toArray(arr);
        return arr;
    }

    /**
     * 기존 알림 정보를 수정한다.
     * 완료 기록도 삭제하고, 기존 알람을 취소한 후 새로운 정보로 다시 등록한다.
     *
     * @param context Android Context
     * @param info 수정할 AlarmSetting (schedule_id 기준)
     */
    public static void updateReminder(Context context, AlarmSetting info) {
        String yyyymmdd = CalendarUtils.getTodayString();
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        AlarmSetting oldInfo = dao.findReminder(info.getScheduleId());
        ExpReminderDao expReminderDao = CalendarDatabase.getInstance(context).getDao(ExpReminderDao.class);
        // All completion records for this uuid are removed, so every earlier date marked done
        // counts again under the edited rule.
        expReminderDao.deleteByUuid(info.getUuid());

        // 알림 시간이 바뀌었으면 마지막 알림 상태를 초기화하고, 아니면 기존 상태를 유지한다
        if (!oldInfo.getTime().equals(info.getTime())) {
            // A new time clears the fired state, so the reminder can fire again today at its new
            // time.
            info.setLastYyyymmdd(EMPTY);
            info.setLabel(NO);
        } else {
            info.setLastYyyymmdd(oldInfo.getLastYyyymmdd());
            info.setLabel(oldInfo.getLabel());
        }
        // The row is saved before rescheduling so that the stored data and the queued alarm
        // reflect the same edit.
        dao.updateReminder(info);

        // 기존 알림 취소 및 재등록
        cancelReminder(context, info);
        if (isDueOn(info, yyyymmdd)) {
            scheduleReminder(context, info, yyyymmdd);
        }
    }

    /**
     * 데이터베이스에서 알림 정보를 삭제하고 알람을 취소한다.
     *
     * @param context Android Context
     * @param info 삭제할 AlarmSetting (schedule_id 기준)
     */
    public static void deleteReminder(Context context, AlarmSetting info) {
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        ExpReminderDao expReminderDao = CalendarDatabase.getInstance(context).getDao(ExpReminderDao.class);
        // Removes the row and its completion records, then cancels any pending alarm under the
        // same schedule id.
        dao.deleteReminder(info.getScheduleId());
        expReminderDao.deleteByUuid(info.getUuid());
        cancelReminder(context, info);
    }

}
