package shared.common.core.market.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the app shows: the chosen locale becomes the default and the configuration of the
 * app's resources, which the screens created after it read. No locale (auto) leaves the system's.
 */
public class LanguageHelper {
    public static Locale locale;

    public static void apply(Context context) {
        // Auto: the system's locale and the resources' configuration stay as they are.
        if (locale == null) {
            return;
        }
        // Also made the default, so locale-sensitive formatting follows the chosen language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy, so the new configuration differs from the current one only in its locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
