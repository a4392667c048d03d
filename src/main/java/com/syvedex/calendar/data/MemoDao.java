/*
 * Stores at most one Memo per day in MEMO, keyed by the yyyymmdd text, so a day that already has a
 * row needs update, not insert. Month views read through getForMonth, which getMapForMonth turns
 * into a day-to-memo map. Each query, insert, update and delete takes a database from the owner
 * and calls releaseDatabase afterwards, closing any cursor first; every write stamps mod_dt with
 * the current time.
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

public class MemoDao extends DbModule {
    protected MemoDao(DatabaseHelper owner) {
        super(owner);
    }

    @Override
    public void createSchema(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();

        // yyyymmdd as primary key makes each day unique; mod_dt is in this statement for new
        // databases and added by upgradeSchema for older ones.
        s.append("CREATE TABLE IF NOT EXISTS MEMO (")
                .append(" yyyymmdd")
                .append(" TEXT PRIMARY KEY NOT NULL,")
                .append(" bg_color TEXT ,")
                .append(" text TEXT ,")
                .append(" t_color TEXT ,")
                .append(" alpha INTEGER ,")
                .append(" mod_dt INTEGER ) ");

        db.execSQL( s.toString() );

    }

    /**
     * version++ compares first, so the switch sees oldVersion+1 through newVersion; going from 1
     * to 4 visits 2, 3 and 4, and only 2 has a step, which adds mod_dt.
     */
    @Override
    public void upgradeSchema(SQLiteDatabase db,  int oldVersion, int newVersion) {
        int version = oldVersion;
        while (version++ < newVersion) {
            switch (version) {
                case 2:
                    db.execSQL(" ALTER TABLE MEMO ADD COLUMN mod_dt INTEGER ");
                    break;
            }
        }
    }

    /**
     * getForMonth always returns a list, so the result is a map, empty when no memo that month has
     * non-blank text. Memos with blank text are left out, and dates cannot collide because
     * yyyymmdd is the primary key.
     */
    public HashMap<String, Memo> getMapForMonth(int year, int month){
        List<Memo> memos =  getForMonth(year,month);
        HashMap<String, Memo> results = null;
        if(memos != null){
            results = new HashMap<>();
            for(Memo m : memos){
                if(StringUtils.isNotBlank( m.getText())){
                    results.put(m.getDate(), m);
                }
            }
        }
        return  results;
    }



    public List<Memo> getForMonth(int year , int month){
        // Prefix shared by both bounds: year 5, month 7 gives "000507", so the range is "00050701"
        // to "00050731". Day 31 works for every month because yyyymmdd compares as text.
        String prevdate = String.format("%04d%02d",  year , month );
        List<Memo> results = new ArrayList<Memo>();
        Cursor cursor = this.getOwner().getReadableDatabase().rawQuery("SELECT  yyyymmdd , bg_color, text , t_color , mod_dt , alpha FROM MEMO " +
                " WHERE yyyymmdd >= ?  AND   yyyymmdd <= ? " +
                " ORDER BY yyyymmdd ASC ", new String[]{ prevdate +"01",  prevdate+"31" });
        try{
            if(cursor != null && cursor.getCount() > 0 ){
                cursor.moveToFirst();
                for (int index = 0 ; index <  cursor.getCount() ; index ++){
                    cursor.moveToPosition(index);


                    results.add( fromCursor(cursor));
                }
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        this.getOwner().releaseDatabase();
        return results;
    }


    /**
     * Matches on the date only; colors, text and alpha are overwritten and mod_dt is set to now,
     * whatever the memo's own modifiedAt holds. With no row for that date nothing changes. memo
     * must not be null.
     */
    public void update(Memo memo){
        SQLiteDatabase db =  this.getOwner().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("t_color", memo.getTextColor() );
        values.put("bg_color", memo.getBackgroundColor() );
        values.put("text", memo.getText() );
        values.put("alpha", memo.getAlpha() );
        values.put("mod_dt", System.currentTimeMillis() );

        db.update("MEMO" , values , "yyyymmdd=?", new String[]{ memo.getDate() });
        this.getOwner().releaseDatabase();
    }


    /**
     * A null memo is ignored. A date that already has a row breaks the primary key, so
     * SQLiteDatabase.insert returns -1 and the existing row stays; the result is not checked.
     */
    public void insert(Memo memo){
        if(memo == null){
            return;
        }

        SQLiteDatabase db =  this.getOwner().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("yyyymmdd", memo.getDate() );
        values.put("t_color", memo.getTextColor() );
        values.put("bg_color", memo.getBackgroundColor() );
        values.put("text", memo.getText() );
        values.put("alpha", memo.getAlpha() );
        values.put("mod_dt", System.currentTimeMillis() );

        db.insert("MEMO" , null, values);
        this.getOwner().releaseDatabase();
    }

    /**
     * Deletes at most one row, since yyyymmdd is the primary key.
     */
    public void deleteByDate( String date){
        this.getOwner().getWritableDatabase().execSQL(" DELETE FROM MEMO WHERE yyyymmdd=?", new String[]{   date});
        this.getOwner().releaseDatabase();
    }

    public void deleteAll() {
        this.getOwner().getWritableDatabase().execSQL(" DELETE FROM MEMO", new String[]{});
        this.getOwner().releaseDatabase();
    }

    /**
     * Expects the cursor on a valid row and reads six columns by name, all present in SELECT * and
     * in the column list of getForMonth.
     */
    private Memo fromCursor(final Cursor cursor){
        Memo memo = new Memo();
        memo.setDate(CursorUtils.getString(cursor, "yyyymmdd"));
        memo.setTextColor(CursorUtils.getString(cursor, "t_color"));
        memo.setBackgroundColor(CursorUtils.getString(cursor, "bg_color"));
        memo.setText(CursorUtils.getString(cursor, "text"));
        memo.setAlpha(CursorUtils.getInt(cursor, "alpha"));
        memo.setModifiedAt(CursorUtils.getLong(cursor, "mod_dt"));

        return memo;
    }

    /**
     * Returns null when no memo exists for the date.
     */
    public Memo getByDate(String date) {
        Cursor cursor = this.getOwner().getReadableDatabase().rawQuery("SELECT * FROM MEMO WHERE yyyymmdd=?", new String[]{date});
        Memo memo = null;
        try{
            if(cursor != null && cursor.getCount() > 0 ){
                cursor.moveToFirst();
                memo = fromCursor(cursor);
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        this.getOwner().releaseDatabase();
        return memo;
    }

    /**
     * All memos in ascending yyyymmdd order; an empty table gives an empty list.
     */
    public List<Memo> getAll() {
        List<Memo> results = new ArrayList<Memo>();
        Cursor cursor = this.getOwner().getReadableDatabase().rawQuery("SELECT * FROM MEMO ORDER BY yyyymmdd ASC", new String[]{});
        try{
            if(cursor != null && cursor.getCount() > 0 ){
                cursor.moveToFirst();
                for (int index = 0 ; index <  cursor.getCount() ; index ++){
                    cursor.moveToPosition(index);

                    results.add( fromCursor(cursor));

                }
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        this.getOwner().releaseDatabase();
        return results;
    }
}
