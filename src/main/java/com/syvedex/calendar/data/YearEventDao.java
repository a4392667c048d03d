/*
 * Keeps dated entries for whole years in the YDATA table and maps rows to and from YearEvent
 * objects. Callers delete a year's rows or insert a list of events, and read back one month or one
 * day. deleteYear, insertYearEvents and the two readers each get a database from the owning
 * DatabaseHelper and call releaseDatabase before returning. createSchema and the version 2 upgrade
 * step create the same table.
 */
package com.syvedex.calendar.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvedex.common.CursorUtils;
import com.syvedex.db.DatabaseHelper;
import com.syvedex.db.DbModule;

import java.util.ArrayList;
import java.util.List;

public class YearEventDao extends DbModule {

	protected YearEventDao(DatabaseHelper owner) {
		super(owner);
	}

	/**
	 * Removes every row for the year, across all months.
	 */
	public void deleteYear(int yyyy) {
		getOwner().getWritableDatabase().execSQL(
				" DELETE FROM YDATA WHERE year=?",
				new String[]{ String.valueOf(yyyy)} );
		getOwner().releaseDatabase();
	}

	/**
	 * Uses the caller's database and does not release it. Returns the new row id, or -1 if SQLite
	 * rejects the row.
	 */
	private long insertYearEvent(YearEvent event , SQLiteDatabase database){
		ContentValues values = new ContentValues();
		values.put("year" , event.getYear());
		values.put("mm" , event.getMonth());
		values.put("dd" , event.getDay());
		values.put("type" , event.getType());
		values.put("name" , event.getName());
		
		return database.insert("YDATA", null, values);
	}

	/**
	 * A null list does nothing and opens no database. Each event is a separate insert whose result
	 * is discarded, so a rejected event is skipped while the rest are still written.
	 */
	public void insertYearEvents(List<YearEvent> events){
		if(events != null){
			SQLiteDatabase database = getOwner().getWritableDatabase();

			for(YearEvent event : events){
				insertYearEvent(event, database);
			}
			
			getOwner().releaseDatabase();
		}
	}


	@Override
	public void createSchema(SQLiteDatabase sqliteDatabase) {
		String sql="CREATE TABLE IF NOT EXISTS YDATA (" +
				" id INTEGER PRIMARY KEY AUTOINCREMENT" +
				" NOT NULL," +
				" year INTEGER NOT NULL," +
				" mm INTEGER NOT NULL," +
				" dd INTEGER NOT NULL," +
				" type STRING NOT NULL," +
				" name STRING  ) ";
		sqliteDatabase.execSQL(sql);
	}

	@Override
	public void upgradeSchema(SQLiteDatabase sqliteDatabase, int oldVersion,
	    int newVersion) {
		// Version 2 is the only step that creates YDATA, and IF NOT EXISTS makes it do nothing
		// where the table already exists. Its SQL should stay identical to createSchema's.
		for(int currentVersion = oldVersion + 1; currentVersion <= newVersion; currentVersion++){
			switch(currentVersion){
			case 2:
				String sql="CREATE TABLE IF NOT EXISTS YDATA (" +
						" id INTEGER PRIMARY KEY AUTOINCREMENT" +
						" NOT NULL," +
						" year INTEGER NOT NULL," +
						" mm INTEGER NOT NULL," +
						" dd INTEGER NOT NULL," +
						" type STRING NOT NULL," +
						" name STRING  ) ";
				sqliteDatabase.execSQL(sql);
				break;
			}
		}
	}
	
	
	/**
	 * Reads the current row by column name. The caller sets the cursor position.
	 */
	public YearEvent cursorToYearEvent(Cursor cursor) {
		YearEvent event = new YearEvent();
		event.setId(CursorUtils.getLong(cursor, "id"));
		event.setYear(CursorUtils.getInt(cursor, "year"));
		event.setMonth(CursorUtils.getInt(cursor, "mm"));
		event.setDay(CursorUtils.getInt(cursor, "dd"));
		event.setType(CursorUtils.getString(cursor, "type"));
		event.setName(CursorUtils.getString(cursor, "name"));
		return event;
	}
	
	
	/**
	 * Returns the month's events ordered by day, then type. Returns an empty list, never null,
	 * when none match.
	 */
	public List<YearEvent> getYearEvents(int yyyy, int mm){
		List<YearEvent> events = new ArrayList<YearEvent>();
		Cursor cursor;

		cursor = getOwner().getReadableDatabase().rawQuery(
		
				"SELECT  id , year, mm , dd, type , name FROM YDATA  WHERE year = ? " +
				" AND mm = ? " +
				" ORDER BY dd ASC , type ASC " , new String[] { String.valueOf(yyyy), String.valueOf(mm) });
		
		if(cursor != null){
			try {
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					for(int i = 0 ; i < cursor.getCount() ; i++){
						cursor.moveToPosition(i);
						events.add(cursorToYearEvent(cursor));
					}
				}
			} finally { 
				cursor.close();
			}
		}
		
		getOwner().releaseDatabase();
		return events;
		
	}
	
	/**
	 * Unlike getYearEvents, returns null instead of an empty list when the date has no rows, so
	 * callers must check for null.
	 */
	public List<YearEvent> getYearEventsOnDate(int yyyy, int mm, int dd){
		List<YearEvent> events = null;
		Cursor cursor;
		
		cursor = getOwner().getReadableDatabase().rawQuery(

				"SELECT  id , year, mm , dd, type , name FROM YDATA  WHERE year = ? " +
				" AND mm = ? " +
				" AND dd = ? " +
				" ORDER BY type ASC " , new String[] { String.valueOf(yyyy), String.valueOf(mm) , String.valueOf(dd)});
		
		if(cursor != null){
			try {
				if(cursor.getCount() > 0){
					events  = new ArrayList<YearEvent>();
					cursor.moveToFirst();
					for(int i = 0 ; i < cursor.getCount() ; i++){
						cursor.moveToPosition(i);
						events.add(cursorToYearEvent(cursor));
					}
				}
			} finally { 
				cursor.close();
			}
		}
		
		getOwner().releaseDatabase();
		return events;
	}
	

}
