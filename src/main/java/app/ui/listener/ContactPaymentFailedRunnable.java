/*
 * Reports a failed payment off the main thread. It reads the email typed into the contact dialog
 * and sends it with the common parameters as a GET to the contact_payment_failed endpoint. The
 * outcome becomes a success flag that is posted back through the fragment's handler for
 * ContactReportResultRunnable to show.
 */
package app.ui.listener;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import app.network.server.ConnectionReporter;
import app.support.Logger;
import app.network.api.endpoint.ApiEndpoints;
import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

public final class ContactPaymentFailedRunnable implements Runnable {

    public final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment;

    public ContactPaymentFailedRunnable(final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ConnectionReporter.getInstance();
        Context context = fragment.getContext();
        String email = fragment.emailEditText.getText().toString();
        Logger logger = ConnectionReporter.logger;
        logger.debug("==> reportContactPaymentFailed, email: " + (email != null ? email : "unknown"));
        // The base URL is resolved per context, and the path is appended to it.
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiEndpoints.getBaseUrl(context) + "/contact_payment_failed").newBuilder();
        // Common parameters go on first, then the email, with "unknown" sent in place of a null
        // email.
        ConnectionReporter.addCommonParams(context, urlBuilder);
        urlBuilder.addQueryParameter("email", email == null ? "unknown" : email);
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Call call = client.newCall(requestBuilder.build());
        ConnectionReporter.ServerListResponse result;
        try {
            // A synchronous execute through the Firebase wrapper, which blocks this thread until
            // the response arrives.
            ResponseBody body = FirebasePerfOkHttpClient.execute(call).body();
            // Success means only that a body was read and parsed as JSON. The HTTP status code is
            // not checked.
            if (body != null) {
                String bodyString = body.string();
                logger.debug("bodyString: " + bodyString);
                result = new ConnectionReporter.ServerListResponse(true, new JSONObject(bodyString));
            } else {
                logger.warn("response body is null!");
                result = new ConnectionReporter.ServerListResponse(false, null);
            }
        } catch (IOException | JSONException e) {
            ConnectionReporter.logger.errorWithThrowable("Fail to reportContactPaymentFailed", e);
            result = new ConnectionReporter.ServerListResponse(false, null);
        }
        // Posting through the handler moves the toast and dialog handling off this worker thread.
        fragment.handler.post(new ContactReportResultRunnable(fragment, result));
    }
}
