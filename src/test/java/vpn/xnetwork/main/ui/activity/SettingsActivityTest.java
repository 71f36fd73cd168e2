package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import d.i.a.analytics.AnalyticsManager;
import d.i.a.analytics.tracker.Tracker;
import lib.shared.common.ui.widget.ThinkListItemView;
import lib.shared.common.ui.widget.ToggleItemView;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.tunnel.ConnectionConfig;
import vpn.xnetwork.main.service.MainService;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    /**
     * The same Application the activities run in, so the preferences and started or stopped
     * services read from it are the ones the activity touched.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Event ids in the order the tracker got them; JUnit builds a new test instance per test
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** What MainApplication gives the analytics at start, with a tracker that records the events. */
    @Before
    public void startAnalytics() {
        // Clearing the static instance first means getInstance below does not hand back a manager
        // still holding an earlier test's tracker or application.
        AnalyticsManager.instance = null;
        AnalyticsManager.getInstance().application = app;
        // Only trackEvent records anything and it keeps just the id, dropping the parameters; the
        // lifecycle callbacks do nothing.
        AnalyticsManager.getInstance().addTracker(new Tracker() {
            public void init(Application application) {}
            public void trackEvent(String eventId, Map<String, String> parameters) { events.add(eventId); }
            public void onActivityCreated(Activity activity) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @After
    public void stopAnalytics() {
        // Clears the static manager again so this test's tracker, which holds this instance's
        // list, does not outlive the test.
        AnalyticsManager.instance = null;
    }

    private SharedPreferences main() {
        // The preferences file the settings screen reads and writes; tests both seed it and check
        // it.
        return app.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // lists exist before the test looks them up.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static ThinkListItemView item(Activity activity, int list, int position) {
        // Takes the row view at the given position from the adapter's items of the ThinkList with
        // the given id.
        return ((ThinkList) activity.findViewById(list)).getAdapter().items.get(position);
    }

    private static AlertDialog dialog(SettingsActivity activity, String tag) {
        // DialogFragment.show commits its transaction later, so the looper is idled first or
        // findFragmentByTag would not find the fragment yet.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    static MaterialEditText field(AlertDialog dialog) {
        // The dialog's input is taken as the first child of the ll_content container; the cast
        // fails if anything else comes first.
        return (MaterialEditText) ((ViewGroup) dialog.findViewById(R.id.ll_content)).getChildAt(0);
    }

    /** Types the text and taps the positive button; tells whether the field was shaken. */
    static boolean enter(AlertDialog dialog, String text) {
        MaterialEditText field = field(dialog);
        // Clearing any earlier animation means a non-null animation after the click can only come
        // from this click's shake.
        field.clearAnimation();
        field.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Checked right after the click and before the looper runs, so it reflects what the click
        // handler itself did.
        boolean shaken = field.getAnimation() != null;
        // Runs what the click posted, such as dismissing the dialog, before the caller checks the
        // outcome.
        ShadowLooper.idleMainLooper();
        return shaken;
    }

    @Test
    public void theNotificationToggleIsKeptAcrossARestartAndStopsOrStartsTheMainService() {
        // Row 0 of tl_settings is the notification toggle, and it starts checked while nothing is
        // saved.
        ToggleItemView notification = (ToggleItemView) item(open(), R.id.tl_settings, 0);
        assertTrue(notification.toggleButton.checked);

        notification.toggleButton.performClick();
        ShadowLooper.idleMainLooper();
        // The read defaults to true, so false here proves the activity wrote false rather than
        // leaving the key missing.
        assertFalse(main().getBoolean("is_notification_enabled", true));
        // Robolectric records stopService calls; the next stopped one must name MainService.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Exactly one event, so opening the screen logged nothing and turning notifications off
        // logged disable_notification.
        assertEquals(Collections.singletonList("disable_notification"), events);

        // the next start shows the saved choice
        ToggleItemView again = (ToggleItemView) item(open(), R.id.tl_settings, 0);
        // The newly built activity reads the saved false back and shows the toggle off.
        assertFalse(again.toggleButton.checked);
        again.toggleButton.performClick();
        ShadowLooper.idleMainLooper();
        // The default is false here, so true can only come from a write.
        assertTrue(main().getBoolean("is_notification_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theCustomDnsDialogRefusesANonAddressAndKeepsAGoodOneForTheNextConnect() throws Exception {
        SettingsActivity activity = open();
        ToggleItemView dns = (ToggleItemView) item(activity, R.id.tl_settings, 1);
        // Custom DNS starts off with no saved address.
        assertFalse(dns.toggleButton.checked);

        dns.toggleButton.performClick();
        AlertDialog dialog = dialog(activity, "CustomDNSDialogFragment");
        // Switching it on only opens the dialog; the toggle stays off until an address is
        // accepted.
        assertFalse(dns.toggleButton.checked);

        // A host name is refused: the field shakes, the dialog stays open and nothing is stored.
        assertTrue(enter(dialog, "dns.example"));
        assertTrue(dialog.isShowing());
        assertNull(main().getString("custom_dns_list", null));

        // A literal IPv4 address passes: no shake, the dialog closes and the text is stored under
        // custom_dns_list.
        assertFalse(enter(dialog, "192.0.2.53"));
        assertFalse(dialog.isShowing());
        assertEquals("192.0.2.53", main().getString("custom_dns_list", null));
        // The row is fetched again and now shows checked, with the address as its comment text.
        ToggleItemView saved = (ToggleItemView) item(activity, R.id.tl_settings, 1);
        assertTrue(saved.toggleButton.checked);
        assertEquals("192.0.2.53", saved.commentView.getText().toString());

        // the next connect builds its tunnel with the kept address in place of the server's
        ConnectionConfig.TunnelConfigJson tunnel = new ConnectionConfig.TunnelConfigJson();
        tunnel.interfaceConfig = new ConnectionConfig.InterfaceJson(new JSONObject()
                .put("private_key", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
                .put("address", "10.8.0.2/32").put("dns", "198.51.100.1"));
        tunnel.peers = new ArrayList<>();
        // Compared as a set of InetAddress, so a single entry equal to the saved address is
        // required.
        assertEquals(Collections.singleton(InetAddress.getByName("192.0.2.53")),
                new ConnectionConfig("c", tunnel).buildWgConfig(app).getInterface().getDnsServers());

        // switching it off forgets the address
        saved.toggleButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main().getString("custom_dns_list", null));
        assertFalse(((ToggleItemView) item(activity, R.id.tl_settings, 1)).toggleButton.checked);
    }

    @Test
    public void itemsOpenBypassModeAndThePrivacyPolicyAndTheVersionLineShows() {
        SettingsActivity activity = open();
        // Without debug_enabled the version line reads v2.0.9.
        assertEquals("v2.0.9", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        // Row 2 of tl_settings starts BypassModeActivity and row 0 of tl_info starts
        // PrivacyPolicyActivity; getNextStartedActivity takes each intent off the shadow's queue
        // in order.
        item(activity, R.id.tl_settings, 2).performClick();
        assertEquals(BypassModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        item(activity, R.id.tl_info, 0).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With debug_enabled set, a newly opened activity shows v2.0.9-209; the activity already
        // open is not re-read.
        main().edit().putBoolean("debug_enabled", true).apply();
        assertEquals("v2.0.9-209", ((TextView) open().findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void theDeveloperDoorAsksForThePasswordAndRefusesAWrongOne() {
        SettingsActivity activity = open();
        assertTrue(activity.findViewById(R.id.tv_copy_right).performLongClick());
        AlertDialog dialog = dialog(activity, "developerPanelConfirmDialog");

        // A wrong password shakes the field and keeps the dialog; no activity starts,
        // developer_door_opened stays false and the screen does not finish.
        assertTrue(enter(dialog, "open sesame"));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(main().getBoolean("developer_door_opened", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withTheDoorOpenedOnceALongPressOpensTheDeveloperPanel() {
        // With developer_door_opened already true, the long press shows no password dialog, starts
        // DeveloperActivity at once and finishes the settings screen.
        main().edit().putBoolean("developer_door_opened", true).apply();
        SettingsActivity activity = open();
        activity.findViewById(R.id.tv_copy_right).performLongClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeveloperActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
