/*
 * Holds the DatabaseHelper given at construction in a public field for other code to use.
 */
package d.i.a.db;

import android.content.Context;

public class DatabaseOwner {

    public DatabaseHelper database;

    public DatabaseOwner(Context context, DatabaseHelper databaseHelper) {
        Context appContext = context.getApplicationContext();
        database = databaseHelper;
    }
}
