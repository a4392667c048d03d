/*
 * Stores alarm reminders in the REMINDER table of the SQLite database reached through the owning
 * DatabaseHelper, and maps rows to and from AlarmSetting objects. Each data method other than the
 * two schema hooks gets a database from the owner, runs one statement, and calls releaseDatabase
 * on the owner before returning. Reads go through readReminders and cursorToReminder, which walk
 * and close the cursor, while writes build ContentValues column by column. createSchema builds the
 * current table in one step, and upgradeSchema replays version steps so that older installs end up
 * with the same columns.
 */
package com.syvedex.calendar.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvedex.common.AppConstants;
import com.syvedex.common.AppInfo;
import com.syvedex.common.CursorUtils;
import com.syvedex.common.StringUtils;
import com.syvedex.db.DatabaseHelper;
import com.syvedex.db.DbModule;

import java.util.ArrayList;
import java.util.List;

public class ReminderDao extends DbModule {
	// Columns added by the upgrade to schema version 4
	private static String[] upgradeSql = new String[] {
			" ALTER TABLE REMINDER ADD COLUMN uuid text  ",
			" ALTER TABLE REMINDER ADD COLUMN sound_yn text default 'Y' not null ",
			" ALTER TABLE REMINDER ADD COLUMN enable_yn text default 'Y' not null ",
			" ALTER TABLE REMINDER ADD COLUMN vib_yn text default 'N' not null ",
			" ALTER TABLE REMINDER ADD COLUMN snooze_yn text default 'N' not null ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_cd text default '0' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_mon_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_tue_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_wed_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_thu_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_fri_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_sat_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_sun_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_month_cd text default '0' ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_week_no text ",
			" ALTER TABLE REMINDER ADD COLUMN repeat_week_day text ",
			" ALTER TABLE REMINDER ADD COLUMN expire_yn text default 'N' ",
			" ALTER TABLE REMINDER ADD COLUMN last_yyyymmdd text  ",
			" ALTER TABLE REMINDER ADD COLUMN expire_yyyymmdd text default '99991231' not null ",
			" ALTER TABLE REMINDER ADD COLUMN display_yn text default 'Y'  " };

	/**
	 * The first branch takes enabled one-off reminders (repeat_cd '0') dated inside the range. The
	 * second takes enabled repeating reminders that start on or before the range end and expire on
	 * or after its start, and they keep their stored start date rather than the days they repeat
	 * on. Parameters bind in the order start, end, end, start.
	 */
	private static final String monthRangeQuery = " SELECT  * FROM REMINDER WHERE  enable_yn = '"
			+ AppConstants.YES
			+ "' AND IFNULL(repeat_cd,0)  = '0' AND YYYYMMDD >= ? AND YYYYMMDD <= ? "
			+ " UNION "
			+ " SELECT  * FROM REMINDER WHERE enable_yn ='"
			+ AppConstants.YES
			+ "' AND repeat_cd<> '0' AND YYYYMMDD <= ? AND EXPIRE_YYYYMMDD >= ? ";

	/**
	 * Counts enabled reminders per stored yyyymmdd between two inclusive bounds and returns one
	 * row per date with the count in t_count, so a repeating reminder counts only on its start
	 * date.
	 */
	private static final String dayCountQuery = "SELECT yyyymmdd , COUNT(*) as t_count FROM REMINDER WHERE enable_yn = '"
			+ AppConstants.YES
			+ "' AND yyyymmdd BETWEEN ? AND ?  GROUP BY yyyymmdd";

	/**
	 * This is the monthRangeQuery split for a single day: one-off reminders stored on that date,
	 * plus repeating reminders already started and not yet expired whose uuid has no EXP_REMINDER
	 * row for that date. All four parameters take the same date. In SQLite the ORDER BY sorts the
	 * whole union, not just the second branch.
	 */
	private static final String dayQuery = "SELECT  * FROM REMINDER WHERE enable_yn = '"
			+ AppConstants.YES
			+ "' AND  IFNULL(repeat_cd,0) = '0' AND YYYYMMDD= ? "
			+ " UNION "
			+ " SELECT  * FROM REMINDER WHERE enable_yn ='"
			+ AppConstants.YES
			+ "' AND repeat_cd <> '0' AND  uuid NOT IN ( SELECT DISTINCT(uuid) FROM EXP_REMINDER WHERE exp_yyyymmdd=?) AND yyyymmdd <= ? "
			+ " AND expire_yyyymmdd>= ? "
			+
			" ORDER BY hhmm ASC";

	protected ReminderDao(DatabaseHelper owner) {
		super(owner);
	}

