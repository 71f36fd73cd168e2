/*
 * Checks the language chooser. It must mark the language stored under "language" in the "main"
 * preferences. Picking a language must store it, set LanguageHelper.locale, finish the chooser and
 * flag screens behind it for recreation in that language. The stack is emptied before each test so
 * screens from other tests are not flagged, and the static locale and JVM default are restored
 * afterwards.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.view.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import app.prefs.PrefStore;
import lib.shared.common.ui.widget.ThinkListItemView;
import shared.common.core.activity.ActivityStack;
import shared.common.core.market.ui.LanguageHelper;
import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseLanguageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final Locale systemLocale = Locale.getDefault();

    @Before
    public void noScreenOfAnotherTestIsOpen() {
        // ActivityStack is static and shared across tests in the same run.
        ActivityStack.getInstance().activities.clear();
    }

    @After
    public void backToTheSystemLanguage() {
        LanguageHelper.locale = null;
        Locale.setDefault(systemLocale);
    }

    private static String title(android.app.Activity activity) {
        return ((TitleBar) activity.findViewById(R.id.title_bar)).viewModeHolder.titleText.getText().toString();
    }

    private static ThinkListItemView language(ChooseLanguageActivity activity, int index) {
        // Items come back in list order; the tests treat index 0 as "Auto", 4 as "Français" and 6
        // as the entry for the saved "zh_TW".
        return ((ThinkList) activity.findViewById(R.id.tlv_language)).getAdapter().items.get(index);
    }

    @Test
    public void theSavedLanguageIsChecked() {
        // apply() updates the in-memory preferences at once, so the activity built next already
        // sees "zh_TW".
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("language", "zh_TW").apply();
        ChooseLanguageActivity activity = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();

        assertEquals("Change Language", title(activity));
        // Unchecked entries are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, language(activity, 0).checkView.getVisibility());
        assertEquals(View.VISIBLE, language(activity, 6).checkView.getVisibility());
        assertEquals("Français", language(activity, 4).titleView.getText().toString());
        assertEquals("Auto", language(activity, 0).titleView.getText().toString());
    }

    @Test
    public void choosingALanguageKeepsItAndTheScreensBehindShowItOnceRecreated() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Settings", title(settings.get()));
        // Stopping Settings puts it in the background, as it would be behind the chooser.
        settings.pause().stop();

        ChooseLanguageActivity chooser = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        language(chooser, 4).performClick();
        assertEquals("fr", PrefStore.getLanguage(app));
        assertEquals(Locale.FRENCH, LanguageHelper.locale);
        assertTrue(chooser.isFinishing());
        // While Settings is stopped, the recreate is only flagged, not run.
        assertTrue(settings.get().pendingRecreate);

        // Restarting Settings and running the main looper lets the pending recreate happen, after
        // which its title reads in French.
        settings.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Paramètres", title(settings.get()));
    }
}
