package app.system;

import app.Logger;

public class LogInitializer {

    static {
        Logger.forClass(LogInitializer.class);
    }
}
