/*
 * Runnable that fetches the advertising id and stores it as "gaid" in preferences, skipping the
 * fetch when a value is already stored. getAdvertisingIdInfo blocks, and Google Play services
 * rejects calling it on the main thread, so run belongs on a worker thread.
 */
package app.startup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Objects;

import app.prefs.PrefStore;
import vpn.xnetwork.application.MainApplication;

public final class StartupTask implements Runnable {
    public final MainApplication app;

    public StartupTask(MainApplication mainApplication) {
        this.app = mainApplication;
    }

    @Override
    public final void run() {
        MainApplication mainApplication = this.app;
        Objects.requireNonNull(mainApplication);
        try {
            // When the lookup fails nothing is stored, so the next run tries again; a null id is
            // also stored as absent and retried.
            if (PrefStore.getGaid(mainApplication) == null) {
                PrefStore.setGaid(mainApplication, AdvertisingIdClient.getAdvertisingIdInfo(mainApplication).getId());
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // advertising id is not available
        }
    }
}
