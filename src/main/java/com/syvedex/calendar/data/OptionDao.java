/*
 * Reads and writes rows of the OPTION table, a generic store in which g_id picks a group, o_name a
 * key within it, and o_value holds an optional value. Fixed groups hold to-do icons keyed by
 * yyyyMMdd day (G_TODICON), year markers keyed by year (G_YDATA) and shared month settings
 * (G_MONTH_SETTING), and monthSettingKey derives one group per widget. The public methods that
 * open the database get it from the owning DatabaseHelper and call releaseDatabase when done.
 * insertEntry and clearMonthSettings take an already open database and leave the release to their
 * caller. The unique index on (g_id, o_name) lets each key appear once per group.
 */
package com.syvedex.calendar.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvedex.common.CursorUtils;
import com.syvedex.common.StringUtils;
import com.syvedex.db.DatabaseHelper;
import com.syvedex.db.DbModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionDao extends DbModule {
	
	protected OptionDao(DatabaseHelper owner) {
		super(owner);
	}
	
	/**
	 * Writes the three data columns and lets SQLite assign id; SQLiteDatabase.insert returns the
	 * new row id, or -1 when the insert fails, for example when the group already holds the same
	 * name.
	 */
	private long insertEntry( Option row , SQLiteDatabase db ){
		
		ContentValues cv = new ContentValues();

		cv.put( "g_id" , row.getGroupId() );
		cv.put( "o_name" , row.getName() );
		cv.put( "o_value" , row.getValue() );

		return db.insert("OPTION", null, cv);

	}
	
	/**
	 * Clears only the shared G_MONTH_SETTING group; the per-widget groups named by monthSettingKey
	 * are untouched.
	 */
	private void clearMonthSettings( SQLiteDatabase db ){
		StringBuilder sql = new StringBuilder();		
		sql.append( " DELETE FROM OPTION " );
		sql.append( "WHERE g_id=?  " );
		db.execSQL( sql.toString() 
				 , new String[] { "G_MONTH_SETTING" } );	
	}
	
	/**
	 * Opens, inserts and releases in one call; methods that already hold an open database use
	 * insertEntry instead.
	 */
	public long insert( Option row ){
		// the new row id is narrowed to int before it is returned
		int id = (int) insertEntry(row, getOwner().getWritableDatabase());
		getOwner().releaseDatabase();
		return id;
	}
	
	/**
	 * Stores the icon data under the day string; the unique index rejects a second row for the
	 * same day, so replacing an icon needs updateEntry or deleteToDoIcon first.
	 */
	public long insertToDoIcon( String yyyymmdd , String iconData ){
		Option row = new Option();
		row.setGroupId("G_TODICON");
		row.setName(yyyymmdd);
		row.setValue(iconData);
		return insert( row );
	}
	
	/**
	 * Leaves o_value unset, so the row records only the year. Synchronized on this object together
	 * with findYData; the delete methods are not synchronized.
	 */
	public synchronized long insertYData( int year ){
		Option row= new Option();
		row.setGroupId("G_YDATA");
		row.setName(String.valueOf(year));

		return insert(row);
	}
	
	/**
	 * Returns the matching row, or null when none exists; the unique index allows at most one.
	 */
	public synchronized Option findYData( int year ){
		Option row = null;
		SQLiteDatabase db=null;
		Cursor cursor=null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append(" id , ");
			sql.append("g_id, ");
			sql.append("o_name , ");
			sql.append("o_value ");
			sql.append("FROM OPTION ");
			sql.append(" WHERE g_id = ? ");
			sql.append(" AND o_name = ? ");
	
			try {
				db = getOwner().getReadableDatabase();
				cursor = db.rawQuery( sql.toString() , new String[] { "G_YDATA" , String.valueOf(year) } );
				if ( cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					row = readEntry(cursor);
				}
			} finally {
				if ( cursor!=null ) cursor.close();
			}
			getOwner().releaseDatabase();
	
			return row;
	}
	
	/**
	 * Expects the cursor to be positioned on a row and to include the id, g_id, o_name and o_value
	 * columns that every query here selects.
	 */
	public Option readEntry( Cursor cursor) {
		Option row = new Option();
		row.setId(CursorUtils.getLong(cursor, "id"));
		row.setGroupId(CursorUtils.getString(cursor, "g_id"));
		row.setName( CursorUtils.getString( cursor, "o_name" ) );
		row.setValue(CursorUtils.getString(cursor, "o_value"));
		return row;
	}

	/**
	 * The same single-row lookup as findYData, for the G_TODICON group; returns null when the day
	 * has no icon.
	 */
	public Option findToDoIcon(String yyyymmdd) {
		Option row = null;
		SQLiteDatabase db = null;
		Cursor cursor=null;
		StringBuilder sql = new StringBuilder();		
		sql.append( "SELECT " );
		sql.append( " id , " );
		sql.append( "g_id, " );
		sql.append( "o_name , " );
		sql.append( "o_value " );
		sql.append( "FROM OPTION " );
		sql.append( " WHERE g_id = ? " );
		sql.append( " AND o_name = ? " );

		try {
			db = getOwner().getReadableDatabase();
			cursor = db.rawQuery( sql.toString()
					, new String[] { "G_TODICON" , yyyymmdd } );
			if ( cursor != null && cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				row = readEntry(cursor);
			}
		} finally {
			if ( cursor!=null ) cursor.close();
		}
		getOwner().releaseDatabase();

		return row;
	}

	public void deleteYData(int year) {
		SQLiteDatabase db = getOwner().getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM OPTION ");
		sql.append("WHERE g_id=? AND o_name=?");
		db.execSQL(sql.toString()
				, new String[] { "G_YDATA" , String.valueOf(year) } );
		getOwner().releaseDatabase();
	}
	
	/**
	 * Removes every year marker at once.
	 */
	public void deleteAllYData(){
		getOwner().getWritableDatabase().execSQL( " DELETE FROM OPTION WHERE g_id=?  "
				, new String[] { "G_YDATA" } );
		getOwner().releaseDatabase();
	}
	
	public void deleteToDoIcon( String yyyymmdd ){
		SQLiteDatabase db = getOwner().getWritableDatabase();
		StringBuilder sql = new StringBuilder();		
		sql.append( " DELETE FROM OPTION " );
		sql.append( "WHERE g_id=? AND o_name=?" );
		db.execSQL( sql.toString() 
				 , new String[] { "G_TODICON" , String.valueOf(yyyymmdd) } );	
		getOwner().releaseDatabase();
	}

	/**
	 * Matches the row by id and rewrites all three columns, so the object needs an id set by
	 * readEntry or by an insert; the new (g_id, o_name) pair is still bound by the unique index.
	 */
	public void updateEntry( Option row ){
		SQLiteDatabase db = getOwner().getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put( "g_id" , row.getGroupId() );
		cv.put( "o_name" , row.getName() );
		cv.put( "o_value" , row.getValue() );

		db.update( "OPTION", cv , "id=?" , new String[]{ String.valueOf(row.getId()) }  );		
		getOwner().releaseDatabase();
	}
	
	/**
	 * Returns null, not an empty map, when listToDoIcons finds no rows, and skips rows with a
	 * blank value, so every key in the map has icon data.
	 */
	public HashMap<String,Option> mapToDoIcons(int year, int month) {
		HashMap<String,Option> rows = null;
		List<Option> icons = listToDoIcons(year, month);
		if ( icons != null ) {
			rows = new HashMap<String,Option>();
			for ( Option row : icons )  {
				if (StringUtils.isNotBlank(row.getValue())) {
					rows.put(row.getName(), row );
				}
			}			
		}
		return rows;	
	}
	
	/**
	 * Returns null when no rows match, unlike listMonthSettings, which returns an empty list. Rows
	 * are sorted by o_name, which for yyyyMMdd strings is day order.
	 */
	public List<Option> listToDoIcons( int year, int month) {

		List<Option> rows = null;		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT ");
		sql.append( " id , ");
		sql.append( "g_id, ");
		sql.append( "o_name , ");
		sql.append( "o_value ");
		sql.append( "FROM OPTION ");
		sql.append( " WHERE g_id = 'G_TODICON' " );
		sql.append( " AND o_name >= ? " );
		sql.append( " AND o_name <= ? " );
		sql.append( " ORDER BY o_name ASC " );

		try {
			// month is 1-based and zero-padded: year 12 and month 3 give "001203", so the range is
			// "00120301" to "00120331". Since the comparison is on text, using 31 as the upper day
			// covers every day of any month.
			String strMonth = String.format("%04d%02d", year , month);
			db = getOwner().getReadableDatabase();
			cursor = db.rawQuery( sql.toString()
					, new String[] { 				
						strMonth + "01"				
						, strMonth + "31"				
					});

			if ( cursor != null && cursor.getCount() >0 ) {
				cursor.moveToFirst();	
				rows = new ArrayList<Option>();	

				for( int i=0; i<cursor.getCount(); i++){
					cursor.moveToPosition(i);
					rows.add( readEntry(cursor) );	
				}
			}					
		} finally {
			if ( cursor != null ) cursor.close();
		}				
		getOwner().releaseDatabase();

		return rows;

	}
	
	/**
	 * Builds a per-widget group name, e.g. widgetId 12 gives "G_W_MONTH_SETTING_12".
	 */
	public String monthSettingKey( long widgetId ){
		return String.format( "%s%d" , "G_W_MONTH_SETTING_" ,  widgetId );
	}
	
	/**
	 * Reads the shared month settings into a list that is empty, not null, when none exist.
	 */
	public List<Option> listMonthSettings(){
		List<Option> rows = new ArrayList<Option>();		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT ");
		sql.append( " id , ");
		sql.append( "g_id, ");
		sql.append( "o_name , ");
		sql.append( "o_value ");
		sql.append( "FROM OPTION ");
		sql.append( " WHERE g_id = ? " );

		try {
			db = getOwner().getReadableDatabase();
			cursor = db.rawQuery( sql.toString()
					, new String[] { "G_MONTH_SETTING"} );

			if ( cursor != null && cursor.getCount() >0 ) {
				cursor.moveToFirst();	
				for( int i=0; i<cursor.getCount(); i++){
					cursor.moveToPosition(i);
					rows.add( readEntry(cursor) );	
				}
			}					
		} finally {
			if ( cursor != null ) cursor.close();
		}				
		getOwner().releaseDatabase();

		return rows;
	}
	
	/**
	 * Reads every row in the widget's group; returns an empty list when there are none.
	 */
	public List<Option> listMonthSettingsByKey( long widgetId ){
		List<Option> rows = new ArrayList<Option>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String monthSettingKey = monthSettingKey(widgetId);
			
		StringBuilder sql = new StringBuilder();		
		sql.append( "SELECT " );
		sql.append( " id , " );
		sql.append( "g_id, " );
		sql.append( "o_name , " );
		sql.append( "o_value " );
		sql.append( "FROM OPTION " );
		sql.append( " WHERE g_id = ? " );

		try {
			db = getOwner().getReadableDatabase();
			cursor = db.rawQuery( sql.toString() 
					 , new String[] { monthSettingKey }  );
			if ( cursor != null && cursor.getCount() >0 ) {				
				for ( int i=0; i < cursor.getCount(); i++){
					cursor.moveToPosition(i);
					rows.add( readEntry(cursor) );					
				}
			}					
		} finally {
			if ( cursor != null ) cursor.close();
		}				
		getOwner().releaseDatabase();

		return rows;
	}
	
	/**
	 * Clears the shared group and inserts the rows with their own g_id unchanged, so a row from
	 * another group is added there without that group being cleared. Each row's id is set to the
	 * new row id, or to -1 if its insert failed.
	 */
	public void replaceAllMonthSettings(List<Option> rows){
		SQLiteDatabase db = getOwner().getWritableDatabase();
		clearMonthSettings(db);
		if ( rows != null ){
			for ( Option row : rows ){
				row.setId(insertEntry(row, db));
			}
		}		
		getOwner().releaseDatabase();
	}
	
	/**
	 * Replaces all rows in one widget's group. Each row is moved into that group before insert,
	 * which changes the caller's objects. The finally block releases the database only if it was
	 * opened.
	 */
	public void replaceMonthSettings(long widgetId , List<Option> rows){
		String monthSettingKey = monthSettingKey(widgetId);
		SQLiteDatabase db = null;
		try {
			db = getOwner().getWritableDatabase();
			// Deleting first is needed because the unique index would reject any name already in
			// the group.
			db.execSQL( " DELETE FROM OPTION WHERE g_id=?  " , 
					new String [] { monthSettingKey } );
			if ( rows != null ){
				for ( Option row : rows ){
					row.setGroupId(monthSettingKey);
					row.setId(insertEntry(row, db));
				}
			}		
		} finally {
			if ( db != null ) getOwner().releaseDatabase();
		}		
	}

	/**
	 * id is the row handle updateEntry matches on; the unique index on (g_id, o_name) keeps one
	 * row per key within a group.
	 */
	@Override
	public void createSchema(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS OPTION (");
		sql.append(" id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		sql.append(" g_id TEXT NOT NULL,");
		sql.append(" o_name TEXT NOT NULL,");
		sql.append(" o_value TEXT " );		
		sql.append(") ");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
		sql.append("OPTION_IDX_1 ON OPTION( g_id , o_name) ");
		db.execSQL(sql.toString());

	}

	/**
	 * Applies each version step from oldVersion+1 through newVersion in order, and only step 2
	 * does work: going from 1 to 3 runs steps 2 and 3 and creates the table and index once. The IF
	 * NOT EXISTS clauses make step 2 harmless when createSchema has already built them.
	 */
	@Override
	public void upgradeSchema( SQLiteDatabase db , int oldVersion, int newVersion) {

		StringBuilder sql = null;
		for(int version=(oldVersion+1) ; version<=newVersion ; version++){
			switch(version){
			case 2:
				sql = new StringBuilder();
				sql.append("CREATE TABLE IF NOT EXISTS OPTION (");
				sql.append(" id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
				sql.append(" g_id TEXT NOT NULL,");
				sql.append(" o_name TEXT NOT NULL,");
				sql.append(" o_value TEXT " );		
				sql.append(") ");
				db.execSQL(sql.toString());
				
				sql = new StringBuilder();
				sql.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
				sql.append("OPTION_IDX_1 ON OPTION( g_id , o_name) ");
				db.execSQL(sql.toString());
				
				break;						
			}
		}
	}

}
