/*
 * Keeps ExpReminder rows in EXP_REMINDER, with an index on uuid. Queries read rows through
 * fromCursor into lists that are always non-null, and each query, insert and delete ends by
 * calling releaseDatabase on the owner after closing any cursor. The expiry is stored as yyyymmdd
 * text, so date ranges are plain string comparisons.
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

public class ExpReminderDao extends DbModule {
    public ExpReminderDao(DatabaseHelper owner) {
        super(owner);
    }

    @Override
    public void createSchema(SQLiteDatabase db) {
        // Both data columns are NOT NULL with an empty-string default, which applies only when a
        // column is left out of an insert.
        db.execSQL(" CREATE TABLE IF NOT EXISTS EXP_REMINDER (" +
                "  id integer not null primary key autoincrement, " +
                "uuid  text  default '' not null, " +
                "exp_yyyymmdd text default '' not null )");

        db.execSQL(" create INDEX IDX_EXP_REMINDER_UUID ON EXP_REMINDER (uuid) ");
    }

    /**
     * version++ compares before incrementing, so the body sees each version from oldVersion+1 to
     * newVersion; going from 3 to 4 runs once with 4. The version 4 step repeats createSchema, so
     * an upgraded database gets the same table and index as a new one.
     */
    @Override
    public void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        while (version++ < newVersion) {
            if(version == 4 ){
                db.execSQL(" CREATE TABLE IF NOT EXISTS EXP_REMINDER (" +
                        "  id integer not null primary key autoincrement, " +
                        "uuid  text  default '' not null, " +
                        "exp_yyyymmdd text default '' not null )");

                db.execSQL(" create INDEX IDX_EXP_REMINDER_UUID ON EXP_REMINDER (uuid) ");
            }
        }
    }


    /**
     * Rows come in no set order; an empty table gives an empty list.
     */
    public List<ExpReminder> getAll(){
        List<ExpReminder> results = new ArrayList<ExpReminder>();
        Cursor cursor = this.getOwner().getReadableDatabase().rawQuery("SELECT  * FROM EXP_REMINDER", new String[]{});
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
     * Bounds are built as yyyymmdd text: year 5, month 7 gives "00050701" to "00050731". Day 31 as
     * the upper bound covers every month, shorter ones included, because the comparison is on
     * text.
     */
    public List<ExpReminder> getForMonth(int year, int month){
        List<ExpReminder> results = new ArrayList<ExpReminder>();
        Cursor cursor = this.getOwner().getReadableDatabase().rawQuery(
                "SELECT  * FROM EXP_REMINDER " +
                        "WHERE exp_yyyymmdd >= ?  AND   exp_yyyymmdd <= ? ",
                new String[]{String.format("%04d%02d01", year, month), String.format("%04d%02d31", year, month) });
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
     * A null record is ignored. A null uuid or expiry is put explicitly, breaks the NOT NULL
     * constraint, and SQLiteDatabase.insert then returns -1 without adding a row; this method does
     * not check the result.
     */
    public void insert(ExpReminder info){
        if(info == null){
            return;
        }

        SQLiteDatabase db = this.getOwner().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uuid", info.getUuid());
        values.put("exp_yyyymmdd", info.getExpiryDate());

        db.insert("EXP_REMINDER", null, values);
        this.getOwner().releaseDatabase();
    }

    /**
     * Removes every row with this uuid, since the column is not unique.
     */
    public void deleteByUuid(String uuid){
        this.getOwner().getWritableDatabase().execSQL(" DELETE FROM EXP_REMINDER WHERE uuid=?  ", new String[]{ uuid });
        this.getOwner().releaseDatabase();
    }

    public void deleteAll() {
        this.getOwner().getWritableDatabase().execSQL(" DELETE FROM EXP_REMINDER", new String[]{});
        this.getOwner().releaseDatabase();
    }



    /**
     * Reads uuid and exp_yyyymmdd from the current row; the id column is not carried into
     * ExpReminder.
     */
    public ExpReminder fromCursor(final Cursor cursor){
        ExpReminder info = new ExpReminder();
        info.setUuid (CursorUtils.getString(cursor, "uuid"));
        info.setExpiryDate (CursorUtils.getString(cursor, "exp_yyyymmdd"));
        return info;
    }
}
