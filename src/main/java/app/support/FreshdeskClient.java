package app.support;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import h.a0;
import h.c0;
import h.e0;
import h.f0;
import h.v;
import h.w;
import h.x;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class FreshdeskClient {
    public static final Logger LOG = Logger.create("FreshdeskApi");

    private static final String FRESHDESK_PRODUCT_ID = "YOUR_FRESHDESK_PRODUCT_ID";
    public String domain;

    private static final String FRESHDESK_KEY = "YOUR_FRESHDESK_API_KEY";
    private static final String PASSWORD = "X";

    public FreshdeskClient(String domain, final String key, String password) {
        this.domain = domain;

    }

    /**
     * Returns true only for a 2xx reply. A missing attachment, a non-2xx status or an IOException
     * all give false. attachments must not be null; null entries in it are skipped.
     */
    public boolean submitTicket(String subject, String description, String customerEmail, String customerPhone, String customerName, List<File> attachments) {
        String finalDescription;
        if (description != null) {
            // Turns line breaks into HTML breaks. "\r\n" is tried before "\n", so "a\r\nb" becomes
            // "a<br/>b" with a single break. A null description is sent as null.
            finalDescription = description.replaceAll("(\\r\\n|\\n)", "<br/>");
        } else {
            finalDescription = description;
        }

        w.a_2 builder = new w.a_2();
        builder.c(w.f);
        java.lang.String productIdKey = "product_id";
        builder.a(productIdKey, FRESHDESK_PRODUCT_ID);
        java.lang.String subjectKey = "subject";
        builder.a(subjectKey, subject);
        java.lang.String descriptionKey = "description";
        builder.a(descriptionKey, finalDescription);
        java.lang.String priorityKey = "priority";
        builder.a(priorityKey,
                String.valueOf(1)
        );
        java.lang.String statusKey = "status";
        builder.a(statusKey,
                String.valueOf(2)
        );
        java.lang.String nameKey = "name";
        builder.a(nameKey, customerName);
        // Email and phone are sent only when non-empty.
        if (!TextUtils.isEmpty(customerEmail)) {
            builder.a("email", customerEmail);
        }
        if (!TextUtils.isEmpty(customerPhone)) {
            builder.a("phone", customerPhone);
        }
        for (File attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            if (!attachment.exists()) {
                LOG.error("Attachment file does not exit!");
                // One missing file aborts the whole submission before any request is made.
                return false;
            }
            final String fileName = attachment.getName();
            // A file with no extension yields an empty extension, so no MIME type is found and the
            // fallback below applies.
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(attachment.toURI().toString());

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
            // Unknown extensions are sent as generic binary data
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }

            v mediaType = v.b(mimeType);
            c0 fileBody = new c0(mediaType, attachment);
            // Every file uses the same repeated field name "attachments[]".
            w.b_2 part = w.b_2.a("attachments[]", fileName, fileBody);
            builder.c.add(part);
        }
        Charset charset = h.i0.c_2.j;
        if (charset == null) {
            throw new IllegalArgumentException("charset == null");
        }
        // Basic authentication with the API key as user name
        String credential = "Basic " + new i.h_2((FRESHDESK_KEY + ":" + PASSWORD).getBytes(charset)).f();
        a0.a_2 requestBuilder = new a0.a_2();
        requestBuilder.e(String.format("https://%s.freshdesk.com/api/v2/tickets", domain));
        requestBuilder.c("Content-Type", "multipart/form-data");
        requestBuilder.c("Authorization", credential);
        requestBuilder.d("POST", builder.b());
        a0 request = requestBuilder.b();
        try {
            x.b_2 clientBuilder = new x.b_2();
            clientBuilder.u = true;
            clientBuilder.t = true;
            clientBuilder.v = true;
            clientBuilder.j = null;
            // Loads the TLS 1.2 helper class
            Logger tls12Log = Tls12Log.LOG;
            x client = new x(clientBuilder);
            e0 response = FirebasePerfOkHttpClient.execute(client.b(request));
            int code = response.e;
            // The body is read only to be logged.
            if (code >= 200 && code < 300) {
                f0 body = response.i;
                LOG.info("Response success, code: " + response.e + (body != null ? ", body, " + body.string() : ""));
                return true;
            } else {
                f0 body = response.i;
                LOG.error("Request failed, responseCode: " + response.e + (body != null ? ", body: " + body.string() : ""));
            }
        } catch (IOException e) {
            LOG.errorThrowable(e);
        }
        return false;
    }
}
