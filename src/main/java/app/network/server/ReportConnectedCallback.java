/*
 * OkHttp callback for a connected report. It holds the server, the connection and the tunnel state
 * so a failure can be reported with all three. The ConnectionReporter parameter is not kept.
 */
package app.network.server;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

public class ReportConnectedCallback implements Callback {
    public final ServerConfig server;
    public final ConnectionConfig connection;
    public final TunnelManager.TunnelState state;

    public ReportConnectedCallback(
            ConnectionReporter connectionReporter,
            ServerConfig server,
            ConnectionConfig connection,
            TunnelManager.TunnelState state
    ) {
        this.server = server;
        this.connection = connection;
        this.state = state;
    }

    @Override
    public void onFailure(final Call call, final IOException cause) {
        ConnectionReporter.logger.errorWithThrowable("Fail to reportConnected, serverId: " + (this.server != null ? this.server.id : "unknown"), cause);
        FirebaseCrashlytics.getInstance().recordException(new Exception("Fail to reportConnected, server_id:" + (this.server != null ? this.server.id : "unknown") + ", connection_id: " + (this.connection != null ? this.connection.connectionId : "unknown") + ", state: " + this.state, cause));
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        // Logs the status code and the body object as-is; the body is not read.
        ConnectionReporter.logger.debug("ReportConnected response, code: " + response.code() + ", body: " + response.body());
        // Closing the response returns its connection to OkHttp.
        response.close();
    }
}
