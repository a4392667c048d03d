/*
 * Maps Anniversary objects to the ANIVERSARY table of its owning DatabaseHelper. Each public
 * method takes a readable or writable database from the owner, runs one statement, and calls
 * releaseDatabase on the owner before returning, after any cursor is closed. Rows are keyed by the
 * autoincrement m_id, which update and deleteById match against.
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

public class AnniversaryDao extends DbModule {
    protected AnniversaryDao(DatabaseHelper owner) {
        super(owner);
    }


    @Override
    public void createSchema(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        // m_id is assigned by SQLite on insert; every other column is nullable text, matching the
        // String fields of Anniversary.
        s.append("CREATE TABLE IF NOT EXISTS ANIVERSARY (")
                .append(" m_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,")
                .append(" name TEXT , date TEXT , solar_date TEXT , lunar_date TEXT , type TEXT , leapYn TEXT , loopYn TEXT )");

        db.execSQL( s.toString());
    }

    @Override
    public void upgradeSchema(SQLiteDatabase db,  int oldVersion, int newVersion) {
    }

    public void deleteById(long id) {
        this.getOwner().getWritableDatabase().execSQL(" DELETE FROM ANIVERSARY WHERE m_id=?", new String[]{ String.valueOf(id)});
        this.getOwner().releaseDatabase();
    }

    public void deleteAll() {
        this.getOwner().getWritableDatabase().execSQL(" DELETE FROM ANIVERSARY", new String[]{});
        this.getOwner().releaseDatabase();
    }

    /**
     * A null record is ignored. m_id is left out of the values so SQLite assigns it, and the
     * record's id field is not set to the new key.
     */
    public void insert(Anniversary anni){
        if(anni == null){
            return;
        }

        SQLiteDatabase db =  this.getOwner().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("date", anni.getDate() );
        values.put("leapYn", anni.getLeapYn() );
        values.put("loopYn", anni.getLoopYn() );
        values.put("lunar_date", anni.getLunarDate() );
        values.put("name", anni.getName() );
        values.put("solar_date", anni.getSolarDate() );
        values.put("type", anni.getType() );

        db.insert("ANIVERSARY" , null, values);
        this.getOwner().releaseDatabase();
    }

    /**
     * Expects the cursor on a valid row; copies every column by name, m_id into id included.
     */
    private Anniversary fromCursor(final Cursor cursor){
        Anniversary anni = new Anniversary();
        anni.setDate(CursorUtils.getString(cursor, "date"));
        anni.setId(CursorUtils.getLong(cursor, "m_id"));
        anni.setLeapYn(CursorUtils.getString(cursor, "leapYn"));
        anni.setLoopYn(CursorUtils.getString(cursor, "loopYn"));
        anni.setLunarDate(CursorUtils.getString(cursor, "lunar_date"));
        anni.setName(CursorUtils.getString(cursor, "name"));
        anni.setSolarDate(CursorUtils.getString(cursor, "solar_date"));
        anni.setType(CursorUtils.getString(cursor, "type"));


        return anni;
    }

    /**
     * Rows come sorted by name. An empty table yields null, not an empty list; only a null cursor
     * yields a new empty list, and otherwise there is one Anniversary per row.
     */
    public List<Anniversary> getAll() {
        List<Anniversary> results = null;
        Cursor cursor = this.getOwner().getReadableDatabase().rawQuery("SELECT * FROM ANIVERSARY ORDER BY name ASC ", null);
        try{
            if(cursor != null && cursor.getCount() > 0 ){
                results = new ArrayList<Anniversary>();

                cursor.moveToFirst();


                while (!cursor.isAfterLast()) {
                    results.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // Reached after the cursor is closed; a null cursor means the try block created no list.
        if(cursor == null ){
            results = new ArrayList<Anniversary>();
        }
        this.getOwner().releaseDatabase();
        return results;
    }

    /**
     * Writes every column except m_id onto the row whose m_id equals anni.getId(); with no such
     * row nothing changes. anni must not be null.
     */
    public void update(Anniversary anni){
        SQLiteDatabase db =  this.getOwner().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", anni.getDate() );
        values.put("leapYn", anni.getLeapYn() );
        values.put("loopYn", anni.getLoopYn() );
        values.put("lunar_date", anni.getLunarDate() );
        values.put("name", anni.getName() );
        values.put("solar_date", anni.getSolarDate() );
        values.put("type", anni.getType() );

        db.update("ANIVERSARY" , values , "m_id=?", new String[]{ String.valueOf(anni.getId())} );
        this.getOwner().releaseDatabase();
    }
}
