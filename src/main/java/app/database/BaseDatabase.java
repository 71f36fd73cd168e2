/*
 * A database owner built with neither a context nor a helper, for subclasses that supply neither.
 */
package app.database;

import app.support.Logger;
import d.i.a.db.DatabaseOwner;

public class BaseDatabase extends DatabaseOwner {
    static {
        Logger.forClass(BaseDatabase.class);
    }

    protected BaseDatabase() {
        super(null, null);
    }
}
