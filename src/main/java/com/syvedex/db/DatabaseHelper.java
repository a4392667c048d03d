/*
 * SQLite helper that shares one open database among callers by counting acquisitions: the first
 * acquireDatabase opens it, and the matching last releaseDatabase closes it. Both platform getters
 * route through acquireDatabase, so every get must be paired with a release. DAOs register as
 * DbModule instances keyed by class, getDao returns them by that class, and onCreate and onUpgrade
 * let each registered module create or migrate its own tables.
 */
package com.syvedex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance = null;
    private AtomicInteger openCount;
    private SQLiteDatabase database;
    private HashMap<Object, DbModule> daos;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.daos = new HashMap<Object, DbModule>();
        this.openCount = new AtomicInteger();
    }

    public synchronized SQLiteDatabase acquireDatabase() {
        // Three acquires give counts 1, 2, 3, and only the first opens; the releases bring the
        // count to 2, 1, 0, and only the last closes.
        if (this.openCount.incrementAndGet() == 1) {
            this.database = super.getWritableDatabase();
        }
        return this.database;
    }

    public <T> T getDao(Class<T> daoClass) {
        // Returns null for a class that was never registered.
        return daoClass.cast(this.daos.get(daoClass));
    }

    protected void registerDao(Class<?> daoClass, DbModule dao) {
        this.daos.put(daoClass, dao);
    }

    public synchronized void releaseDatabase() {
        if (this.openCount.decrementAndGet() == 0) {
            this.database.close();
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        return acquireDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return acquireDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
        // Modules are visited in HashMap order, which is not guaranteed.
        for(DbModule dbModule : daos.values()) {
            dbModule.createSchema(db);
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(DbModule dbModule : daos.values()) {
            dbModule.upgradeSchema(db, oldVersion, newVersion);
        }
    }

}
