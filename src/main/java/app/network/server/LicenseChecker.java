/*
 * Answers whether the current user holds a pro license by asking the LicenseManager singleton;
 * ConnectionReporter sends this as is_pro. The event subscriber runs on the main thread and only
 * logs the change.
 */
package app.network.server;

import android.content.Context;

import app.billing.LicenseManager;
import app.support.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LicenseChecker {
    public static final Logger logger = Logger.forClass(LicenseChecker.class);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicenseStatusChangedEvent(LicenseManager.LicenseStatusEvent event) {
        logger.debug("==> onLicenseStatusChangedEvent");
    }

    public static boolean isProUser(Context context) {
        LicenseManager manager = LicenseManager.getInstance(context);
        return manager.isProLicense();
    }
}
