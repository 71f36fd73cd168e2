/*
 * Stand-in for Play Billing 1.x's com.android.billingclient.util.BillingHelper, with only the
 * logging member the app calls.
 */
package com.android.billingclient.util;

import android.util.Log;

public final class BillingHelper {
    private BillingHelper() {
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
