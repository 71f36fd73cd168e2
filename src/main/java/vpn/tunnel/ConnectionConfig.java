package vpn.tunnel;

import e.a.b0.a0;
import e.a.b0.b0;
import e.a.b0.f0;
import e.a.b0.g0;
import e.a.b0.u;
import e.a.v;
import e.a.w;
import e.a.y;

import java.net.InetAddress;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedSet;
import java.util.Spliterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one tunnel connection: its id, the parsed JSON it was built from, and the backend
 * configuration object, which stays null until something assigns it.
 */
public class ConnectionConfig {

    /**
     * Shared logger for this file; the nested TunnelConfigJson parser also logs through it.
     */
    public static final app.support.Logger LOG = app.support.Logger.forClass(ConnectionConfig.class);

    public String connectionId;
    public TunnelConfigJson configJson;
    public d.j.b.e_2 wgConfig;
    
    /**
     * Leaves wgConfig null, so toString prints "null" for the config until it is set.
     */
    public ConnectionConfig(String id, TunnelConfigJson tunnelConfigJson){
        this.connectionId = id;
        this.configJson = tunnelConfigJson;
    }

    /**
     * Keeps the raw "interface" JSON object; the handle is not set by the constructor.
     */
    public static class InterfaceJson {
        public JSONObject json;
        public TunnelHandle handle;

        public InterfaceJson(JSONObject json) {
            this.json = json;
        }

    }

    /**
     * Gives the backend peer interface its values straight from the peer JSON object; optString
     * yields an empty string for a missing key, never null.
     */
    public static class PeerJson implements d.j.b.k_2.c_2 {
        public JSONObject json;

        public PeerJson(JSONObject json) {
            this.json = json;
        }

        /**
         * The public key is passed through AlphabetTranslator before use, so the JSON holds it in
         * the translated alphabet, not as the final key text.
         */
        @Override
        public String a(){
            return AlphabetTranslator.translate(json.optString("public_key"));
        }

        @Override
        public String b(){
            return json.optString("persistent_keep_alive");
        }

        @Override
        public String c(){
            return json.optString("endpoint");
        }

        @Override
        public String d(){
            return json.optString("allowed_ips");
        }

        @Override
        public String e(){
            return json.optString("pre_shared_key");
        }



    }

    /**
     * Parsed form of a tunnel: one interface object and at least one peer, as fromJson enforces.
     */
    public static class TunnelConfigJson implements d.j.b.e_2.a_2 {
        public InterfaceJson interfaceConfig;
        public List<PeerJson> peers;

