/*
 * Lifecycle module whose before-init and after-init hooks are empty; it holds only a logger named
 * after the class.
 */
package app.lifecycle;

import android.app.Application;

import app.support.Logger;

public class LoggerModule extends AppModule {
    private static final Logger log = Logger.forClass(LoggerModule.class);

    @Override
    public void onBeforeInit(Application app) {
    }

    @Override
    public void onAfterInit(Application app) {
    }
}
