/*
 * Posts a support ticket as a multipart form to a ticket service's REST endpoint with Basic
 * authentication and reports success as a boolean. submitTicket builds the form from the ticket
 * fields and attachment files, resolves the host through getTicketHost, sends the request
 * synchronously on a new OkHttp client through Firebase Performance, and logs the outcome through
 * the shared LOG. The domain and key given to the constructor fill the host name and the
 * credential user name.
 */
package app.support;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import app.main.common.context.AppContext;
import app.network.api.endpoint.ApiEndpoints;

public class FreshdeskClient {
    public static final Logger LOG = Logger.create("FreshdeskApi");

    /**
     * Sent as product_id on every ticket.
     */
    private static final String FRESHDESK_PRODUCT_ID = "YOUR_FRESHDESK_PRODUCT_ID";
    /**
     * Substituted for %s in the default host format.
     */
    public String domain;
    public String key;

    private static final String FRESHDESK_KEY = "YOUR_FRESHDESK_API_KEY";
    private static final String PASSWORD = "X";

    /**
     * The system property, then the "ticket_base_url" setting of the "main" preferences, that
     * replace the ticket service's host (scheme, host and port, no path); the start command and
     * the tests point it at the local ticket stand-in.
     */
    public static final String PROPERTY = "app.ticket.base_url";

    /**
     * The host part of the ticket URL: the setting when there is one, else the given default.
     */
    public static String getTicketHost(String defaultHost) {
        // A configured URL replaces the whole default, so it has no %s and String.format then
        // leaves domain out.
        String url = ApiEndpoints.getSetting(AppContext.context, PROPERTY, "ticket_base_url");
        return url != null ? url : defaultHost;
    }

    public FreshdeskClient(String domain, final String key, String password) {
        this.domain = domain;
        this.key = key;

    }

    /**
     * Blocks on network I/O, so it must run off the main thread. Returns true only for a 2xx
     * status; a nonexistent attachment, any other status or an IOException gives false.
     * attachments must not be null.
     */
    public boolean submitTicket(String subject, String description, String customerEmail, String customerPhone, String customerName, List<File> attachments) {
        String finalDescription;
        if (description != null) {
            // The alternation tries \r\n first, so a CRLF becomes a single break: "a\r\nb\nc"
            // becomes "a<br/>b<br/>c". A lone \r is kept.
            finalDescription = description.replaceAll("(\\r\\n|\\n)", "<br/>");
        } else {
            finalDescription = description;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        java.lang.String productIdKey = "product_id";
        builder.addFormDataPart(productIdKey, FRESHDESK_PRODUCT_ID);
        java.lang.String subjectKey = "subject";
        builder.addFormDataPart(subjectKey, subject);
        java.lang.String descriptionKey = "description";
        builder.addFormDataPart(descriptionKey, finalDescription);
        java.lang.String priorityKey = "priority";
        builder.addFormDataPart(priorityKey,
                String.valueOf(1)
        );
        java.lang.String statusKey = "status";
        builder.addFormDataPart(statusKey,
                String.valueOf(2)
        );
        java.lang.String nameKey = "name";
        builder.addFormDataPart(nameKey, customerName);
        // Email and phone fields are left out when null or empty.
        if (!TextUtils.isEmpty(customerEmail)) {
            builder.addFormDataPart("email", customerEmail);
        }
        if (!TextUtils.isEmpty(customerPhone)) {
            builder.addFormDataPart("phone", customerPhone);
        }
        // Null entries are skipped, but one file that does not exist aborts the whole ticket
        // before any request is sent.
        for (File attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            if (!attachment.exists()) {
                LOG.error("Attachment file does not exit!");
                return false;
            }
            final String fileName = attachment.getName();
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(attachment.toURI().toString());

            // Example: "Log.TXT" gives the extension "TXT", lowercased to "txt" for the lookup; a
            // name with no extension yields an empty string and so no type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
            // Unknown extensions are sent as generic binary data
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }

            MediaType mediaType = MediaType.get(mimeType);
            RequestBody fileBody = RequestBody.create(mediaType, attachment);
            // Every file uses the same field name, so the files arrive as one array.
            MultipartBody.Part part = MultipartBody.Part.createFormData("attachments[]", fileName, fileBody);
            builder.addPart(part);
        }
        // Basic authentication with the API key as user name
        String credential = Credentials.basic(key, PASSWORD);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(String.format(getTicketHost("https://%s.freshdesk.com") + "/api/v2/tickets", domain));
        requestBuilder.header("Content-Type", "multipart/form-data");
        requestBuilder.header("Authorization", credential);
        requestBuilder.method("POST", builder.build());
        Request request = requestBuilder.build();
        try {
            // A new client per call, with redirects followed, retry on connection failure and no
            // response cache.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.followRedirects(true);
            clientBuilder.followSslRedirects(true);
            clientBuilder.retryOnConnectionFailure(true);
            clientBuilder.cache(null);
            // Loads the TLS 1.2 helper class
            Logger tls12Log = Tls12Log.LOG;
            OkHttpClient client = clientBuilder.build();
            // Synchronous call routed through Firebase Performance so it is recorded as a network
            // trace.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            int code = response.code();
            if (code >= 200 && code < 300) {
                ResponseBody body = response.body();
                // body.string() reads the whole body; an IOException from it is caught below like
                // a network failure.
                LOG.info("Response success, code: " + response.code() + (body != null ? ", body, " + body.string() : ""));
                return true;
            } else {
                ResponseBody body = response.body();
                LOG.error("Request failed, responseCode: " + response.code() + (body != null ? ", body: " + body.string() : ""));
            }
        } catch (IOException e) {
            // Only IOException is caught; the method then falls through to false.
            LOG.errorThrowable(e);
        }
        return false;
    }
}
