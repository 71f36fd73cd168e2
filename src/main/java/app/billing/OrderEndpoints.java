package app.billing;

import android.content.Context;

import app.network.api.endpoint.ApiEndpoints;

/**
 * Base URL of the order server that OrderClient asks about subscriptions and tells about
 * purchases. No host is named in the code: it is the system property "app.order.base_url", else
 * the "order_base_url" setting of the "main" preferences, which the start command and the tests
 * point at the local stand-in.
 */
public class OrderEndpoints {
    public static final String PROPERTY = "app.order.base_url";

    /**
     * The system property wins over the preference; null when neither is set.
     */
    public static String getBaseUrl(Context context) {
        return ApiEndpoints.getSetting(context, PROPERTY, "order_base_url");
    }
}
