/*
 * Background job that supplies the server list to a callback and ends by posting one delivery
 * Runnable to the manager's handler. If the manager already holds servers, nothing is fetched and
 * CachedServersDelivery is posted. Otherwise it makes a blocking GET to /servers with the common
 * parameters and parses server_info_items into ServerConfig entries. It then replaces the
 * manager's list, records the fetch time, restores the last selected server and posts
 * FetchedServersDelivery. A failed request posts FailedServersDelivery instead.
 */
package app.network.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.network.api.endpoint.ApiEndpoints;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vpn.tunnel.ServerConfig;

public final class FetchServersTask implements Runnable {
    public final ServerListManager manager;
    public final ServerListManager.ServerListCallback callback;
    public final Context context;

    public FetchServersTask(final ServerListManager manager, final ServerListManager.ServerListCallback callback, final Context context) {
        this.manager = manager;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run() {
        final ServerListManager manager = this.manager;
        final ServerListManager.ServerListCallback callback = this.callback;
        final Context context = this.context;
        Handler handler;
        Runnable delivery;
        // A non-empty list counts as usable; lastFetchTime is not consulted here.
        if (!manager.serverList.isEmpty()) {
            handler = manager.handler;
            delivery = new CachedServersDelivery(manager, callback);
        }
        else {
            ConnectionReporter.getInstance();
            final HttpUrl.Builder urlBuilder = HttpUrl.get(ApiEndpoints.getBaseUrl(context) + "/servers").newBuilder();
            ConnectionReporter.addCommonParams(context, urlBuilder);
            final HttpUrl url = urlBuilder.build();
            final OkHttpClient client = new OkHttpClient();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            final Call call = client.newCall(requestBuilder.build());
            String lastSelectedServerId = null;
            ConnectionReporter.ServerListResponse serverListResponse;
            try {
                // execute blocks this thread until the response arrives, so this Runnable must run
                // off the main thread.
                final ResponseBody responseBody = FirebasePerfOkHttpClient.execute(call).body();
                if (responseBody != null) {
                    // string() reads the whole body into memory. A body that is not a JSON object
                    // throws JSONException, which is handled as a failure below.
                    final String bodyString = responseBody.string();
                    ConnectionReporter.logger.debug("bodyString: " + bodyString);
                    serverListResponse = new ConnectionReporter.ServerListResponse(true, new JSONObject(bodyString));
                }
                else {
                    ConnectionReporter.logger.warn("response body is null!");
                    serverListResponse = new ConnectionReporter.ServerListResponse(false, null);
                }
            }
            catch (IOException | JSONException e) {
                ConnectionReporter.logger.errorWithThrowable("Fail to queryServerList", e);
                serverListResponse = new ConnectionReporter.ServerListResponse(false, null);
            }
            // Every failure built above has a null body, so s resolves to "unknown" on this path.
            if (!serverListResponse.success) {
                final JSONObject body = serverListResponse.body;
                String s;
                if (body != null) {
                    s = body.optString("error_message");
                }
                else {
                    s = "unknown";
                }
                ServerListManager.LOG.warn("Fail to query server list, error_message: " + s);
                handler = manager.handler;
                delivery = new FailedServersDelivery(manager, callback);
            }
            else {
                final JSONObject body2 = serverListResponse.body;
                final ArrayList<ServerConfig> list = new ArrayList<ServerConfig>();
                if (body2 != null) {
                    try {
                        // A missing server_info_items key or a non-object entry throws
                        // JSONException, which ends the loop but keeps the configs parsed so far.
                        // Entries for which fromJson returns null are skipped one by one.
                        final JSONArray jsonArray = body2.getJSONArray("server_info_items");
                        for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                            final ServerConfig json = ServerConfig.fromJson(jsonArray.getJSONObject(i));
                            if (json == null) {
                                ServerListManager.LOG.warn("Failed to parse config");
                            }
                            else {
                                list.add(json);
                            }
                        }
                    }
                    catch (JSONException e) {
                        ServerListManager.LOG.errorThrowable(e);
                    }
                }
                // The manager's list is replaced even when parsing produced nothing. A successful
                // but empty reply therefore clears the list, and the next run will fetch again.
                manager.serverList.clear();
                manager.serverList.addAll(list);
                // elapsedRealtime counts from boot and does not move with wall-clock changes.
                manager.lastFetchTime = SystemClock.elapsedRealtime();
                // The "main" preferences hold an id under last_selected_server. If a fetched
                // config matches it, that config becomes primaryServer and needsRefresh is
                // cleared; with no match, both fields keep their previous values.
                final SharedPreferences sharedPreferences = context.getSharedPreferences("main", 0);
                if (sharedPreferences != null) {
                    lastSelectedServerId = sharedPreferences.getString("last_selected_server", null);
                }
                if (!TextUtils.isEmpty(lastSelectedServerId)) {
                    for (final ServerConfig primaryServer : list) {
                        if (primaryServer.id.equals(lastSelectedServerId)) {
                            manager.needsRefresh = false;
                            manager.primaryServer = primaryServer;
                            break;
                        }
                    }
                }
                handler = manager.handler;
                delivery = new FetchedServersDelivery(manager, callback);
            }
        }
        // Posting to the manager's handler runs the delivery, and so the callback, on that
        // handler's thread.
        handler.post(delivery);
    }
}
