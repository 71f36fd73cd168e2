/*
 * Holds one tunnel connection's settings: the JSON answer wrapped as TunnelConfigJson, and the
 * WireGuard Config built from it. fromJson splits the JSON into one interface object and a list of
 * peer objects. buildWgConfig then reads their fields with optString, skips the empty ones,
 * applies the user's custom DNS and excluded apps, and returns a Config. buildWgConfig does not
 * store its result in wgConfig, so a caller must assign that field for toString to print it.
 */
package vpn.tunnel;

import android.content.Context;
import android.text.TextUtils;

import app.model.AppInfo;
import app.network.server.ExcludedAppsManager;
import app.prefs.PrefStore;

import com.wireguard.config.BadConfigException;
import com.wireguard.config.Config;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionConfig {

    public static final app.support.Logger LOG = app.support.Logger.forClass(ConnectionConfig.class);

    public String connectionId;
    public TunnelConfigJson configJson;
    /**
     * Null until a caller assigns the result of buildWgConfig; toString prints "null" in that
     * case.
     */
    public Config wgConfig;
    
    public ConnectionConfig(String id, TunnelConfigJson tunnelConfigJson){
        this.connectionId = id;
        this.configJson = tunnelConfigJson;
    }

    public static class InterfaceJson {
        public JSONObject json;
        public TunnelHandle handle;

        public InterfaceJson(JSONObject json) {
            this.json = json;
        }

    }

    public static class PeerJson {
        public JSONObject json;

        public PeerJson(JSONObject json) {
            this.json = json;
        }

        public String getPublicKey() {
            // The stored key goes through AlphabetTranslator before it is used; when "public_key"
            // is missing, the result is the empty string.
            return AlphabetTranslator.translate(json.optString("public_key"));
        }

        public String getPersistentKeepalive() {
            // These getters return "" for an absent field, and buildWgConfig reads "" as not set.
            return json.optString("persistent_keep_alive");
        }

        public String getEndpoint() {
            return json.optString("endpoint");
        }

        public String getAllowedIps() {
            return json.optString("allowed_ips");
        }

        public String getPreSharedKey() {
            return json.optString("pre_shared_key");
        }



    }

    public static class TunnelConfigJson {
        public InterfaceJson interfaceConfig;
        public List<PeerJson> peers;

        /**
         * Returns null in two cases: a missing or malformed "interface" or "peers" (the
         * JSONException is logged), and an empty peers array. Callers must check for null.
         */
        public static TunnelConfigJson fromJson(JSONObject json) {
            try {
                TunnelConfigJson tunnelConfigJson = new TunnelConfigJson();
                JSONObject interfaceObj = json.getJSONObject("interface");
                InterfaceJson interfaceJson = new InterfaceJson(interfaceObj);
                tunnelConfigJson.interfaceConfig = interfaceJson;

                JSONArray peersArr = json.getJSONArray("peers");
                List<PeerJson> peersList = new ArrayList<>(peersArr.length());
                for (int i = 0, length = peersArr.length(); i < length; i++) {
                    // A peers element that is not an object throws here and makes the whole parse
                    // return null.
                    JSONObject peerObj = peersArr.getJSONObject(i);
                    PeerJson peer = new PeerJson(peerObj);
                    peersList.add(peer);
                }
                tunnelConfigJson.peers = peersList;

                // An empty peers array gives null, not a config with zero peers.
                if (tunnelConfigJson.peers.isEmpty()) {
                    LOG.debug("No peer defined");
                    return null;
                }

                return tunnelConfigJson;
            } catch (JSONException e) {
                LOG.errorThrowable(e);
            }
            return null;
        }

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConnectionConfig{connectionId='").append(connectionId).append('\'')
                .append(", wgConfig=\n");
        String configText = wgConfig != null ? wgConfig.toWgQuickString() : "null";
        return sb.append(configText).append('}').toString();
    }

    /**
     * Builds the WireGuard config from the /connection_info answer: the "interface" object
     * (private_key, address, dns, mtu, listen_port), the custom DNS from PrefStore in place of the
     * answer's dns when one is set, and one Peer per "peers" element.
     */
    public Config buildWgConfig(Context context) throws BadConfigException {
        JSONObject iface = configJson.interfaceConfig.json;
        Interface.Builder interfaceBuilder = new Interface.Builder();
        // Unlike the optional fields below, the private key is not checked for emptiness, so an
        // absent key still goes to the parser.
        interfaceBuilder.parsePrivateKey(iface.optString("private_key"));
        String address = iface.optString("address");
        if (!address.isEmpty()) {
            interfaceBuilder.parseAddresses(address);
        }
        String customDns = context != null ? PrefStore.getCustomDnsList(context) : null;
        String dns = !TextUtils.isEmpty(customDns) ? customDns : iface.optString("dns");
        if (!dns.isEmpty()) {
            interfaceBuilder.parseDnsServers(dns);
        }
        String mtu = iface.optString("mtu");
        if (!mtu.isEmpty()) {
            interfaceBuilder.parseMtu(mtu);
        }
        String listenPort = iface.optString("listen_port");
        if (!listenPort.isEmpty()) {
            interfaceBuilder.parseListenPort(listenPort);
        }
        // Excluded apps apply only when app mode is on; each stored package name is excluded from
        // the tunnel.
        if (context != null && PrefStore.isAppModeEnabled(context)) {
            for (AppInfo app : ExcludedAppsManager.getInstance().loadExcludedApps(context)) {
                interfaceBuilder.excludeApplication(app.packageName);
            }
        }
        Config.Builder configBuilder = new Config.Builder().setInterface(interfaceBuilder.build());
        // Builds one Peer per PeerJson, in list order. An optional field is parsed only when
        // non-empty, so an absent JSON key leaves the library's default for that field.
        for (PeerJson peerJson : configJson.peers) {
            Peer.Builder peerBuilder = new Peer.Builder().parsePublicKey(peerJson.getPublicKey());
            if (!peerJson.getEndpoint().isEmpty()) {
                peerBuilder.parseEndpoint(peerJson.getEndpoint());
            }
            if (!peerJson.getAllowedIps().isEmpty()) {
                peerBuilder.parseAllowedIPs(peerJson.getAllowedIps());
            }
            if (!peerJson.getPersistentKeepalive().isEmpty()) {
                peerBuilder.parsePersistentKeepalive(peerJson.getPersistentKeepalive());
            }
            if (!peerJson.getPreSharedKey().isEmpty()) {
                peerBuilder.parsePreSharedKey(peerJson.getPreSharedKey());
            }
            configBuilder.addPeer(peerBuilder.build());
        }
        return configBuilder.build();
    }
}
