package app.network.server;

import h.e0;

import java.io.IOException;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import lib.platform.report.crash.CrashReporter;

/**
     * OkHttp callback for reporting connectivity status
     */
    public class ServerReportCallback implements h.e_2 {
      public final ServerConfig serverInfo;
      public final ConnectionConfig connectionInfo;

      public ServerReportCallback(ApiClient apiClient, ServerConfig serverInfo, ConnectionConfig connectionInfo) {
        this.serverInfo = serverInfo;
        this.connectionInfo = connectionInfo;
      }

      @Override
      public void a(h.d_2 call, e0 response) {
        // Only logs the response; the status code is not checked here.
        ApiClient.LOG.info(new StringBuilder().append("reportNetworkConnectivity response, code: ")
        .append(response.e).append(", body: ").append(response.i).toString());
      }

      @Override
      public void b(h.d_2 call, IOException ex) {
        // A null server prints "unknown" instead of throwing inside the failure handler.
        ApiClient.LOG.error("Fail to reportNetworkConnectivity, serverId: " + (serverInfo != null ? serverInfo.id : "unknown"), ex);
        // Both ids fall back to "unknown" so the crash report is built even when either config is
        // null.
        CrashReporter.getInstance().recordException(new Exception(new StringBuilder().append("Fail to reportNetworkConnectivity, server_id:")
        .append((null != serverInfo ? serverInfo.id : "unknown"))
        .append(", connection_id: ")
        .append((null != connectionInfo ? connectionInfo.connectionId : "unknown"))
        .append("").toString(), ex));
      }

}
