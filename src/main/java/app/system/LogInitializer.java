/*
 * Creates a logger for this class once, when the class is first initialized.
 */
package app.system;

import app.support.Logger;

public class LogInitializer {

    static {
        Logger.forClass(LogInitializer.class);
    }
}