	/**
	 * Maps every row in cursor order and closes the cursor even if the mapping throws. A null
	 * cursor or zero rows gives an empty list, never null. It does not release the database, so
	 * callers must do that afterward.
	 */
	private List<AlarmSetting> readReminders(Cursor cursor) {

		final List<AlarmSetting> reminders = new ArrayList<AlarmSetting>();
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						reminders.add(cursorToReminder(cursor));
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}

		return reminders;
	}

	/**
	 * Runs the ALTERs in array order. SQLite rejects adding a column that already exists, so this
	 * may only run on a table created without them.
	 */
	private void addReminderColumns(SQLiteDatabase db) {

		for (int i = 0; i < upgradeSql.length; i++) {
			db.execSQL(upgradeSql[i]);
		}
	}

	/**
	 * Includes every column that upgradeSql adds. A new column must go in both places so that
	 * fresh and upgraded databases match. IF NOT EXISTS leaves an existing table and its columns
	 * untouched.
	 */
	private void createReminderTable(SQLiteDatabase db) {

		String sql = " CREATE TABLE  IF NOT EXISTS REMINDER ( "
				+ "r_id integer not null primary key autoincrement" + ", yyyymmdd text not null" + ", hhmm text not null"
				+ ", fire_yn text not null" + ", msg text not null" + ", uuid text " + " , enable_yn text default 'Y' not null" + ", sound_yn text default 'Y' not null" + ", vib_yn text default 'N' not null" + ", snooze_yn text default 'N' not null"
				+ ", repeat_cd text default '0'" + ", repeat_mon_yn text default 'N'" + ", repeat_tue_yn text default 'N'" + ", repeat_wed_yn text default 'N'" + ", repeat_thu_yn text default 'N'"
				+ ", repeat_fri_yn text default 'N'" + ", repeat_sat_yn text default 'N'" + ", repeat_sun_yn text default 'N'" + ", repeat_month_cd text default '0'" + ", repeat_week_no text "
				+ ", repeat_week_day text " + ", expire_yn text default 'N'" + ", last_yyyymmdd text " + ", display_yn text default 'Y' "
				+ ", expire_yyyymmdd text default '99991231' not null" + " ) ";

		db.execSQL(sql);
	}

	/**
	 * Reads the current row by column name, so the column order of SELECT * does not matter. The
	 * fire_yn column goes into the label, and updateFireState writes that same column.
	 */
	private AlarmSetting cursorToReminder(Cursor cursor) {

		AlarmSetting reminder = new AlarmSetting();
		reminder.setScheduleId(CursorUtils.getInt(cursor, "r_id"));
		reminder.setDate(CursorUtils.getString(cursor, "yyyymmdd"));
		reminder.setTime(CursorUtils.getString(cursor, "hhmm"));
		reminder.setLabel(CursorUtils.getString(cursor, "fire_yn"));
		reminder.setMessage(CursorUtils.getString(cursor, "msg"));
		reminder.setUuid(CursorUtils.getString(cursor, "uuid"));
		reminder.setEnableYn(CursorUtils.getString(cursor, "enable_yn"));
		reminder.setSoundYn(CursorUtils.getString(cursor, "sound_yn"));
		reminder.setVibYn(CursorUtils.getString(cursor, "vib_yn"));
		reminder.setSnoozeYn(CursorUtils.getString(cursor, "snooze_yn"));
		reminder.setRepCd(CursorUtils.getString(cursor, "repeat_cd"));
		reminder.setRepMonYn(CursorUtils.getString(cursor, "repeat_mon_yn"));
		reminder.setRepTueYn(CursorUtils.getString(cursor, "repeat_tue_yn"));
		reminder.setRepWedYn(CursorUtils.getString(cursor, "repeat_wed_yn"));
		reminder.setRepThuYn(CursorUtils.getString(cursor, "repeat_thu_yn"));
		reminder.setRepFriYn(CursorUtils.getString(cursor, "repeat_fri_yn"));
		reminder.setRepSatYn(CursorUtils.getString(cursor, "repeat_sat_yn"));
		reminder.setRepSunYn(CursorUtils.getString(cursor, "repeat_sun_yn"));
		reminder.setRepMonthCd(CursorUtils.getString(cursor, "repeat_month_cd"));
		reminder.setRepWeekNo(CursorUtils.getString(cursor, "repeat_week_no"));
		reminder.setRepWeekDay(CursorUtils.getString(cursor, "repeat_week_day"));
		reminder.setExpYn(CursorUtils.getString(cursor, "expire_yn"));
		reminder.setExpYyyymmdd(CursorUtils.getString(cursor, "expire_yyyymmdd"));
		reminder.setLastYyyymmdd(CursorUtils.getString(cursor, "last_yyyymmdd"));
		reminder.setDisplayYn(CursorUtils.getString(cursor, "display_yn"));
		return reminder;
	}

	/**
	 * Fills in a new uuid, or an enable flag of YES, when either is blank, and writes them back
	 * into the passed object, then stores the new r_id there too. last_yyyymmdd is not written. A
	 * null put for a NOT NULL column such as sound_yn or expire_yyyymmdd makes SQLite reject the
	 * row instead of using the default, and insert then returns -1, which this method returns and
	 * stores.
	 */
	public int insertReminder(AlarmSetting reminder) {
		SQLiteDatabase database = getOwner().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("yyyymmdd", reminder.getDate());
		values.put("hhmm", reminder.getTime());
		values.put("fire_yn", reminder.getLabel());
		values.put("msg", reminder.getMessage());
		if (StringUtils.isBlank(reminder.getUuid())) {
			reminder.setUuid(AppInfo.generateUuid());
		}
		values.put("uuid", reminder.getUuid());

		if (StringUtils.isBlank(reminder.getEnableYn())) {
			reminder.setEnableYn(AppConstants.YES);
		}
		values.put("enable_yn", reminder.getEnableYn());

		values.put("sound_yn", reminder.getSoundYn());
		values.put("vib_yn", reminder.getVibYn());
		values.put("snooze_yn", reminder.getSnoozeYn());
		values.put("repeat_cd", reminder.getRepCd());
		values.put("repeat_mon_yn", reminder.getRepMonYn());
		values.put("repeat_tue_yn", reminder.getRepTueYn());
		values.put("repeat_wed_yn", reminder.getRepWedYn());
		values.put("repeat_thu_yn", reminder.getRepThuYn());
		values.put("repeat_fri_yn", reminder.getRepFriYn());
		values.put("repeat_sat_yn", reminder.getRepSatYn());
		values.put("repeat_sun_yn", reminder.getRepSunYn());
		values.put("repeat_month_cd", reminder.getRepMonthCd());
		values.put("repeat_week_no", reminder.getRepWeekNo());
		values.put("repeat_week_day", reminder.getRepWeekDay());
		values.put("expire_yn", reminder.getExpYn());
		values.put("expire_yyyymmdd", reminder.getExpYyyymmdd());
		values.put("display_yn", reminder.getDisplayYn());

		int id = (int) database.insert("REMINDER", null, values);
		reminder.setScheduleId(id);
		getOwner().releaseDatabase();
		return id;
	}

	/**
	 * Returns null when no row has this r_id. At most one row can match because r_id is the
	 * primary key.
	 */
	public AlarmSetting findReminder(long r_id) {
		SQLiteDatabase db = getOwner().getReadableDatabase();
		Cursor cursor = 
			 db.rawQuery("SELECT * FROM REMINDER WHERE r_id=? ", new String[] { String.valueOf(r_id) });

		AlarmSetting reminder = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					reminder = cursorToReminder(cursor);
				}
			} finally {
				cursor.close();
			}
		}

		getOwner().releaseDatabase();
		return reminder;
	}

	/**
	 * Includes disabled reminders and sorts by time, then message.
	 */
	public List<AlarmSetting> getAllReminders() {
		SQLiteDatabase db = getOwner().getReadableDatabase();
		Cursor cursor = 
			
				db.rawQuery("SELECT * FROM REMINDER ORDER BY hhmm ASC,  msg ASC ", null);
		List<AlarmSetting> reminders = readReminders(cursor);

		getOwner().releaseDatabase();
		return reminders;

	}

	/**
	 * Builds inclusive text bounds for the month: 2024 and 2 give 20240201 and 20240231. Because
	 * yyyymmdd is compared as text, day 31 bounds every real day of any month. The argument order
	 * must match the monthRangeQuery placeholders.
	 */
	public List<AlarmSetting> getRemindersForMonth(int yyyy, int mm) {
		String startYYYYMMDD = String.format("%04d%02d01", yyyy, mm);
		String endYYYYMMDD = String.format("%04d%02d31", yyyy, mm);

		SQLiteDatabase db = getOwner().getReadableDatabase();
		Cursor cursor = 
			
				db.rawQuery(monthRangeQuery, new String[] { startYYYYMMDD, endYYYYMMDD, endYYYYMMDD, startYYYYMMDD });

		List<AlarmSetting> reminders = readReminders(cursor);

		getOwner().releaseDatabase();
		return reminders;
	}

	/**
	 * Expects an eight-digit yyyymmdd string, the same form stored in the table, bound to all four
	 * placeholders.
	 */
	public List<AlarmSetting> getRemindersForDay(String yyyymmdd) {
		SQLiteDatabase db = getOwner().getReadableDatabase();
		Cursor cursor = 
				db.rawQuery(dayQuery, new String[] { yyyymmdd, yyyymmdd, yyyymmdd,yyyymmdd });
		List<AlarmSetting> reminders = readReminders(cursor);
		getOwner().releaseDatabase();
		return reminders;
	}

	public void deleteReminder(int r_id) {
		getOwner().getWritableDatabase().execSQL(" DELETE FROM REMINDER WHERE r_id=?", new String[] { Integer.toString(r_id) });
		getOwner().releaseDatabase();
	}

	/**
	 * Writes only enable_yn. The month and day queries keep a row only when this equals
	 * AppConstants.YES, so any other value hides the reminder from them.
	 */
	public void setEnabled(int r_id, String enableYn) {
		SQLiteDatabase db = getOwner().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("enable_yn", enableYn);
		db.update("REMINDER", values, "r_id=?", new String[] { Integer.toString(r_id) });
		getOwner().releaseDatabase();
	}

	/**
	 * Sets last_yyyymmdd and fire_yn together and leaves every other column unchanged.
	 */
	public void updateFireState(int r_id, String yyyymmdd, String fire_yn) {

		SQLiteDatabase db = getOwner().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("last_yyyymmdd", yyyymmdd);
		values.put("fire_yn", fire_yn);

		db.update("REMINDER", values, "r_id=?", new String[] { Integer.toString(r_id) });
		getOwner().releaseDatabase();
	}

	@Override
	public void createSchema(SQLiteDatabase sqliteDatabase) {
		createReminderTable(sqliteDatabase);
	}

	@Override
	public void upgradeSchema(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
		// Applies each version step in order from oldVersion+1 to newVersion. A jump from 2 to 4
		// therefore creates the full table at step 3 and adds nothing at step 4. Versions not
		// listed do nothing here.
		for (int currentVersion = oldVersion + 1; currentVersion <= newVersion; currentVersion++) {
			switch (currentVersion) {
			case 3:
				// createReminderTable already includes the version 4 columns, so step 4 adds
				// them only to a table that an earlier install created at version 3.
				createReminderTable(sqliteDatabase);
				break;
			case 4:
				// ALTER TABLE ADD COLUMN fails on a column that already exists, so running it
				// after step 3 built the full table would throw.
				if (oldVersion >= 3) {
					addReminderColumns(sqliteDatabase);
				}
				break;
			}
		}
	}

	/**
	 * Overwrites every editable column of the row whose r_id is the object's schedule id, and
	 * touches nothing if no row matches. The uuid is written only when blank, with a fresh one set
	 * on the object too, so an existing stored uuid stays as it is. Unlike insertReminder, this
	 * method writes last_yyyymmdd and does not default enable_yn.
	 */
	public void updateReminder(AlarmSetting reminder) {

		SQLiteDatabase database = getOwner().getWritableDatabase();
		ContentValues values = new ContentValues();
		if (StringUtils.isBlank(reminder.getUuid())) {
			reminder.setUuid(AppInfo.generateUuid());
			values.put("uuid", reminder.getUuid());
		}

		values.put("yyyymmdd", reminder.getDate());
		values.put("hhmm", reminder.getTime());
		values.put("fire_yn", reminder.getLabel());
		values.put("msg", reminder.getMessage());
		values.put("enable_yn", reminder.getEnableYn());
		values.put("sound_yn", reminder.getSoundYn());
		values.put("vib_yn", reminder.getVibYn());
		values.put("snooze_yn", reminder.getSnoozeYn());
		values.put("repeat_cd", reminder.getRepCd());
		values.put("repeat_mon_yn", reminder.getRepMonYn());
		values.put("repeat_tue_yn", reminder.getRepTueYn());
		values.put("repeat_wed_yn", reminder.getRepWedYn());
		values.put("repeat_thu_yn", reminder.getRepThuYn());
		values.put("repeat_fri_yn", reminder.getRepFriYn());
		values.put("repeat_sat_yn", reminder.getRepSatYn());
		values.put("repeat_sun_yn", reminder.getRepSunYn());
		values.put("repeat_month_cd", reminder.getRepMonthCd());
		values.put("repeat_week_no", reminder.getRepWeekNo());
		values.put("repeat_week_day", reminder.getRepWeekDay());
		values.put("expire_yn", reminder.getExpYn());
		values.put("expire_yyyymmdd", reminder.getExpYyyymmdd());
		values.put("last_yyyymmdd", reminder.getLastYyyymmdd());
		values.put("display_yn", reminder.getDisplayYn());

		database.update("REMINDER", values, "r_id=?", new String[] { Integer.toString(reminder.getScheduleId()) });
		getOwner().releaseDatabase();
	}

}
