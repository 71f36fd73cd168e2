/*
 * Drives DeveloperActivity under Robolectric and checks several of its rows. The install-time and
 * trial-begin-time dialogs must write the "main" preferences and refresh their rows. The common
 * switches must be kept, and the debug switch also sets Logger.level. The fake-region dialog
 * refuses empty input, and the ping, VPN config, language and misc-info rows must respond. The
 * static helpers item, dialog, choose and enter are shared with MiscInfoDebugActivityTest.
 * Logger.level is captured when the test instance is built and put back after each test, because
 * the debug switch changes that static field.
 */
package vpn.xnetwork.main.ui.activity.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.support.Logger;
import lib.shared.common.ui.widget.ThinkListItemView;
import lib.shared.common.ui.widget.ToggleItemView;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.ChooseLanguageActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeveloperActivityTest {

    /**
     * Read through the shared Application, so it is the same store the activity writes to.
     */
    private final SharedPreferences main = RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);
    /**
     * Captured when JUnit builds the test instance, before the test body runs, so
     * restoreTheLogLevel can undo the debug switch.
     */
    private final int logLevel = Logger.level;

    @After
    public void restoreTheLogLevel() {
        Logger.level = logLevel;
    }

    static ThinkListItemView item(Activity activity, int list, int position) {
        return ((ThinkList) activity.findViewById(list)).getAdapter().items.get(position);
    }

    /**
     * Takes any FragmentActivity so the misc-info test can reuse it; idling first lets the
     * DialogFragment's commit run before the tag lookup.
     */
    static AlertDialog dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** Taps a row of a dialog's list. */
    static void choose(AlertDialog dialog, int row) {
        // The dialog's choices are rows of the lv_list ListView; performItemClick fires its item
        // click listener as a tap would, and the looper then runs what that posted.
        shadowOf((ListView) dialog.findViewById(R.id.lv_list)).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    /** Types into a dialog's field and taps its positive button; tells whether the field was shaken. */
    static boolean enter(AlertDialog dialog, String text) {
        // As in the settings test, the input is the first child of ll_content, and a non-null
        // animation after the positive click means it was refused.
        MaterialEditText field = (MaterialEditText) ((ViewGroup) dialog.findViewById(R.id.ll_content)).getChildAt(0);
        field.clearAnimation();
        field.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        boolean shaken = field.getAnimation() != null;
        ShadowLooper.idleMainLooper();
        return shaken;
    }

    private static String value(ThinkListItemView item) {
        // The row's value text as the activity last set it.
        return item.valueView.getText().toString();
    }

    @Test
    public void theInstallTimeAndTrialBeginTimeItemsChangeThemAndShowTheNewValues() {
        // Seeds a non-zero trial begin time, so the trial row starts with something other than Not
        // Yet.
        main.edit().putLong("tb_time", 1600000000000L).apply();
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals("Developer", ((com.welvelix.common.ui.view.TitleBar) activity.findViewById(R.id.title_bar)).viewModeHolder.titleText.getText().toString());

        // Row 1 of tlv_infos is the install time; choice 0 of its dialog stores the fixed time
        // 946684800000 ms.
        item(activity, R.id.tlv_infos, 1).performClick();
        choose(dialog(activity, "InstallTimeDialogFragment"), 0);
        assertEquals(946684800000L, main.getLong("install_time", 0));
        // The row formats that time as yyyy-MM-dd HH:mm:ss in the default time zone, so the
        // expected text is built the same way rather than written out.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(946684800000L)),
                value(item(activity, R.id.tlv_infos, 1)));

        assertFalse("Not Yet".equals(value(item(activity, R.id.tl_app, 2))));
        item(activity, R.id.tl_app, 2).performClick();
        // Choice 0 of the trial dialog stores 0, which the row shows as Not Yet.
        choose(dialog(activity, "TrialBeginTimeDialogFragment"), 0);
        assertEquals(0L, main.getLong("tb_time", -1));
        assertEquals("Not Yet", value(item(activity, R.id.tl_app, 2)));

        // "Set to Expired" puts the trial's beginning long past
        item(activity, R.id.tl_app, 2).performClick();
        // Choice 1 stores the same fixed time as the install-time choice, so both rows end up
        // showing the same text.
        choose(dialog(activity, "TrialBeginTimeDialogFragment"), 1);
        assertEquals(946684800000L, main.getLong("tb_time", 0));
        assertEquals(value(item(activity, R.id.tlv_infos, 1)), value(item(activity, R.id.tl_app, 2)));
    }

    @Test
    public void theCommonSwitchesAreKeptAndTheFakeRegionMustNotBeEmpty() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();

        ((ToggleItemView) item(activity, R.id.tlv_common, 0)).toggleButton.performClick();
        // Row 0 of tlv_common is the debug switch: turning it on saves debug_enabled and sets
        // Logger.level to 1, which the @After method undoes.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getBoolean("debug_enabled", false));
        assertEquals(1, Logger.level);

        ((ToggleItemView) item(activity, R.id.tlv_common, 3)).toggleButton.performClick();
        ShadowLooper.idleMainLooper();
        // Row 3 is kept as staging_server_enabled.
        assertTrue(main.getBoolean("staging_server_enabled", false));

        ((ToggleItemView) item(activity, R.id.tlv_common, 1)).toggleButton.performClick();
        // Row 1, the fake region, opens its dialog under the tag AddToFavoriteDialogFragment.
        AlertDialog region = dialog(activity, "AddToFavoriteDialogFragment");
        // Empty input is refused with a shake and the dialog stays open.
        assertTrue(enter(region, ""));
        assertTrue(region.isShowing());
        // " us " is accepted and stored as US, so the input is trimmed and upper-cased before it
        // is saved.
        assertFalse(enter(region, " us "));
        assertFalse(region.isShowing());
        assertEquals("US", main.getString("fake_region", null));
        // The re-read row is checked and shows the stored code as its comment.
        ToggleItemView fakeRegion = (ToggleItemView) item(activity, R.id.tlv_common, 1);
        assertTrue(fakeRegion.toggleButton.checked);
        assertEquals("US", fakeRegion.commentView.getText().toString());
    }

    @Test
    public void pingRefusesANonUrlAndTheVpnConfigNeedsAConnectionAndLanguageOpensTheChooser() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();

        // Row 0 of tl_app opens the ping dialog; text that is not a URL shakes the field and
        // leaves the dialog open.
        item(activity, R.id.tl_app, 0).performClick();
        AlertDialog ping = dialog(activity, "PingDialogFragment");
        assertTrue(enter(ping, "not a url"));
        assertTrue(ping.isShowing());

        item(activity, R.id.tl_app, 1).performClick();
        // Row 1 with no VPN connection only shows this toast.
        assertEquals("VPN not connected", ShadowToast.getTextOfLatestToast());

        item(activity, R.id.tl_app, 3).performClick();
        // Row 3 starts ChooseLanguageActivity and row 6 of tlv_infos starts MiscInfoDebugActivity;
        // each getNextStartedActivity call takes the next intent off the queue.
        assertEquals(ChooseLanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        item(activity, R.id.tlv_infos, 6).performClick();
        assertEquals(MiscInfoDebugActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
