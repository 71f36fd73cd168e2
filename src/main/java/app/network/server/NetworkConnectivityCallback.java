/*
 * OkHttp callback for a network-connectivity report. It keeps the server and connection so the
 * outcome can be logged with their ids. The ConnectionReporter constructor argument is accepted
 * but not stored.
 */
package app.network.server;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;

public class NetworkConnectivityCallback implements Callback {

    public final ServerConfig server;
    public final ConnectionConfig connection;

    public NetworkConnectivityCallback(
            ConnectionReporter connectionReporter,
            ServerConfig server,
            ConnectionConfig connection
    ) {
        this.server = server;
        this.connection = connection;
    }

    @Override
    public void onFailure(final Call call, final IOException cause) {
        ConnectionReporter.logger.errorWithThrowable("Fail to reportNetworkConnectivity, serverId: " + (this.server != null ? this.server.id : "unknown"), cause);
        FirebaseCrashlytics.getInstance().recordException(new Exception("Fail to reportNetworkConnectivity, server_id:" + (this.server != null ? this.server.id : "unknown") + ", connection_id: " + (this.connection != null ? this.connection.connectionId : "unknown"), cause));
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        ConnectionReporter.logger.debug("reportNetworkConnectivity response, code: " + response.code() + ", body: " + response.body());
        response.close();
    }
}
