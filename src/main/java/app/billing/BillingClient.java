package app.billing;

import android.content.Context;

/**
 * The licence module's init-params callback: what the app hands the licence code when it starts
 * (MainApplication sets its ApplicationHolder as LicenseConfig.billing). Its only member gives the
 * application context, from which the licence code looks up the user's account.
 */
public interface BillingClient {
    /**
     * Returns the context the licence code uses for its account lookup.
     */
    Context getApplicationContext();
}
