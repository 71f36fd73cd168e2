/*
 * Connects a WireGuard tunnel through ConnectTask with one app listed in the excluded_apps table
 * and checks the config that GoBackend keeps for it. With app_mode_enabled on, that app's package
 * is in the interface's excluded applications and ShowVPNConfigActivity prints it; with the
 * preference left unset, the set is empty. setUp resets the singletons and installs the app, and
 * each test connects under its own tunnel name so the configs of the two tests stay apart.
 */
package vpn.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.config.Config;
import com.wireguard.crypto.KeyPair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.database.AppDatabase;
import app.database.DatabaseHelper;
import app.network.server.ExcludedAppsManager;
import app.prefs.PrefStore;
import app.support.BaseApplication;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.ShowVPNConfigActivity;

/**
 * A connect with bypass mode on leaves the bypassed apps out of the tunnel, and the VPN config
 * screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = BaseApplication.class)
public class BypassTunnelTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The three singletons are cleared so each test builds them again over the new database
        // row and package.
        ExcludedAppsManager.instance = null;
        DatabaseHelper.instance = null;
        TunnelManager.instance = null;
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.atlas";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Atlas Maps";
        // The package must be installed, with its label, as well as listed in the table.
        shadowOf(context.getPackageManager()).installPackage(info);
        ContentValues row = new ContentValues();
        row.put("package_name", info.packageName);
        row.put("added_time_utc", System.currentTimeMillis());
        // The row written directly into excluded_apps is the whole bypass list.
        new AppDatabase(context).database.getWritableDatabase().insert("excluded_apps", null, row);
    }

    @Test
    public void connectWithBypassOnLeavesTheBypassedAppsOutOfTheTunnel() throws Exception {
        // Without this preference the stored list is ignored, as the second test shows.
        PrefStore.store.openEditor(context).putBoolean("app_mode_enabled", true).apply();

        Config config = connect("server-1");

        // Exactly the one package from setUp is excluded.
        assertEquals(Collections.singleton("org.example.atlas"), config.getInterface().getExcludedApplications());
        ShowVPNConfigActivity screen = Robolectric.buildActivity(ShowVPNConfigActivity.class).setup().get();
        String text = ((TextView) screen.findViewById(R.id.tv_content)).getText().toString();
        // The config screen writes the list in wg-quick style, "ExcludedApplications = package".
        assertTrue(text, text.contains("ExcludedApplications = org.example.atlas"));
    }

    @Test
    public void connectWithBypassOffTunnelsEveryApp() throws Exception {
        Config config = connect("server-2");

        // The preference is not set here, so nothing is excluded even though the row exists.
        assertEquals(Collections.<String>emptySet(), config.getInterface().getExcludedApplications());
    }

    private Config connect(String name) throws Exception {
        // The manager gets a real GoBackend and a handle that returns the test context before any
        // connect.
        TunnelManager tm = TunnelManager.getInstance();
        tm.backend = new GoBackend(context);
        tm.tunnelHandle = () -> context;
        String peerKey = new KeyPair().getPublicKey().toBase64();
        StringBuilder serverAlphabet = new StringBuilder();
        for (char c : peerKey.toCharArray()) {
            // Each character of the generated public key found in this literal is swapped for the
            // character at the same index of AlphabetTranslator.ALPHABET; characters not in the
            // literal, such as '=', are kept as they are.
            int i = "mpPZWaNE1jgS9308ID5A4UkRfX/BJ2cwOiFeCrbnuvqdzT6x+MhHVtYKoyLQl7Gs".indexOf(c);
            serverAlphabet.append(i >= 0 ? AlphabetTranslator.ALPHABET.charAt(i) : c);
        }
        JSONObject json = new JSONObject()
                .put("interface", new JSONObject()
                        .put("private_key", new KeyPair().getPrivateKey().toBase64())
                        .put("address", "10.8.0.2/32"))
                .put("peers", new JSONArray().put(new JSONObject()
                        .put("public_key", serverAlphabet.toString())
                        .put("endpoint", "127.0.0.1:51820")
                        .put("allowed_ips", "0.0.0.0/0")));
        ConnectionConfig connection = new ConnectionConfig("conn-1", ConnectionConfig.TunnelConfigJson.fromJson(json));
        TunnelManager.TunnelState[] result = new TunnelManager.TunnelState[1];
        TunnelConfig tunnel = new TunnelConfig(name);
        // The task runs on the test thread, and its callback stores the final state in the
        // one-element array so the lambda can write it.
        new ConnectTask(tm, connection, (server, conn, state) -> result[0] = state, null, tunnel).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TunnelManager.TunnelState.Connected, result[0]);
        // The tunnel is brought down once connected; the config is still read afterwards from
        // GoBackend.configs.
        tm.backend.setState(tunnel, com.wireguard.android.backend.Tunnel.State.DOWN, null);
        // GoBackend.configs is static and keyed by tunnel name, which is why the two tests use
        // different names.
        return GoBackend.configs.get(name);
    }
}
