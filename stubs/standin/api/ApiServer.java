/*
 * Stand-in for the app's API server, which can't be had here: a plain HTTP server on 127.0.0.1 that
 * answers the app's GET requests from the data file of servers it is given (stubs/servers.json) and
 * keeps every request it receives, with its query parameters, for whoever started it to read. Its
 * servers' hosts answer pings from their distance (FarHosts).
 */
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.wireguard.crypto.KeyPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vpn.tunnel.AlphabetTranslator;

public class ApiServer {

    /**
     * A request as the server received it.
     */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        public Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    public final String serversJson;
    private final HttpServer server;

    public ApiServer(Path serversFile) throws IOException {
        serversJson = new String(Files.readAllBytes(serversFile), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() throws IOException {
        FarHosts.start(serversJson);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The requests received for a path, oldest first.
     */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        received.add(new Request(path, params));
        String body = answer(path, params);
        byte[] bytes = (body == null ? "{\"error_message\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The body answered for a path, null for one the server does not know.
     */
    protected String answer(String path, Map<String, String> params) {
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

    /** Regions (the "region" parameter) that /connection_info refuses with 401001. */
    public final Set<String> blockedRegions = Collections.synchronizedSet(new java.util.HashSet<>());
    /** Trial length for users that are not pro, from their first /connection_info; past it 401002. */
    public volatile long trialMillis = 3 * 24 * 3600 * 1000L;
    private final Map<String, Long> firstConnection = new java.util.concurrent.ConcurrentHashMap<>();
    /** Server ids that exist but are refused with 401003. */
    public final Set<String> unconnectableServers = Collections.synchronizedSet(new java.util.HashSet<>());
    private int connectionCount;

    /**
     * A WireGuard interface and peer made for this request: fresh keys on both sides, the chosen
     * server's address as endpoint, the peer's public key in the alphabet AlphabetTranslator reads.
     */
    String connectionInfo(Map<String, String> params) {
        try {
            JSONObject server = findServer(params.get("server_id"));
            if (blockedRegions.contains(params.get("region"))) {
                return error(401001, "Region not supported");
            }
            long first = firstConnection.computeIfAbsent(String.valueOf(params.get("pseudo_user_id")), k -> System.currentTimeMillis());
            if (!"true".equals(params.get("is_pro")) && System.currentTimeMillis() - first > trialMillis) {
                return error(401002, "Trial expired");
            }
            if (server == null || unconnectableServers.contains(server.getString("id"))) {
                return error(401003, "Server not connectable");
            }
            KeyPair client = new KeyPair();
            KeyPair peer = new KeyPair();
            int n;
            synchronized (this) {
                n = ++connectionCount;
            }
            JSONObject iface = new JSONObject()
                    .put("private_key", client.getPrivateKey().toBase64())
                    .put("address", "10.8.0." + (1 + n % 250) + "/32")
                    .put("dns", "1.1.1.1")
                    .put("mtu", 1280);
            JSONObject peerJson = new JSONObject()
                    .put("public_key", toServerAlphabet(peer.getPublicKey().toBase64()))
                    .put("endpoint", server.getString("server_address") + ":51820")
                    .put("allowed_ips", "0.0.0.0/0")
                    .put("persistent_keep_alive", "25")
                    .put("pre_shared_key", "");
            return new JSONObject()
                    .put("connection_id", "conn-" + n)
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

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
