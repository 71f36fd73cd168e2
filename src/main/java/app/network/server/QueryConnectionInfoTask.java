/*
 * Fetches the connection config for one server and reports the outcome through the listener,
 * blocking its thread on a synchronous HTTP call. It first checks the trial window against the
 * stored start time and the license, and past the window it posts a TimeoutErrorTask. Otherwise it
 * calls the connection_info endpoint and maps the result. A transport or body failure goes to
 * NetworkErrorTask and an error_code in the JSON to ErrorCodeTask. An unusable config goes to
 * ServerErrorTask, unreadable error fields to GenericErrorTask, and a parsed config to a direct
 * success call.
 */
package app.network.server;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import d.i.a.analytics.AnalyticsManager;
import app.remoteconfig.RemoteConfigManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefStore;
import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import app.network.api.endpoint.ApiEndpoints;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
     * Queries the connection info of a server and reports the outcome to the listener.
     */
    public final class QueryConnectionInfoTask implements Runnable {
        public final UiHandler owner;
        public final Context context;
        public final UiHandler.Listener callback;
        public final ServerConfig serverInfo;


        public QueryConnectionInfoTask(UiHandler owner, Context context, UiHandler.Listener callback, ServerConfig serverInfo) {
            this.owner = owner;
            this.context = context;
            this.callback = callback;
            this.serverInfo = serverInfo;
        }

        @Override
        public final void run() {
            long currentTimeMillis = System.currentTimeMillis();
            // A start time of 0 or less skips the trial check entirely, whatever the license
            // state.
            long trialStartTime = PrefStore.getTbTime(context);
            Handler handler;
            Runnable runnable;
            // The trial is over (or the clock went back) and there is no license.
            if (trialStartTime > 0L && (currentTimeMillis < trialStartTime
                    || currentTimeMillis - trialStartTime > RemoteConfigManager.getInstance().getTime("app", "TrialPeriod", 259200000L))
                    && !LicenseChecker.isProUser(context)) {
                // Example with the default period of 259200000 ms (72 hours): a start of 1,000,000
                // and a current time of 300,000,000 differ by 299,000,000. That is over the
                // period, so a user without a license gets a TimeoutErrorTask.
                handler = owner.handler;
                runnable = new TimeoutErrorTask(callback);
            } else {
                ConnectionReporter.getInstance();
                // The common parameters are added before server_id, so the query ends with
                // &server_id= and the server's id.
                HttpUrl.Builder urlBuilder = HttpUrl.get(ApiEndpoints.getBaseUrl(context) + "/connection_info").newBuilder();
                ConnectionReporter.addCommonParams(context, urlBuilder);
                urlBuilder.addQueryParameter("server_id", serverInfo.id);
                HttpUrl url = urlBuilder.build();
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                Request request = requestBuilder.build();
                AnalyticsManager.getInstance().sendEvent("query_connection_info", null);
                Call call = client.newCall(request);
                ConnectionReporter.ServerListResponse result;
                try {
                    // execute blocks until a response arrives, and the Firebase wrapper traces the
                    // same call. The HTTP status is not examined here, so any response that has a
                    // body goes on to JSON parsing.
                    ResponseBody body = FirebasePerfOkHttpClient.execute(call).body();
                    if (body != null) {
                        String bodyString = body.string();
                        ConnectionReporter.logger.info("bodyString: " + bodyString);
                        result = new ConnectionReporter.ServerListResponse(true, new JSONObject(bodyString));
                    } else {
                        ConnectionReporter.logger.warn("response body is null!");
                        result = new ConnectionReporter.ServerListResponse(false, null);
                    }
                } catch (IOException | JSONException e) {
                    // Both a failed read and a body that is not a JSON object end as an
                    // unsuccessful result, and so as a NetworkErrorTask.
                    ConnectionReporter.logger.errorWithThrowable("Fail to queryConnectionInfo", e);
                    result = new ConnectionReporter.ServerListResponse(false, null);
                }
                if (!result.success) {
                    handler = owner.handler;
                    runnable = new NetworkErrorTask(callback);
                } else {
                    JSONObject json = result.body;
                    JSONException error;
                    parse: {
                        ConnectionConfig config;
                        try {
                            // An error_code takes priority over any config in the same body. A
                            // missing error_message throws JSONException, which the outer catch
                            // turns into a GenericErrorTask.
                            if (json.has("error_code")) {
                                int errorCode = json.getInt("error_code");
                                String errorMessage = json.getString("error_message");
                                UiHandler.logger.warn("ErrorCode: " + errorCode + ", ErrorMsg: " + errorMessage);
                                int errorType;
                                // Mapping example: 401002 gives errorType 3, while a code outside
                                // 401001 to 401003, such as 500000, gives errorType 6.
                                switch (errorCode) {
                                    case 401001:
                                        errorType = 2;
                                        break;
                                    case 401002:
                                        errorType = 3;
                                        break;
                                    case 401003:
                                        errorType = 4;
                                        break;
                                    default:
                                        errorType = 6;
                                        break;
                                }
                                // The task posts and then returns from run, so the handler.post at
                                // the end is not reached in this case.
                                owner.handler.post(new ErrorCodeTask(callback, errorType, errorCode));
                                return;
                            }
                            try {
                                // A JSONException from reading connection_id or building the
                                // config is caught by this inner catch rather than the outer one.
                                // Those cases therefore end in ServerErrorTask, not
                                // GenericErrorTask.
                                String connectionId = json.getString("connection_id");
                                ConnectionConfig.TunnelConfigJson configInfo = ConnectionConfig.TunnelConfigJson.fromJson(json);
                                if (configInfo != null) {
                                    config = new ConnectionConfig(connectionId, configInfo);
                                } else {
                                    ConnectionConfig.LOG.warn("Failed to get JsonConfigInfoProvider");
                                    config = null;
                                }
                            } catch (JSONException e) {
                                ConnectionConfig.LOG.errorThrowable(e);
                                config = null;
                            }
                            if (config == null) {
                                UiHandler.logger.warn("Fail to parse connectionConfig");
                                owner.handler.post(new ServerErrorTask(callback));
                                return;
                            }
                        } catch (JSONException e) {
                            error = e;
                            // Leaves the labeled block with error set and skips the success call.
                            // The code after the block logs the error and posts a
                            // GenericErrorTask.
                            break parse;
                        }
                        // Success is reported directly on the thread running this task, while
                        // every failure is posted to owner.handler.
                        callback.onConnectRequested(true, config, null);
                        return;
                    }
                    UiHandler.logger.errorThrowable(error);
                    handler = owner.handler;
                    runnable = new GenericErrorTask(callback);
                }
            }
            // Reached only in the timeout, network-error and generic-error cases; every other
            // outcome returns earlier.
            handler.post(runnable);
        }
    }
