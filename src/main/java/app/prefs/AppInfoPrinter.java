/*
 * Builds key and value pairs describing license state, user ids, tunnel state and install age, and
 * writes them into a diagnostics report. buildAppInfo is static, so DiagnosticsCollector also
 * reuses it for device info. writeExtraInfo prints each pair as one "key: value" line through the
 * inherited writer.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import app.support.Logger;
import app.remoteconfig.RemoteConfigManager;
import feedback.report.AppInfoWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.network.server.LicenseChecker;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

public class AppInfoPrinter extends AppInfoWriter {

    private static final Logger log = Logger.create("XNetworkAppInfoPrinter");

    public static List<Pair<String, String>> buildAppInfo(Context context) {
        List<Pair<String, String>> list = new ArrayList<>();

        // version code before the last upgrade
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
        // -1 when no upgrade has been recorded, since last_version_code is written only on a
        // version upgrade.
        list.add(new Pair<>("Last Build Version", String.valueOf(sharedPreferences != null
                ? sharedPreferences.getInt("last_version_code", -1) : -1)));

        String licenseType;
        if (LicenseChecker.isProUser(context)) {
            licenseType = "Pro";
        } else {
            long time = System.currentTimeMillis();
            long tbTime = PrefStore.getTbTime(context);
            // default trial period: 3 days
            if (tbTime > 0 && (time < tbTime || (time - tbTime) >
                    RemoteConfigManager.getInstance().getTime("app", "TrialPeriod", 259200000L))) {
                licenseType = "TrialExpired";
            } else {
                licenseType = "Trial";
            }
        }
        list.add(new Pair<>("License Type", licenseType));

        list.add(new Pair<>("UserId", PrefStore.getGaid(context)));
        list.add(new Pair<>("Pseudo User Id", PrefStore.getPseudoUserId(context)));
        // A server id is added only while the tunnel runs and has a server config.
        if (TunnelManager.getInstance().isRunning()) {
            list.add(new Pair<>("State", "Connect"));
            ServerConfig serverConfig = TunnelManager.getInstance().serverConfig;
            if (serverConfig != null) {
                list.add(new Pair<>("Server Id", serverConfig.id));
            }
        } else {
            list.add(new Pair<>("State", "Disconnected"));
        }

        list.add(new Pair<>("install_days", String.valueOf(PrefStore.getInstallDays(context))));
        list.add(new Pair<>("user_random_number", String.valueOf(PrefStore.getUserRandomNumber(context))));
        return list;
    }

    public AppInfoPrinter(Context context, File xmlFile) {
        super(context, xmlFile);
    }

    @Override
    public void writeExtraInfo() {
        List<Pair<String, String>> list = buildAppInfo(context);
        for (int i = 0; i < list.size(); i++) {
            Pair<String, String> item = list.get(i);
            // A null value prints as an empty string; for example, a missing advertising id gives
            // "UserId: ".
            writeLine(item.first + ": " + (item.second == null ? "" : item.second));
        }
    }
}
