/*
 * An activity base that removes the window title and locks normal screens to portrait while
 * leaving large and extra-large screens free to rotate. The screen-size class is worked out once
 * and cached in AppUtils.initCount. setTheme records the last applied theme resource id in theme.
 */
package d.i.a.market.ui;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import app.activity.BaseActivity;
import app.system.AppUtils;

import java.util.Objects;

public abstract class ThemedActivity extends BaseActivity {

    public ThemeHelper themeHelper = new ThemeHelper();
    public int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Objects.requireNonNull(themeHelper);
        // requestWindowFeature must be called before any content is set, so it comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(themeHelper);
        try {
            boolean isNonPortraitDevice;
            // Cache the screen size class once: 2 for large screens, 1 otherwise
            if (AppUtils.initCount == 0) {
                // The mask keeps only the size bits of screenLayout. For example,
                // SCREENLAYOUT_SIZE_LARGE gives 2 and leaves the orientation unspecified, while
                // SCREENLAYOUT_SIZE_NORMAL gives 1 and forces portrait.
                int size = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    AppUtils.initCount = 2;
                } else {
                    AppUtils.initCount = 1;
                }
            }
            isNonPortraitDevice = AppUtils.initCount == 2;

            if (isNonPortraitDevice) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (IllegalStateException e) {
            // The exception is swallowed only on API 26 (Android 8.0). On every other level it is
            // rethrown.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                throw e;
            }
            /*
             * On Android 8.0 an activity with a transparent background cannot set its orientation.
             */
            Log.w("ThemeActivityDelegate", "Just try catch that for Android 8.0, the activity with transparent background cannot set orientation.");
            Log.w("ThemeActivityDelegate", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTheme(int resId) {
        Objects.requireNonNull(themeHelper);
        // The id is stored before super.setTheme, so theme holds the id most recently passed in.
        this.theme = resId;
        super.setTheme(resId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