        /**
         * Returns null on a missing or mistyped "interface" or "peers" key, on a non-object array
         * element, or on an empty peer list; callers must check for null.
         */
        public static TunnelConfigJson fromJson(JSONObject json) {
            try {
                TunnelConfigJson tunnelConfigJson = new TunnelConfigJson();
                JSONObject interfaceObj = json.getJSONObject("interface");
                InterfaceJson interfaceJson = new InterfaceJson(interfaceObj);
                tunnelConfigJson.interfaceConfig = interfaceJson;

                JSONArray peersArr = json.getJSONArray("peers");
                // Sized to the array length, because every element becomes exactly one peer.
                List<PeerJson> peersList = new ArrayList<>(peersArr.length());
                for (int i = 0, length = peersArr.length(); i < length; i++) {
                    JSONObject peerObj = peersArr.getJSONObject(i);
                    PeerJson peer = new PeerJson(peerObj);
                    peersList.add(peer);
                }
                tunnelConfigJson.peers = peersList;

                // A tunnel with no peers is rejected even though the JSON parsed without error.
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

    /**
     * Renders the backend config in wg-quick section order: Interface first, then one Peer block
     * per peer, each with its own key lines.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConnectionConfig{connectionId='").append(connectionId).append('\'')
                .append(", wgConfig=\n");
        d.j.b.e_2 config = wgConfig;
        String configText;
        if (config != null) {
            // wg-quick style rendering of the tunnel configuration
            StringBuilder configBuilder = new StringBuilder();
            configBuilder.append("[Interface]\n");
            d.j.b.i_2 iface = config.a;
            StringBuilder interfaceBuilder = new StringBuilder();
            // Each list-valued key is written only when non-empty, so an empty list produces no
            // line at all rather than a blank value.
            if (!iface.a.isEmpty()) {
                interfaceBuilder.append("Address = ");
                interfaceBuilder.append(d.j.b.c_2.a(iface.a));
                interfaceBuilder.append('\n');
            }
            // The block below is an expanded stream pipeline: choose a spliterator suited to the
            // set's concrete class, map each InetAddress to getHostAddress, and collect the
            // results into an ArrayList.
            if (!iface.b.isEmpty()) {
                // DNS servers are collected as host address strings
                Set dnsServers = iface.b;
                Objects.requireNonNull(dnsServers);
                e.a.s spliterator;
                createSpliterator:
                {
                    // The w flags choose between wrapping the set's own spliterator and a
                    // class-specific one. The HashMap check applies only when the native
                    // spliterator lacks characteristic 16.
                    if (w.l && (w.e_4 || w.m) && (w.h && !w.i && !w.j
                            && dnsServers.getClass().getName().startsWith("java.util.HashMap$")
                            ? !dnsServers.spliterator().hasCharacteristics(16) : true)) {
                        Spliterator delegate = dnsServers.spliterator();
                        spliterator = new e.a.i_2<>(delegate);
                    } else {
                        String className = dnsServers.getClass().getName();
                        if (dnsServers instanceof List) {
                            List list = (List) dnsServers;
                            if (w.d || w.h) {
                                if (list instanceof ArrayList) {
                                    ArrayList arrayList = (ArrayList) list;
                                    spliterator = new e.a.d_2<>(arrayList, 0, -1, 0);
                                    break createSpliterator;
                                }
                                if ("java.util.Arrays$ArrayList".equals(className)) {
                                    spliterator = w.e(e.a.e_2.a(list), 16);
                                    break createSpliterator;
                                }
                                if (list instanceof CopyOnWriteArrayList) {
                                    spliterator = w.e(e.a.f_2.b((CopyOnWriteArrayList) list), 1040);
                                    break createSpliterator;
                                }
                                if (list instanceof LinkedList) {
                                    LinkedList linkedList = (LinkedList) list;
                                    spliterator = new e.a.n<>(linkedList, -1, 0);
                                    break createSpliterator;
                                }
                                if (list instanceof Vector) {
                                    Vector vector = (Vector) list;
                                    spliterator = new y<>(vector, null, 0, -1, 0);
                                    break createSpliterator;
                                }
                            }
                            if (w.f && list instanceof RandomAccess) {
                                if (!(list instanceof AbstractList) && className.startsWith("java.util.Collections$")
                                        && className.endsWith("RandomAccessList")) {
                                    spliterator = new w.d_2<>(list, 16);
                                    break createSpliterator;
                                }
                                if (!(list instanceof CopyOnWriteArrayList)) {
                                    spliterator = new e.a.p<>(list, 0, -1, 0);
                                    break createSpliterator;
                                }
                            }
                            spliterator = new w.d_2<>(list, 16);
                        } else {
                            if (!w.i && w.d) {
                                if ("java.util.HashMap$EntrySet".equals(className)) {
                                    spliterator = new e.a.j_2.a_2<>(e.a.j_2.a(dnsServers), 0, -1, 0, 0);
                                    break createSpliterator;
                                }
                                if ("java.util.HashMap$KeySet".equals(className)) {
                                    spliterator = new e.a.j_2.c_2<>(e.a.j_2.c(dnsServers), 0, -1, 0, 0);
                                    break createSpliterator;
                                }
                            }
                            if (dnsServers instanceof LinkedHashSet) {
                                spliterator = new w.d_2<>(dnsServers, 17);
                            } else if (!w.i && w.d && dnsServers instanceof HashSet) {
                                HashSet hashSet = (HashSet) dnsServers;
                                spliterator = new e.a.j_2.c_2<>(e.a.j_2.b(hashSet), 0, -1, 0, 0);
                            } else if (dnsServers instanceof SortedSet) {
                                spliterator = new v(dnsServers, 21, dnsServers);
                            } else if (!w.d && !w.h || !(dnsServers instanceof CopyOnWriteArraySet)) {
                                spliterator = new w.d_2<>(dnsServers, 1);
                            } else {
                                spliterator = w.e(e.a.f_2.b(e.a.g_2.a((CopyOnWriteArraySet) dnsServers)), 1025);
                            }
                        }
                    }
                }
                // Flag 4 is dropped when the spliterator reports a comparator, so the order flag
                // is only kept for natural ordering.
                int characteristics = spliterator.a();
                int sourceFlags = (characteristics & 4) != 0 && spliterator.h() != null
                        ? characteristics & f0.m & ~4 : characteristics & f0.m;
                b0.a_2 head = new b0.a_2<>(spliterator, sourceFlags, false);
                e.a.a0.g_2<InetAddress, String> toHostAddress = InetAddress::getHostAddress;
                g0 shape = g0.REFERENCE;
                int mapFlags = f0.u | f0.t;
                a0 mapped = new a0(head, head, shape, mapFlags, toHostAddress);
                e.a.a0.l_2 supplier = ArrayList::new;
                e.a.a0.b_2 accumulator = e.a.b0.l_2.b;
                e.a.b0.c_2 combiner = e.a.b0.c_2.a;
                e.a.b0.b_2 finisher = e.a.b0.b_2.a;
                Set collectorCharacteristics = e.a.b0.l_2.a;
                e.a.b0.l_2.a_2 collector = new e.a.b0.l_2.a_2<>(supplier, accumulator, combiner, finisher,
                        collectorCharacteristics);
                Object container;
                // The concurrent single-container path is used only when the collector declares
                // CONCURRENT and ordering does not matter; otherwise a reducing terminal op with
                // combiner runs.
                if (mapped.a.j && collector.a().contains(e.a.b0.k_2.a_2.CONCURRENT)
                        && (!f0.ORDERED.i(mapped.f) || collector.a().contains(e.a.b0.k_2.a_2.UNORDERED))) {
                    container = collector.e().get();
                    e.a.a0.b_2 collectorAccumulator = collector.b();
                    mapped.h(new e.a.b0.e_2(collectorAccumulator, container));
                } else {
                    e.a.a0.l_2 collectorSupplier = collector.e();
                    e.a.a0.b_2 collectorAccumulator = collector.b();
                    e.a.a0.c_2 collectorCombiner = collector.c();
                    container = mapped.d(new u(shape, collectorCombiner, collectorAccumulator, collectorSupplier,
                            collector));
                }
                // With IDENTITY_FINISH the container already is the result list, so the finisher
                // is skipped.
                List hostAddresses = (List) (!collector.a().contains(e.a.b0.k_2.a_2.IDENTITY_FINISH)
                        ? collector.d().apply(container) : container);
                interfaceBuilder.append("DNS = ");
                interfaceBuilder.append(d.j.b.c_2.a(hostAddresses));
                interfaceBuilder.append('\n');
            }
            if (!iface.c.isEmpty()) {
                interfaceBuilder.append("ExcludedApplications = ");
                interfaceBuilder.append(d.j.b.c_2.a(iface.c));
                interfaceBuilder.append('\n');
            }
            if (!iface.d_5.isEmpty()) {
                interfaceBuilder.append("IncludedApplications = ");
                interfaceBuilder.append(d.j.b.c_2.a(iface.d_5));
                interfaceBuilder.append('\n');
            }
            // Optional fields hold null when absent and are then omitted; a present value is cast
            // to Integer.
            Object listenPort = iface.f.a;
            if (listenPort != null) {
                interfaceBuilder.append("ListenPort = ").append((Integer) listenPort).append('\n');
            }
            Object mtu = iface.g.a;
            if (mtu != null) {
                interfaceBuilder.append("MTU = ").append((Integer) mtu).append('\n');
            }
            // PrivateKey always closes the Interface section, whatever optional lines came before
            // it.
            configBuilder.append(interfaceBuilder.append("PrivateKey = ").append(iface.e_4.a.e()).append('\n').toString());
            for (d.j.b.k_2 peer : config.b) {
                configBuilder.append("\n[Peer]\n");
                StringBuilder peerBuilder = new StringBuilder();
                if (!peer.a.isEmpty()) {
                    peerBuilder.append("AllowedIPs = ");
                    peerBuilder.append(d.j.b.c_2.a(peer.a));
                    peerBuilder.append('\n');
                }
                Object endpoint = peer.b.a;
                if (endpoint != null) {
                    d.j.b.g_2 endpointValue = (d.j.b.g_2) endpoint;
                    peerBuilder.append("Endpoint = ");
                    peerBuilder.append(endpointValue);
                    peerBuilder.append('\n');
                }
                Object keepalive = peer.c.a;
                if (keepalive != null) {
                    peerBuilder.append("PersistentKeepalive = ").append((Integer) keepalive).append('\n');
                }
                Object preSharedKey = peer.d_5.a;
                if (preSharedKey != null) {
                    d.j.c.b_2 key = (d.j.c.b_2) preSharedKey;
                    peerBuilder.append("PreSharedKey = ");
                    peerBuilder.append(key.e());
                    peerBuilder.append('\n');
                }
                // PublicKey is always written last in each Peer section.
                configBuilder.append(peerBuilder.append("PublicKey = ").append(peer.e_4.e()).append('\n').toString());
            }
            configText = configBuilder.toString();
        } else {
            configText = "null";
        }
        return sb.append(configText).append('}').toString();
    }
}
