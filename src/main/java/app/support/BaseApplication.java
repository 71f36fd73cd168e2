package app.support;

import android.app.Application;
import android.content.Context;

import app.main.common.context.AppContext;

/**
 * The app's base Application: hands the application to AppContext for the classes that have no
 * context of their own.
 */
public class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set right after super.attachBaseContext, before onCreate, so AppContext.context is ready
        // for the application's onCreate.
        AppContext.context = this;
    }
}
