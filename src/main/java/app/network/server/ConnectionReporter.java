/*
 * Builds HTTP GET reports to the backend. reportDisconnected builds a URL from the API base URL,
 * the shared query parameters from addCommonParams, and the server and connection ids. It then
 * enqueues the call asynchronously and logs and records any failure. addCommonParams is static and
 * is also reused by the server-list fetch and the heart beat, so those requests carry the same
 * device, locale, install and license fields. ServerListResponse pairs a success flag with a
 * parsed JSON body for the fetch path.
 */
package app.network.server;

import android.content.Context;
import android.os.Build;

import app.network.api.endpoint.ApiEndpoints;
import app.support.Logger;
import app.prefs.DeviceUtils;
import app.prefs.PrefStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;

public class ConnectionReporter {
    public static final Logger logger = Logger.forClass(ConnectionReporter.class);

    public static ConnectionReporter instance;


    public void reportDisconnected(final Context context, final ServerConfig serverConfig, final ConnectionConfig connectionConfig) {
        // A null server or connection falls back to the literal "unknown", so the report is still
        // sent. The failure message repeats the same fallback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiEndpoints.getBaseUrl(context) + "/report_disconnected").newBuilder();
        addCommonParams(context, urlBuilder);
        urlBuilder.addQueryParameter("server_id", (serverConfig != null) ? serverConfig.id : "unknown");
        urlBuilder.addQueryParameter("connection_id", (connectionConfig != null) ? connectionConfig.connectionId : "unknown");
        final HttpUrl url = urlBuilder.build();
        // A new OkHttpClient is built for each report. The call is enqueued through the Firebase
        // Performance wrapper, so the calling thread is not blocked waiting for the reply.
        final OkHttpClient client = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new Callback() {
            @Override
            public void onFailure(final Call call, final IOException cause) {
                ConnectionReporter.logger.errorWithThrowable("Fail to reportDisconnected, serverId: " + ((serverConfig != null) ? serverConfig.id : "unknown"), cause);
                FirebaseCrashlytics.getInstance().recordException(new Exception("Fail to reportDisconnected, server_id:" + ((serverConfig != null) ? serverConfig.id : "unknown") + ", connection_id: " + ((connectionConfig != null) ? connectionConfig.connectionId : "unknown"), cause));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                ConnectionReporter.logger.debug("ReportDisconnected response, code: " + response.code() + ", body: " + response.body());
                response.close();
            }
        });
    }

    /**
     * Lazily creates one shared instance. It checks again inside the class lock so two racing
     * first callers don't both construct one.
     */
    public static ConnectionReporter getInstance() {
        if (ConnectionReporter.instance == null) {
            synchronized (ConnectionReporter.class) {
                if (ConnectionReporter.instance == null) {
                    ConnectionReporter.instance = new ConnectionReporter();
                }
            }
        }
        return ConnectionReporter.instance;
    }

    /**
     * Appends a fixed set of query parameters to the given builder and returns the same builder
     * for chaining. Language and region come from the default locale at call time, e.g. "en" and
     * "US". Counts and ids are read from PrefStore, and is_pro comes from LicenseChecker.
     */
    public static HttpUrl.Builder addCommonParams(Context context, HttpUrl.Builder urlBuilder) {
        urlBuilder.addQueryParameter("platform", "Android");
        urlBuilder.addQueryParameter("os_version", String.valueOf(Build.VERSION.SDK_INT));
        urlBuilder.addQueryParameter("launch_times", String.valueOf(PrefStore.getLaunchTimes(context)));
        urlBuilder.addQueryParameter("install_days", String.valueOf(PrefStore.getInstallDays(context)));
        urlBuilder.addQueryParameter("language", Locale.getDefault().getLanguage());
        urlBuilder.addQueryParameter("region", Locale.getDefault().getCountry());
        urlBuilder.addQueryParameter("user_random_number", String.valueOf(PrefStore.getUserRandomNumber(context)));
        Logger logger = DeviceUtils.log;
        urlBuilder.addQueryParameter("app_version", "2.0.9");
        urlBuilder.addQueryParameter("app_version_code", String.valueOf(209));
        urlBuilder.addQueryParameter("user_id", PrefStore.getGaid(context));
        urlBuilder.addQueryParameter("pseudo_user_id", PrefStore.getPseudoUserId(context));
        urlBuilder.addQueryParameter("is_pro", String.valueOf(LicenseChecker.isProUser(context)));
        return urlBuilder;
    }

    /**
     * As built by FetchServersTask, success is true only when a body arrived and parsed as a JSON
     * object, which body then holds. Failures carry a null body.
     */
    public static class ServerListResponse {
        public boolean success;
        public JSONObject body;

        public ServerListResponse(final boolean success, final JSONObject body) {
            this.success = success;
            this.body = body;
        }
    }
}
