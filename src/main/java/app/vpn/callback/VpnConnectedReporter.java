/*
 * Receives the outcome of a connect attempt. It shows the result in the main view, reports it to
 * the API's report_connected endpoint with the server and connection ids and a connected flag, and
 * logs analytics events. On Connected it schedules a ConnectivityCheckTrigger one second later on
 * the presenter's handler, and stores the current time through PrefStore.setTbTime if the stored
 * value is not positive. On any other state it logs a failure event. Nothing at all happens when
 * the presenter has no view.
 */
package app.vpn.callback;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Objects;

import d.i.a.analytics.AnalyticsManager;
import app.network.api.endpoint.ApiEndpoints;
import app.network.server.ConnectionReporter;
import app.network.server.ReportConnectedCallback;
import app.prefs.PrefStore;
import app.ui.contract.MainView;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

import vpn.xnetwork.main.ui.presenter.MainPresenter;

public class VpnConnectedReporter implements TunnelManager.TunnelObserver {
    public final MainPresenter presenter;

    public VpnConnectedReporter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStateChanged(ServerConfig server, ConnectionConfig connection, TunnelManager.TunnelState state) {
        MainView view = (MainView) this.presenter.view;
        // Returning here also skips the server report and analytics, so a result that arrives
        // after the view is gone is not reported.
        if (view == null) {
            return;
        }
        view.showConnectResult(server, state);
        ConnectionReporter reporter = ConnectionReporter.getInstance();
        Context context = view.getContext();
        Objects.requireNonNull(reporter);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiEndpoints.getBaseUrl(context) + "/report_connected").newBuilder();
        ConnectionReporter.addCommonParams(context, urlBuilder);
        urlBuilder.addQueryParameter("server_id", server != null ? server.id : "unknown");
        urlBuilder.addQueryParameter("connection_id", connection != null ? connection.connectionId : "unknown");
        TunnelManager.TunnelState connected = TunnelManager.TunnelState.Connected;
        // Only Connected sends true; every other state is sent as false.
        urlBuilder.addQueryParameter("connected", String.valueOf(state == connected));
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        AnalyticsManager.getInstance().sendEvent(state == connected ? "report_connected_yes" : "report_connected_no", null);
        Call call = client.newCall(request);
        ReportConnectedCallback callback = new ReportConnectedCallback(reporter, server, connection, state);
        // The report is sent asynchronously, and ReportConnectedCallback receives the response
        // with the state that was reported.
        FirebasePerfOkHttpClient.enqueue(call, callback);
        if (state == connected) {
            // Check network connectivity shortly after the tunnel comes up
            this.presenter.handler.postDelayed(new ConnectivityCheckTrigger(this, server, connection), 1000L);
            // Store the current time if none is recorded yet
            if (PrefStore.getTbTime(view.getContext()) <= 0L) {
                // A stored value of zero or less counts as none, so once a positive time is
                // stored, later connections leave it unchanged.
                PrefStore.setTbTime(view.getContext(), System.currentTimeMillis());
            }
        } else {
            AnalyticsManager.getInstance().sendEvent("connect_vpn_server_failed", null);
        }
    }
}
