/*
 * Checks each DAO of CalendarDatabase under Robolectric: memos, anniversaries, settings and to-do
 * icon options, year events, reminders with their done occurrences, and opening a database file
 * left at schema version 2. setUp resets through TestSupport and then takes the singleton, so
 * every test starts from the same state. The settings test calls the reset again between saving
 * and reloading and still expects the saved values back, so stored rows outlive a reset.
 */
package com.syvedex.calendar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.RuntimeEnvironment;

import com.syvedex.calendar.TestSupport;
import com.syvedex.calendar.holiday.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatabaseTest {
    private Context context;
    private CalendarDatabase db;

    @Before
    public void setUp() {
        // The reset comes before getInstance, so the instance the test uses is the one obtained
        // after the reset.
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        db = CalendarDatabase.getInstance(context);
    }

    @Test
    public void memosAreSavedFoundListedUpdatedAndDeleted() {
        MemoDao dao = db.getDao(MemoDao.class);
        Memo memo = new Memo();
        memo.setDate("20240917");
        memo.setText("-16777216@@!!@@성묘");
        dao.insert(memo);
        // A second memo in October lets the month queries below show that they leave out other
        // months.
        Memo other = new Memo();
        other.setDate("20241001");
        other.setText("x");
        dao.insert(other);

        assertEquals("-16777216@@!!@@성묘", dao.getByDate("20240917").getText());
        // The month is one-based. Only "20240917" falls in September, so the count is 1 and
        // "20241001" is excluded.
        assertEquals(1, dao.getForMonth(2024, 9).size());
        // The month map is keyed by the yyyymmdd date string.
        assertTrue(dao.getMapForMonth(2024, 9).containsKey("20240917"));

        memo.setText("changed");
        // The same object is updated with its date unchanged, and the new text is then read back
        // by that date.
        dao.update(memo);
        assertEquals("changed", dao.getByDate("20240917").getText());

        dao.deleteByDate("20240917");
        assertNull(dao.getByDate("20240917"));
        // The October memo is still there, so deleteByDate removed only the rows of that date.
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void anniversariesAreSavedUpdatedAndDeleted() {
        AnniversaryDao dao = db.getDao(AnniversaryDao.class);
        // getAll returns null, not an empty list, when no anniversary is stored. The check at the
        // end relies on this too.
        assertNull(dao.getAll());
        Anniversary a = new Anniversary();
        a.setName("결혼기념일");
        a.setType("S");
        a.setDate("20100501");
        a.setSolarDate("20100501");
        a.setLeapYn("N");
        a.setLoopYn("Y");
        dao.insert(a);

        // The row read back is the one later passed to deleteById, which uses its id, not the
        // object that was inserted.
        Anniversary stored = dao.getAll().get(0);
        assertEquals("20100501", stored.getSolarDate());
        stored.setName("생일");
        dao.update(stored);
        assertEquals("생일", dao.getAll().get(0).getName());

        dao.deleteById(stored.getId());
        assertNull(dao.getAll());
    }

    @Test
    public void settingsAndToDoIconsAreStoredAsOptions() {
        Settings settings = Settings.getInstance(context);
        // These are the values expected on a fresh database: theme color 8 and lunar display on.
        assertEquals(8, settings.getThemeColor());
        assertTrue(settings.isLunarOn());
        settings.setThemeColor(3);
        // Lunar is written as a "Y"/"N" flag but read back as a boolean.
        settings.setLunar("N");
        Settings.save(context, settings);

        // Resetting before the reload makes the assertions read stored values, not an instance
        // already held in memory.
        TestSupport.resetDatabase();
        Settings reloaded = Settings.getInstance(context);
        assertEquals(3, reloaded.getThemeColor());
        assertFalse(reloaded.isLunarOn());

        // The instance is fetched again after the reset instead of using the db field from setUp.
        OptionDao dao = CalendarDatabase.getInstance(context).getDao(OptionDao.class);
        // A to-do icon is an option keyed by date whose string value is returned unchanged.
        // mapToDoIcons finds it by year and one-based month.
        dao.insertToDoIcon("20240917", "5,-65536");
        assertEquals("5,-65536", dao.findToDoIcon("20240917").getValue());
        assertTrue(dao.mapToDoIcons(2024, 9).containsKey("20240917"));
        dao.deleteToDoIcon("20240917");
        assertNull(dao.findToDoIcon("20240917"));
    }

    @Test
    public void yearEventsAreListedPerMonthAndDayAndDeletedPerYear() {
        YearEventDao dao = db.getDao(YearEventDao.class);
        // Two events fall in September 2024 and one in January 2025, so the month, day and year
        // filters can each be told apart.
        dao.insertYearEvents(Arrays.asList(event(2024, 9, 17, "t1", "calendar_bh30815"),
                event(2024, 9, 22, "t2", "추분"), event(2025, 1, 1, "t1", "calendar_ah0101")));

        List<YearEvent> september = dao.getYearEvents(2024, 9);
        assertEquals(2, september.size());
        assertEquals(17, september.get(0).getDay());
        assertEquals("t2", dao.getYearEventsOnDate(2024, 9, 22).get(0).getType());
        assertNull(dao.getYearEventsOnDate(2024, 9, 23));

        // Only 2024 rows are removed. The 2025 event survives.
        dao.deleteYear(2024);
        assertTrue(dao.getYearEvents(2024, 9).isEmpty());
        assertEquals(1, dao.getYearEvents(2025, 1).size());
    }

    private static YearEvent event(int year, int month, int day, String type, String name) {
        YearEvent e = new YearEvent();
        e.setYear(year);
        e.setMonth(month);
        e.setDay(day);
        e.setType(type);
        e.setName(name);
        return e;
    }

    /**
     * Each reminder rings at "0900". repCd "0" is the one-time case, named once below, and "1" is
     * daily, per the comment in the test. The expiry is a yyyymmdd end date.
     */
    private static AlarmSetting reminder(String date, String repCd, String expiry) {
        AlarmSetting r = new AlarmSetting();
        r.setDate(date);
        r.setTime("0900");
        r.setLabel("N");
        r.setMessage("약 먹기");
        r.setRepCd(repCd);
        r.setExpYyyymmdd(expiry);
        return r;
    }

    @Test
    public void remindersAreListedPerMonthAndDayWithoutDoneOccurrences() {
        ReminderDao dao = db.getDao(ReminderDao.class);
        // insertReminder returns the id that findReminder, setEnabled and deleteReminder take.
        int once = dao.insertReminder(reminder("20240910", "0", "99991231"));
        // a daily reminder that started before September and ends inside it
        AlarmSetting daily = reminder("20240801", "1", "20240915");
        int dailyId = dao.insertReminder(daily);

        // September holds the one-time reminder on the 10th and the daily one running from 1
        // August to 15 September. In October the first is over and the second has expired, so the
        // list is empty.
        assertEquals(2, dao.getRemindersForMonth(2024, 9).size());
        assertTrue(dao.getRemindersForMonth(2024, 10).isEmpty());
        assertEquals(2, dao.getRemindersForDay("20240910").size());

        String uuid = dao.findReminder(dailyId).getUuid();
        // An ExpReminder pairs a reminder's uuid with one date and hides that single occurrence.
        // The daily reminder drops out on the 10th but still shows on the 11th.
        db.getDao(ExpReminderDao.class).insert(new ExpReminder(uuid, "20240910"));
        assertEquals(1, dao.getRemindersForDay("20240910").size());
        assertEquals(1, dao.getRemindersForDay("20240911").size());

        // Disabling with "N" removes the one-time reminder, the last one left on the 10th.
        dao.setEnabled(once, "N");
        assertTrue(dao.getRemindersForDay("20240910").isEmpty());
        dao.deleteReminder(dailyId);
        assertNull(dao.findReminder(dailyId));
    }

    @Test
    public void databaseOfSchemaTwoUpgradesWithReminders() {
        TestSupport.resetDatabase();
        // The file is deleted so that the helper below creates it from scratch at version 2.
        context.deleteDatabase("calendar.db");
        // The bare helper builds only a MEMO table, so the file has no reminder storage.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "calendar.db", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase sqlite) {
                sqlite.execSQL("CREATE TABLE MEMO (yyyymmdd TEXT PRIMARY KEY NOT NULL, bg_color TEXT,"
                        + " text TEXT, t_color TEXT, alpha INTEGER, mod_dt INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqlite, int oldVersion, int newVersion) {
            }
        };
        // Opening and closing writes the version-2 file and releases it before CalendarDatabase
        // opens it.
        old.getWritableDatabase().close();
        old.close();

        // The test expects a reminder to insert and read back on this file, which requires the
        // open to bring the old schema up to date.
        ReminderDao dao = CalendarDatabase.getInstance(context).getDao(ReminderDao.class);
        dao.insertReminder(reminder("20240910", "0", "99991231"));
        assertEquals(1, dao.getAllReminders().size());
    }
}
