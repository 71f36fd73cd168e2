package app.database;

import common.core.Logger;
import d.i.a.db.DatabaseOwner;

public class BaseDatabase extends DatabaseOwner {
    static {
        Logger.createLogger(BaseDatabase.class);
    }

    /**
     * Passes null for both the context and the helper to the parent.
     */
    protected BaseDatabase() {
        super(null, null);
    }
}
