/*
 * Creates the excluded_apps table, with one row per package name and the time it was added, plus a
 * unique index on package_name. Upgrades run no step of their own.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import d.i.a.db.DatabaseHelper;

public class ExcludedAppsTable extends DatabaseHelper.NoOpMigrationCallback {
    @Override
    public void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on an existing database without error. Inserting a
        // package name that is already present fails the UNIQUE constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS excluded_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL UNIQUE, added_time_utc INTEGER NOT NULL);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS excludedAppsIndex ON excluded_apps (package_name);");
    }
}
