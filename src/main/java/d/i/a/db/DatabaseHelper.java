/*
 * Builds an SQLite open helper that hands all schema work to two callback lists. The migrations
 * list starts with ExcludedAppsTable and IncludedAppsTable, and upgradeCallbacks starts empty for
 * other code to fill. Creation and upgrade each run in three passes, so every table exists before
 * any after-hook runs. Opening a writable database also turns on foreign keys.
 */
package d.i.a.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.ExcludedAppsTable;
import app.database.IncludedAppsTable;
import app.support.Logger;

import java.util.LinkedList;
import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Iterated in insertion order on every create and upgrade. Entries must be added before the
     * database is first opened, because SQLiteOpenHelper runs onCreate and onUpgrade from
     * getWritableDatabase or getReadableDatabase.
     */
    public final List<MigrationCallback> migrations = new LinkedList<>();
    public final List<UpgradeCallback> upgradeCallbacks = new LinkedList<>();

    public static final Logger LOG = Logger.create(Logger.xorDecode(""));

    public DatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        // The order of these two adds is the order of every pass, so ExcludedAppsTable's hooks run
        // before IncludedAppsTable's.
        migrations.add(new ExcludedAppsTable());
        migrations.add(new IncludedAppsTable());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Reads the setting back. SQLite answers with one row holding 1 or 0, and with no row
            // at all when the build lacks foreign key support, which the else branch reports.
            Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
            if (c.moveToFirst()) {
                int fk = c.getInt(0);
                LOG.info("SQLite foreign key support (1 is on, 0 is off): " + fk);
            } else {
                LOG.info("SQLite foreign key support NOT AVAILABLE");
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LOG.info("DataHelper.OpenHelper onCreate database");
        // In pass one every migration creates its tables, and in pass two the upgrade callbacks
        // create theirs. The afterCreate hooks run only after both, so they may rely on any table
        // from either list.
        for (MigrationCallback migration : migrations) {
            migration.createTables(sqLiteDatabase);
        }

        for (UpgradeCallback upgradeCallback : upgradeCallbacks) {
            upgradeCallback.createTables(sqLiteDatabase);
        }

        for (MigrationCallback migration : migrations) {
            migration.afterCreate(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LOG.info("SQLiteOpenHelper onUpgrade, " + oldVersion + " -> " + newVersion);

        // Same three-pass order: all beforeUpgrade hooks, then all upgradeTables, then all
        // afterUpgrade hooks. Each gets the same version pair, e.g. 3 and 4 for a 3 -> 4 bump.
        for (MigrationCallback migration : migrations) {
            migration.beforeUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }

        for (UpgradeCallback upgradeCallback : upgradeCallbacks) {
            upgradeCallback.upgradeTables(sqLiteDatabase, oldVersion, newVersion);
        }

        for (MigrationCallback migration : migrations) {
            migration.afterUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }

    /**
     * createTables runs on a fresh database, while beforeUpgrade and afterUpgrade wrap the
     * UpgradeCallback step of every upgrade.
     */
    public interface MigrationCallback {

        void createTables(SQLiteDatabase db);

        void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        void afterCreate(SQLiteDatabase db);

        void afterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public interface UpgradeCallback {

        void createTables(SQLiteDatabase db);

        void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    }

    /**
     * Leaves createTables and beforeUpgrade abstract and makes both after-hooks do nothing.
     */
    public static abstract class NoOpMigrationCallback implements MigrationCallback {

        @Override
        public void afterCreate(SQLiteDatabase db) {
        }

        @Override
        public void afterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
