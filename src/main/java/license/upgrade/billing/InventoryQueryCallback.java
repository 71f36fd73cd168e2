/*
 * Handles the inventory query run before a purchase, deciding whether to restore an existing
 * purchase or start a new one. Both outcomes are posted to presenter.handler after getRetryDelay,
 * so the progress indicator stays up for at least two seconds from startTime. The view is read
 * again inside each posted task because it may have gone away during the wait. purchaseMode
 * chooses which purchase list is examined and is what startPurchase receives when nothing is
 * owned.
 */
package license.upgrade.billing;

import android.os.SystemClock;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import com.android.billingclient.api.Purchase;
import app.billing.BillingHelper;
import app.billing.model.LicenseInfo;
import app.billing.sku.SkuDetailsLists;
import license.upgrade.view.UpgradeView;

import java.util.List;

public class InventoryQueryCallback implements BillingHelper.QueryInventoryListener {
    public final LicenseUpgradePresenter presenter;
    public final LicenseInfo purchaseMode;
    /**
     * Must be taken from SystemClock.elapsedRealtime, since getRetryDelay subtracts it from that
     * clock.
     */
    public final long startTime;

    public InventoryQueryCallback(LicenseUpgradePresenter presenter, long startTime, LicenseInfo purchaseMode) {
        this.presenter = presenter;
        this.startTime = startTime;
        this.purchaseMode = purchaseMode;
    }

    // Remaining time until at least 2 seconds have passed since startTime
    public final long getRetryDelay() {
        // Started 500 ms ago gives 1500; started 2500 ms ago gives 0, so the task runs at once.
        final long elapsed = SystemClock.elapsedRealtime() - startTime;
        return elapsed < 2000 ? 2000 - elapsed : 0L;
    }

    @Override
    public void onQuerySuccess(final SkuDetailsLists inventory) {
        final UpgradeView view = presenter.view;
        // Early exit avoids posting a task for a screen that is already gone.
        if (view == null) {
            return;
        }

        final long delay = getRetryDelay();
        presenter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final UpgradeView view = presenter.view;
                if (view == null) {
                    return;
                }
                view.hideProgress();
                // Progress is hidden before this check, so a null inventory leaves the screen idle
                // with neither restore nor purchase.
                if (inventory == null) {
                    LicenseUpgradePresenter.logger.info("user inventory should not be null");
                    return;
                }
                List<Purchase> inAppPurchases = inventory.inAppDetails;
                List<Purchase> subsPurchases = inventory.subsDetails;
                // Only the first purchase of the matching list is used; an empty or null list
                // falls through to startPurchase, while any other kind returns without starting
                // anything.
                if (purchaseMode.kind == LicenseInfo.LicenseKind.ProInApp) {
                    if (inAppPurchases != null && inAppPurchases.size() > 0) {
                        Purchase purchase = inAppPurchases.get(0);
                        LicenseUpgradePresenter.handleIabProInAppPurchaseInfo(presenter, purchase);
                        return;
                    }

                } else if (purchaseMode.kind == LicenseInfo.LicenseKind.ProSubs) {
                    if (subsPurchases != null && subsPurchases.size() > 0) {
                        Purchase purchase = subsPurchases.get(0);
                        LicenseUpgradePresenter.handleIabProSubPurchaseInfo(presenter, purchase);
                        return;
                    }
                } else {
                    return;
                }
                presenter.startPurchase(purchaseMode);
            }
        }, delay);
    }

    @Override
    public void onQueryFailed(final BillingHelper.BillingError error) {
        LicenseUpgradePresenter.logger.info("failed to get user inventory");
        final long delay = getRetryDelay();
        presenter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final UpgradeView view = presenter.view;
                if (view == null) {
                    return;
                }
                view.hideProgress();
                if (error == BillingHelper.BillingError.ServiceUnavailable) {
                    view.showServiceUnavailable();
                } else {
                    view.showInventoryError();
                }
            }
        }, delay);
    }
}
