/*
 * Only logs the outcome of a heart beat request sent through OkHttp. A failure is written to the
 * connection reporter's logger and recorded in Crashlytics with the server id and connection id,
 * each replaced by "unknown" when its config is null. A response of any status is logged at debug
 * level and then closed.
 */
package app.network.server;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;

/**
 * Logs the result of a heart beat report; failures go to Crashlytics tagged with server and
 * connection ids, or "unknown".
 */
public class HeartBeatCallback implements Callback {
    public final ServerConfig server;
    public final ConnectionConfig connection;

    public HeartBeatCallback(ConnectionReporter connectionReporter, ServerConfig server, ConnectionConfig connection) {
        this.server = server;
        this.connection = connection;
    }

    @Override
    public void onFailure(final Call call, final IOException cause) {
        ConnectionReporter.logger.errorWithThrowable("Fail to reportHeartBeat, serverId: " + (server != null ? server.id : "unknown"), cause);
        FirebaseCrashlytics.getInstance().recordException(new Exception("Fail to reportHeartBeat, server_id:" + (server != null ? server.id : "unknown")
                + ", connection_id: " + (connection != null ? connection.connectionId : "unknown"), cause));
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        ConnectionReporter.logger.debug("reportHeartBeat response, code: " + response.code() + ", body: " + response.body());
        // OkHttp needs each response closed so its connection can be released for reuse; the body
        // is never read here.
        response.close();
    }
}
