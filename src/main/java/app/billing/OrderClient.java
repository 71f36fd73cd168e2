/*
 * Sends form-encoded POST requests to the order server to look up a Play subscription and to
 * record a completed purchase, and turns the JSON replies into a PlaySubscriptionLicense or a
 * boolean. Both calls block the calling thread, so callers run them off the main thread, as
 * PurchaseController does. A non-200 reply is read as a JSON error body and thrown as
 * BillingException. Malformed JSON is also rewrapped as BillingException, while network failures
 * reach the caller as IOException.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import app.system.AppUtils;
import app.system.TextHelper;
import app.billing.error.BillingException;
import app.billing.model.PayMethod;
import app.billing.model.PaymentState;
import app.billing.model.PlaySubscriptionLicense;
import app.billing.model.PurchaseSource;

import app.support.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the order server API
 */
public class OrderClient {
    public static final Logger logger = Logger.create(Logger.xorDecode(""));

    public Context context;

    public static OrderClient instance;

    public OrderClient(Context context) {
        // Keeping the application context lets the shared instance outlive whatever component
        // created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation: only the first caller's context is used, and later calls get the
     * same object whatever context they pass.
     */
    public static OrderClient getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderClient.class) {
                if (instance == null) {
                    instance = new OrderClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * query user's pro subs purchase info
     *
     * @return {@link PlaySubscriptionLicense} or null if a parameter is empty
     * @throws BillingException if the server returns an error or the response can't be parsed
     * @throws IOException on network error
     */
    public PlaySubscriptionLicense querySubscription(String packageName, String productId, String purchaseToken) throws BillingException, IOException {
        // Null or empty input returns null at once, with no request sent.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken)) {
            logger.debug("empty parameter passed");
            return null;
        }

        logger.debug(packageName + "\n" + productId);

        // Only JSONException is caught here; the BillingException thrown below and any IOException
        // from the call pass straight to the caller.
        try {
            // request
            OkHttpClient client = new OkHttpClient();

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("package_name", TextHelper.nullToEmpty(packageName));
            builder.add("subscription_product_id", TextHelper.nullToEmpty(productId));
            builder.add("purchase_token", TextHelper.nullToEmpty(purchaseToken));
            FormBody formData = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            // The URL is the base from OrderEndpoints plus a fixed path, and each call builds its
            // own OkHttpClient, so requests share no client.
            requestBuilder.url(OrderEndpoints.getBaseUrl(context) + "/order/query_play_subscription");
            requestBuilder.addHeader("X-Think-API-Version", "1.1");
            requestBuilder.method("POST", formData);
            // FirebasePerfOkHttpClient.execute runs the call synchronously while recording it for
            // Firebase Performance Monitoring, and blocks until the reply arrives.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()));

            // http status 200 is normal
            if (response.code() != 200) {
                // Error replies must carry JSON with error_code and error; if either is missing,
                // getInt or getString throws JSONException, and the catch below turns that into a
                // BillingException without the server code.
                JSONObject jsonObject = new JSONObject(response.body().string());
                int errorCode = jsonObject.getInt("error_code");
                String errorMessage = jsonObject.getString("error");

                logger.info("query User Sub Purchase failed, errorCode=" + errorCode);
                // error on server, do not return the json, just throw the exceptions
                throw new BillingException(errorMessage, errorCode);
            }

            // parse response
            JSONObject jsonObject = new JSONObject(response.body().string());
            // Both time fields are required, and a missing one throws JSONException and fails the
            // whole query.
            long startTime = jsonObject.getLong("startTimeMillis");
            long expiryTime = jsonObject.getLong("expiryTimeMillis");
            // -1 stands for a missing or unreadable paymentState, so that it falls outside the
            // valid range checked below.
            int paymentState = -1;

            // paymentState is optional: if it is absent the error is logged, but the query does
            // not fail.
            try {
                paymentState = jsonObject.getInt("paymentState");
            } catch (Exception e) {
                logger.errorThrowable(e);
            }

            PlaySubscriptionLicense license = new PlaySubscriptionLicense();
            license.purchaseSource = PurchaseSource.PLAY_PRO_IAB;
            // The license's paymentState is set to OK whatever the server sent; the server value
            // only decides paymentValid.
            license.paymentState = PaymentState.OK;
            license.startTimeMillis = startTime;
            license.expiryTimeMillis = expiryTime;
            license.purchaseToken = purchaseToken;
            license.productId = productId;
            // True only for 0 to 3 inclusive: a reply with 2 gives true, while a missing field
            // leaves -1 and gives false.
            license.paymentValid = paymentState >= 0 && paymentState <= 3;
            return license;

        } catch (JSONException e) {
            logger.errorWithThrowable("JSONException when query User Sub Purchased: ", e);
            throw new BillingException(e); // re-wrap as a Billing Exception,
        }
    }

    /**
     * Returns true only when a 200 reply carries a non-empty track_id. It returns false with no
     * request if orderId or paykey is empty or payMethod is null; productId and email are not
     * checked.
     */
    public boolean trackPurchase(String productId, PayMethod payMethod, String orderId, String paykey, String email)
            throws BillingException, IOException {
        boolean tracked = false;
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(paykey) || payMethod == null) {
            return tracked;
        }

        try {
            // request
            OkHttpClient client = new OkHttpClient();

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("product_id", TextHelper.nullToEmpty(productId));
            builder.add("email", TextHelper.nullToEmpty(email));
            builder.add("order_id", TextHelper.nullToEmpty(orderId));
            builder.add("pay_key", TextHelper.nullToEmpty(paykey));
            // pay_method is sent as the enum's wire string, so PayMethod.PlaySubs goes out as
            // play_subs.
            builder.add("pay_method", TextHelper.nullToEmpty(payMethod.value));
            // device_uuid is the value AppUtils.getAndroidId returns for the application context.
            builder.add("device_uuid", TextHelper.nullToEmpty(AppUtils.getAndroidId(context)));
            FormBody formData = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(OrderEndpoints.getBaseUrl(context) + "/order/track_purchase");
            requestBuilder.addHeader("X-Think-API-Version", "1.1");
            requestBuilder.method("POST", formData);
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()));

            // http status 200 is normal
            if (response.code() == 200) {
                JSONObject jsonObject = new JSONObject(response.body().string());
                // If track_id is absent, getString throws JSONException, and the call ends in a
                // BillingException rather than false.
                String track_id = jsonObject.getString("track_id");

                // A 200 reply with an empty track_id falls through to the final return of false.
                if (!TextUtils.isEmpty(track_id)) {
                    tracked = true;
                    return tracked;
                }

            } else {
                JSONObject jsonObject = new JSONObject(response.body().string());
                int errorCode = jsonObject.getInt("error_code");
                String errorMessage = jsonObject.getString("error");

                logger.info("track UserPurchase failed, errorCode=" + errorCode);
                // error on server, do not return the json, just throw the exceptions
                throw new BillingException(errorMessage, errorCode);
            }

        } catch (JSONException e) {
            logger.errorWithThrowable("JSONException when track UserPurchased: ", e);
            throw new BillingException(e); // re-wrap as a Billing Exception,
        }

        return tracked;
    }
}
