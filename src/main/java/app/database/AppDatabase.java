/*
 * Gives the app's database owner one shared helper for "main.db" at schema version 1. The helper
 * is built on the first construction, and every later AppDatabase reuses it.
 */
package app.database;

import android.content.Context;

import app.support.Logger;
import d.i.a.db.DatabaseOwner;

public class AppDatabase extends DatabaseOwner {
    static {
        Logger.forClass(AppDatabase.class);
    }

    public AppDatabase(Context context) {
        super(context, ensureDatabaseHelper(context));
    }

    /**
     * Double-checked locking on the volatile field. The outer check skips the lock once the helper
     * exists. The inner check stops two racing threads from each building a helper.
     */
    private static DatabaseHelper ensureDatabaseHelper(Context context) {
        if (DatabaseHelper.instance == null) {
            synchronized (DatabaseHelper.class) {
                if (DatabaseHelper.instance == null) {
                    DatabaseHelper.instance = new DatabaseHelper(context, "main.db", 1);
                }
            }
        }
        return DatabaseHelper.instance;
    }

}
