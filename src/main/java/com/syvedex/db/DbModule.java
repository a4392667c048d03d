/*
 * Base for a DAO that creates and upgrades its own tables when its owning DatabaseHelper calls it,
 * and reaches that helper through getOwner.
 */
package com.syvedex.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbModule {
    private DatabaseHelper owner;

    protected DbModule(DatabaseHelper owner) {
        this.owner = owner;
    }

    public abstract void createSchema(SQLiteDatabase db);

    public abstract void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion);

    protected DatabaseHelper getOwner() {
        return this.owner;
    }
}
