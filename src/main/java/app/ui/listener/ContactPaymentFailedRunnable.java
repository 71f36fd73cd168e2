package app.ui.listener;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.server.ConnectionReporter;
import app.support.Logger;
import server.config.ServerConfig;
import vpn.xnetwork.main.ui.activity.AppLicenseUpgradeActivity;

/**
 * Sends a blocking network request, so it must run off the main thread.
 * ContactPaymentClickListener starts it on a new thread.
 */
public final class ContactPaymentFailedRunnable implements Runnable {

    public final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment;

    public ContactPaymentFailedRunnable(final AppLicenseUpgradeActivity.ContactPaymentFailedDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The returned value is not used here; only the call itself is made.
        ConnectionReporter.getInstance();
        Context context = fragment.g();
        // getText().toString() does not return null here, so the "unknown" fallbacks below are not
        // reached.
        String email = fragment.emailEditText.getText().toString();
        Logger logger = ConnectionReporter.logger;
        logger.debug("==> reportContactPaymentFailed, email: " + (email != null ? email : "unknown"));
        h.t.a_2 urlBuilder = h.t.l(ServerConfig.getBaseUrl(context) + "/contact_payment_failed").k();
        ConnectionReporter.addCommonParams(context, urlBuilder);
        urlBuilder.a("email", email == null ? "unknown" : email);
        h.t url = urlBuilder.b();
        h.x client = new h.x();
        h.a0.a_2 requestBuilder = new h.a0.a_2();
        requestBuilder.f(url);
        h.d_2 call = client.b(requestBuilder.b());
        ConnectionReporter.ServerListResponse result;
        // On a network or JSON error, or when there is no response body, the result counts as a
        // failure. Any HTTP status that returns a JSON body counts as success.
        try {
            h.f0 body = FirebasePerfOkHttpClient.execute(call).i;
            if (body != null) {
                String bodyString = body.string();
                logger.debug("bodyString: " + bodyString);
                result = new ConnectionReporter.ServerListResponse(true, new JSONObject(bodyString), null);
            } else {
                logger.warn("response body is null!");
                result = new ConnectionReporter.ServerListResponse(false, null, null);
            }
        } catch (IOException | JSONException e) {
            ConnectionReporter.logger.errorWithThrowable("Fail to reportContactPaymentFailed", e);
            result = new ConnectionReporter.ServerListResponse(false, null, null);
        }
        // The toast and dialog updates have to run on the UI thread, so the result is handed over
        // through the fragment's handler.
        fragment.handler.post(new ContactReportResultRunnable(fragment, result));
    }
}
