/*
 * Holds a key string that is passed in at construction.
 */
package app.billing.sku;

import android.content.Context;

public class BillingSettings {

    public String key = null;

    public BillingSettings(Context context, String key) {
        context.getApplicationContext();
        this.key = key;
    }
}
