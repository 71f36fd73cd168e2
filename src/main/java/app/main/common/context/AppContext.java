package app.main.common.context;

import android.content.Context;

/**
 * The application context, set by the app's base Application for the classes that have no context
 * of their own to hand.
 */
public class AppContext {
    /**
     * Null until BaseApplication.attachBaseContext has run.
     */
    public static Context context;
}
