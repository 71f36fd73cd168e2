/*
 * Stand-in for the app's API server, which can't be had here: a plain HTTP server on 127.0.0.1 that
 * answers the app's GET requests from the data file of servers it is given (stubs/servers.json) and
 * keeps every request it receives, with its query parameters, for whoever started it to read. Its
 * servers' hosts answer pings from their distance (FarHosts).
 */
package standin.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.wireguard.crypto.KeyPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer;
import vpn.tunnel.AlphabetTranslator;

public class ApiServer extends StandInServer {

    private final String serversJson;

    public ApiServer(Path serversFile) throws IOException {
        serversJson = new String(Files.readAllBytes(serversFile), StandardCharsets.UTF_8);
    }

    @Override
    public void start() throws IOException {
        FarHosts.start(serversJson);
        super.start();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
        received.add(new Request(path, params));
        String body = answer(path, params);
        reply(exchange, body == null ? 404 : 200, body == null ? "{\"error_message\":\"not found\"}" : body);
    }

    /**
     * The body answered for a path, null for one the server does not know.
     */
    private String answer(String path, Map<String, String> params) {
        switch (path) {
            case "/servers":
                return serversJson;
            case "/connection_info":
                return connectionInfo(params);
            case "/report_connected":
            case "/report_disconnected":
            case "/report_heart_beat":
            case "/report_network_connectivity":
            case "/contact_payment_failed":
                return "{}";
            default:
                return null;
        }
    }

    /** Trial length for users that are not pro, from their first /connection_info; past it 401002. */
    private static final long TRIAL_MILLIS = 3 * 24 * 3600 * 1000L;
    private final Map<String, Long> firstConnection = new java.util.concurrent.ConcurrentHashMap<>();
    private int connectionCount;

    /**
     * A WireGuard interface and peer made for this request: fresh keys on both sides, the chosen
     * server's address as endpoint, the peer's public key in the alphabet AlphabetTranslator reads.
     */
    String connectionInfo(Map<String, String> params) {
        try {
            JSONObject server = findServer(params.get("server_id"));
            long first = firstConnection.computeIfAbsent(String.valueOf(params.get("pseudo_user_id")), k -> System.currentTimeMillis());
            if (!"true".equals(params.get("is_pro")) && System.currentTimeMillis() - first > TRIAL_MILLIS) {
                return error(401002, "Trial expired");
            }
            if (server == null) {
                return error(401003, "Server not connectable");
            }
            KeyPair client = new KeyPair();
            KeyPair peer = new KeyPair();
            int connectionNumber;
            synchronized (this) {
                connectionNumber = ++connectionCount;
            }
            JSONObject iface = new JSONObject()
                    .put("private_key", client.getPrivateKey().toBase64())
                    .put("address", "10.8.0." + (1 + connectionNumber % 250) + "/32")
                    .put("dns", "1.1.1.1")
                    .put("mtu", 1280);
            JSONObject peerJson = new JSONObject()
                    .put("public_key", toServerAlphabet(peer.getPublicKey().toBase64()))
                    .put("endpoint", server.getString("server_address") + ":51820")
                    .put("allowed_ips", "0.0.0.0/0")
                    .put("persistent_keep_alive", "25")
                    .put("pre_shared_key", "");
            return new JSONObject()
                    .put("connection_id", "conn-" + connectionNumber)
                    .put("interface", iface)
                    .put("peers", new JSONArray().put(peerJson))
                    .toString();
        } catch (JSONException e) {
            return error(500000, String.valueOf(e));
        }
    }

    private JSONObject findServer(String id) throws JSONException {
        JSONArray items = new JSONObject(serversJson).getJSONArray("server_info_items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("error_message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The inverse of AlphabetTranslator.translate, found through translate itself. */
    static String toServerAlphabet(String base64) {
        StringBuilder sb = new StringBuilder();
        for (char c : base64.toCharArray()) {
            char out = c;
            for (char s : AlphabetTranslator.ALPHABET.toCharArray()) {
                if (AlphabetTranslator.translate(String.valueOf(s)).charAt(0) == c) {
                    out = s;
                    break;
                }
            }
            sb.append(out);
        }
        return sb.toString();
    }
}
