/*
 * OkHttp callback for the connectivity report about one server and connection. A response with any
 * status is only logged with its code and then closed. A transport failure is logged and recorded
 * to Crashlytics along with the server and connection ids, using "unknown" for whichever is null.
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
     * OkHttp callback for reporting connectivity status
     */
    public class ServerReportCallback implements Callback {
      public final ServerConfig serverInfo;
      public final ConnectionConfig connectionInfo;

      public ServerReportCallback(ConnectionReporter apiClient, ServerConfig serverInfo, ConnectionConfig connectionInfo) {
        this.serverInfo = serverInfo;
        this.connectionInfo = connectionInfo;
      }

      @Override
      public void onResponse(Call call, Response response) {
        ConnectionReporter.logger.info(new StringBuilder().append("reportNetworkConnectivity response, code: ")
        .append(response.code()).append(", body: ").append(response.body()).toString());
        // Closing the response releases its connection. The body was only logged through its
        // toString, never read.
        response.close();
      }

      @Override
      public void onFailure(Call call, IOException ex) {
        ConnectionReporter.logger.errorWithThrowable("Fail to reportNetworkConnectivity, serverId: " + (serverInfo != null ? serverInfo.id : "unknown"), ex);
        FirebaseCrashlytics.getInstance().recordException(new Exception(new StringBuilder().append("Fail to reportNetworkConnectivity, server_id:")
        .append((null != serverInfo ? serverInfo.id : "unknown"))
        .append(", connection_id: ")
        .append((null != connectionInfo ? connectionInfo.connectionId : "unknown"))
        .append("").toString(), ex));
      }

}
