/*
 * Listens for tunnel state events and drives a periodic heart-beat report while the tunnel is
 * connected. A Disconnected-to-Connected transition replaces any running Timer with a new one. Its
 * task builds a /report_heart_beat GET from the common parameters and the tunnel's current server
 * and connection. Entering Disconnected cancels the timer. The remote HeartBeatEnabled flag, read
 * on every event, gates both starting and stopping.
 */
package app.network.server;

import android.content.Context;

import app.network.api.endpoint.ApiEndpoints;
import app.support.Logger;
import app.remoteconfig.RemoteConfigManager;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ConnectionSnapshot;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

/**
 * Sends heart beat messages to the server while the VPN is connected.
 * <p>
 * The first heart beat is sent 60 seconds after the VPN is connected, then
 * repeatedly at the remotely configured rate (10 minutes by default).
 */
public class VpnHeartBeat {
    public static final Logger logger = Logger.forClass(VpnHeartBeat.class);
    public static VpnHeartBeat instance;
    /**
     * Stored as the application context, so the long-lived timer task does not keep a
     * shorter-lived context reachable.
     */
    public Context context;
    /**
     * Non-null only while a heart beat is scheduled; every start or stop cancels the old timer
     * first.
     */
    public Timer timer;

    public VpnHeartBeat(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * BACKGROUND mode keeps this handler off the main thread: events posted from the main thread
     * are delivered on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVPNStateChangedEvent(ConnectionSnapshot connectionSnapshot) {
        logger.debug("==> onVPNStateChangedEvent, " + connectionSnapshot.previousState + " -> " + connectionSnapshot.state);
        // check if switch is on, by default it's on
        boolean switchOn = RemoteConfigManager.getInstance().getBoolean("app", "HeartBeatEnabled", true);
        // When the switch is off, a running timer is not cancelled either.
        if (!switchOn) {
            return;
        }

        // Only the exact step from Disconnected to Connected starts the beat; reaching Connected
        // from any other previous state does not.
        if (connectionSnapshot.previousState == TunnelManager.TunnelState.Disconnected
                && connectionSnapshot.state == TunnelManager.TunnelState.Connected) {
            logger.info("start heart beat");
            // Cancelling first ensures only one timer is scheduled, even if two start transitions
            // arrive with no stop in between.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            timer = new Timer();

            long delay = 60 * 1000L; // first heart beat 60 seconds after connecting
            long period = RemoteConfigManager.getInstance().getTime("app", "HeartBeatRate", 600000L);
            // With fixed-rate scheduling, runs delayed by a busy timer thread are followed by
            // quick catch-up runs that keep the average period.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    final ConnectionReporter connectionReporter = ConnectionReporter.getInstance();
                    final Context capturedContext = context;
                    // Server and connection are read from TunnelManager on every tick, so each
                    // report reflects what the tunnel holds at send time. Missing values are sent
                    // as "unknown".
                    final ServerConfig currentServer = TunnelManager.getInstance().serverConfig;
                    final ConnectionConfig currentConnection = TunnelManager.getInstance().connectionConfig;
                    ConnectionReporter.logger.debug("==> reportHeartBeat, serverId: " + (currentServer != null ? currentServer.id : "unknown")
                            + ", connectionId: " + (currentConnection != null ? currentConnection.connectionId : "unknown"));
                    final HttpUrl.Builder urlBuilder = HttpUrl.get(ApiEndpoints.getBaseUrl(capturedContext) + "/report_heart_beat").newBuilder();
                    ConnectionReporter.addCommonParams(capturedContext, urlBuilder);
                    urlBuilder.addQueryParameter("server_id", currentServer != null ? currentServer.id : "unknown");
                    urlBuilder.addQueryParameter("connection_id", currentConnection != null ? currentConnection.connectionId : "unknown");
                    final HttpUrl url = urlBuilder.build();
                    final OkHttpClient client = new OkHttpClient();
                    final Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    // The call is sent asynchronously, so the timer thread is free for the next
                    // tick; HeartBeatCallback receives the outcome.
                    FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()),
                            new HeartBeatCallback(connectionReporter, currentServer, currentConnection));
                }
            }, delay, period);
        } else if (connectionSnapshot.state == TunnelManager.TunnelState.Disconnected) {
            logger.info("stop heart beat");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
