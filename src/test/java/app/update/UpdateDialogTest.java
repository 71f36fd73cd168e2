/*
 * Checks the update prompt that MainActivity shows from the remote config value "com_AppUpdate". A
 * newer LatestVersionCode shows UpdateDialogFragment with the version name and description lines,
 * and its positive button opens a view of the app's market page. Skipping hides that version.
 * Without a frequency mode, the check runs at most once per window that is kept in
 * "LastCheckTime". Each test activates new values in FirebaseRemoteConfig, then builds a fresh
 * MainActivity and reads the dialog under its tag. VpnHeartBeat.instance is unregistered from the
 * default EventBus after each test, because that bus keeps its subscribers from one test to the
 * next.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import app.network.server.VpnHeartBeat;
import app.remoteconfig.RemoteConfigUtils;
import app.support.Prefs;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        EventBus.getDefault().unregister(VpnHeartBeat.instance);
    }

    private static void newVersionInRemoteConfig(int versionCode) {
        // The default frequency text is a whole JSON member, comma included, that sets the mode to
        // "Launch".
        newVersionInRemoteConfig(versionCode, ",\"LatestVersionFrequencyMode\":\"Launch\"");
    }

    /**
     * frequencyMode is raw JSON text placed after LatestVersionUpdateMode, and "" leaves the mode
     * out. The looper is idled after fetchAndActivate so the values are active before a main
     * screen reads them.
     */
    private static void newVersionInRemoteConfig(int versionCode, String frequencyMode) {
        FirebaseRemoteConfig.getInstance().setFetchedValues(Collections.singletonMap("com_AppUpdate",
                "{\"LatestVersionCode\":" + versionCode + ",\"LatestVersionName\":\"2.1.0\",\"LatestVersionDescription\":[\"Faster\",\"Fixes\"],"
                        + "\"LatestVersionUpdateMode\":\"OpenUrl\"" + frequencyMode + "}"));
        RemoteConfigUtils.fetchAndActivate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog was added under the tag "UpdateDialogFragment".
     */
    private static UpdateDialogFragment openTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
    }

    @Test
    public void aNewerVersionShowsTheDialogAndUpdateOpensTheMarket() {
        newVersionInRemoteConfig(210);
        UpdateDialogFragment dialog = openTheMainScreen();

        ArrayList<View> shown = new ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.update_title_with_version, "2.1.0"), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(shown, "Fixes", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText adds to the same list, so two entries means the title was found once
        // and the "Fixes" line once.
        assertEquals(2, shown.size());
        dialog.getDialog().findViewById(R.id.btn_positive).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The data string is the assertion's message, so a failure shows the URI that was opened.
        assertTrue(market.getDataString(), market.getDataString().contains(app.getPackageName()));
    }

    @Test
    public void aSkippedVersionStaysAwayAndTheSameVersionShowsNothing() {
        newVersionInRemoteConfig(210);
        openTheMainScreen().getDialog().findViewById(R.id.btn_skip).performClick();
        assertNull(openTheMainScreen());

        // After 210 was skipped, a code of 209 shows nothing either.
        newVersionInRemoteConfig(209);
        assertNull(openTheMainScreen());
    }

    @Test
    public void withoutAFrequencyTheCheckIsDailyAndASkippedOneKeepsTheWindow() {
        // The dialog is dismissed without skipping. Reopening right away shows nothing, because
        // this check has already run.
        newVersionInRemoteConfig(210, "");
        openTheMainScreen().dismiss();
        assertNull(openTheMainScreen());

        Prefs prefs = UpdateController.getInstance().prefs;
        // The last check is moved 20 × 3,600,000 = 72,000,000 ms back, which is still under a day.
        // Nothing shows, and the stored time keeps the moved-back value, so a check that shows
        // nothing does not restart the window.
        long lastCheck = prefs.getLong(app, "LastCheckTime", 0) - 20 * 3600000L;
        prefs.putLong(app, "LastCheckTime", lastCheck);
        assertNull(openTheMainScreen());
        assertEquals(lastCheck, prefs.getLong(app, "LastCheckTime", 0));
    }
}
