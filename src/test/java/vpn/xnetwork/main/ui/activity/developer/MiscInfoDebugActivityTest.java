/*
 * Checks two rows of MiscInfoDebugActivity with the dialog helpers of DeveloperActivityTest. The
 * launch-count row's dialog either resets the saved count or raises it by one. The fresh-install
 * version-code row's dialog accepts only a number. Each test reads and writes the "main"
 * SharedPreferences and fetches the row again to see its new value.
 */
package vpn.xnetwork.main.ui.activity.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vpn.xnetwork.main.ui.activity.developer.DeveloperActivityTest.choose;
import static vpn.xnetwork.main.ui.activity.developer.DeveloperActivityTest.dialog;
import static vpn.xnetwork.main.ui.activity.developer.DeveloperActivityTest.enter;
import static vpn.xnetwork.main.ui.activity.developer.DeveloperActivityTest.item;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiscInfoDebugActivityTest {

    private final SharedPreferences main = RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);

    @Test
    public void resettingTheLaunchCountShowsZeroAndIncreasingAddsOne() {
        // Seeds launch_times with 7 so the row's first text proves it shows the saved count.
        main.edit().putInt("launch_times", 7).apply();
        MiscInfoDebugActivity activity = Robolectric.buildActivity(MiscInfoDebugActivity.class).setup().get();
        assertEquals("7", item(activity, R.id.tlv_infos, 2).valueView.getText().toString());

        item(activity, R.id.tlv_infos, 2).performClick();
        // Choice 0 resets: the preference becomes 0 and the row shows 0.
        choose(dialog(activity, "LaunchCountDialogFragment"), 0);
        assertEquals(0, main.getInt("launch_times", -1));
        assertEquals("0", item(activity, R.id.tlv_infos, 2).valueView.getText().toString());

        item(activity, R.id.tlv_infos, 2).performClick();
        // Choice 1 adds one, so from the 0 just saved the row shows 1; the preference itself is
        // not checked here.
        choose(dialog(activity, "LaunchCountDialogFragment"), 1);
        assertEquals("1", item(activity, R.id.tlv_infos, 2).valueView.getText().toString());
    }

    @Test
    public void theFreshInstallVersionCodeTakesOnlyANumber() {
        MiscInfoDebugActivity activity = Robolectric.buildActivity(MiscInfoDebugActivity.class).setup().get();
        item(activity, R.id.tlv_infos, 3).performClick();
        AlertDialog dialog = dialog(activity, "UpdateVersionCodeDialogFragment");

        // 12a is refused with a shake and the dialog stays; 209 is accepted, closes the dialog, is
        // stored as an int and shows in the row.
        assertTrue(enter(dialog, "12a"));
        assertTrue(dialog.isShowing());
        assertFalse(enter(dialog, "209"));
        assertFalse(dialog.isShowing());
        assertEquals(209, main.getInt("fresh_install_version_code", 0));
        assertEquals("209", item(activity, R.id.tlv_infos, 3).valueView.getText().toString());
    }
}
