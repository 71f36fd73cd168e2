/*
 * Wraps the library helper and holds the process-wide instance that AppDatabase creates and
 * shares.
 */
package app.database;

import android.content.Context;

public class DatabaseHelper extends d.i.a.db.DatabaseHelper {
    /**
     * Volatile so that a thread passing AppDatabase's unlocked check sees a fully built helper.
     */
    public static volatile DatabaseHelper instance;

    public DatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, version);
    }
}
