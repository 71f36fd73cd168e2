package app.common.core.market.util;

import android.content.Context;

import java.util.Locale;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The locale the app runs in: the saved language once it is applied, else the system's.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
