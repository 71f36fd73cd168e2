package app.lifecycle;

import android.app.Application;

import lib.kit.common.Logger;

/**
 * Both hooks are empty, so this module only inherits the other AppModule no-ops.
 */
public class LoggerModule extends AppModule {
    private static final Logger log = Logger.getLogger(LoggerModule.class);

    @Override
    public void onBeforeInit(Application app) {
    }

    @Override
    public void onAfterInit(Application app) {
    }
}
