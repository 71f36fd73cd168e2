package app.network.api.endpoint;

import android.content.Context;

/**
 * Base URL of the app's API. No host is named in the code: it is the system property
 * "app.api.base_url", else the "api_base_url" setting of the "main" preferences, which the start
 * command and the tests point at the local stand-in server.
 */
public class ApiEndpoints {
    public static final String PROPERTY = "app.api.base_url";

    public static String getBaseUrl(Context context) {
        return getSetting(context, PROPERTY, "api_base_url");
    }

    /** A host setting: the system property, else that setting of the "main" preferences. */
    public static String getSetting(Context context, String property, String key) {
        // The system property wins; the preference is read only when the property is unset.
        String url = System.getProperty(property);
        // A null context skips the preference, so the result can be null.
        if (url == null && context != null) {
            url = context.getSharedPreferences("main", Context.MODE_PRIVATE).getString(key, null);
        }
        return url;
    }
}
