/*
 * Tests whether traffic gets through after the tunnel connects and reports the result. run makes a
 * blocking GET to a test URL taken from remote config, or a fixed default, and counts only a 2xx
 * status as success. It then sends the result, with the server and connection ids, to the API's
 * report_network_connectivity endpoint asynchronously, and NetworkConnectivityCallback handles the
 * reply. Last, it logs an analytics event. Because the first request blocks,
 * ConnectivityCheckTrigger starts run on its own thread.
 */
package app.vpn.callback;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Objects;

import d.i.a.analytics.AnalyticsManager;
import app.network.api.endpoint.ApiEndpoints;
import app.network.server.ConnectionReporter;
import app.network.server.NetworkConnectivityCallback;
import app.remoteconfig.RemoteConfigManager;
import app.ui.contract.MainView;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;

import vpn.xnetwork.main.ui.presenter.MainPresenter;

public final class NetworkConnectivityReporter implements Runnable {
    public final MainPresenter presenter;
    public final MainView view;
    public final ServerConfig server;
    public final ConnectionConfig connection;

    public NetworkConnectivityReporter(MainPresenter presenter, MainView view, ServerConfig server, ConnectionConfig connection) {
        this.presenter = presenter;
        this.view = view;
        this.server = server;
        this.connection = connection;
    }

    @Override
    public final void run() {
        MainPresenter presenter = this.presenter;
        MainView view = this.view;
        ServerConfig server = this.server;
        ConnectionConfig connection = this.connection;
        Objects.requireNonNull(presenter);
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        // HttpUrl.parse returns null for a value that is not a valid http or https URL. In that
        // case no test request is made and the result is reported as failure.
        HttpUrl testUrl = HttpUrl.parse(config.getString(config.createPrefixedKey("app", "ConnectionTestUrl"), "https://www.apple.com"));
        boolean success = false;
        if (testUrl != null) {
            // A new client is made for each test, and the call goes through
            // FirebasePerfOkHttpClient so that Firebase Performance Monitoring traces it.
            OkHttpClient client = new OkHttpClient();
            Request.Builder testBuilder = new Request.Builder();
            testBuilder.url(testUrl);
            Call call = client.newCall(testBuilder.build());
            try {
                Response response = FirebasePerfOkHttpClient.execute(call);
                int code = response.code();
                // only the status counts: the response is closed at once
                response.close();
                // For example, 200 or 204 count as success, while 404 or 500 leave success false.
                if (code >= 200 && code < 300) {
                    success = true;
                }
            } catch (IOException exception) {
                // A network error is logged and leaves success false, so the attempt is still
                // reported below, as failure.
                MainPresenter.LOGGER.errorThrowable(exception);
            }
        }
        ConnectionReporter reporter = ConnectionReporter.getInstance();
        Context context = view.getContext();
        Objects.requireNonNull(reporter);
        // A missing server or connection is logged and sent as the text unknown, here and in the
        // query below.
        ConnectionReporter.logger.info(new StringBuilder().append("==> reportNetworkConnectivity, isSuccess: ").append(success).append(", serverId: ")
                .append(server != null ? server.id : "unknown").append(", connectionId: ").append(connection != null ? connection.connectionId : "unknown")
                .toString());
        // The parse result is used without a null check, so getBaseUrl must give a valid URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiEndpoints.getBaseUrl(context) + "/report_network_connectivity").newBuilder();
        ConnectionReporter.addCommonParams(context, urlBuilder);
        urlBuilder.addQueryParameter("server_id", server != null ? server.id : "unknown");
        urlBuilder.addQueryParameter("connection_id", connection != null ? connection.connectionId : "unknown");
        // The query carries the words success or failure, not a boolean.
        urlBuilder.addQueryParameter("network_connectivity", success ? "success" : "failure");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client2 = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Call call2 = client2.newCall(requestBuilder.build());
        NetworkConnectivityCallback callback = new NetworkConnectivityCallback(reporter, server, connection);
        // enqueue sends the report asynchronously, so run goes on to the analytics event without
        // waiting for the reply.
        FirebasePerfOkHttpClient.enqueue(call2, callback);
        // The success flag is sent to analytics as the string true or false.
        AnalyticsManager.getInstance().sendEvent("network_connectivity", AnalyticsManager.EventParams.createValueMap(String.valueOf(success)));
    }
}
