/*
 * Satisfies PurchaseController.TrackCallback with no behaviour; the constructor accepts a
 * presenter but keeps nothing from it.
 */
package license.upgrade.billing;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import app.billing.PurchaseController;

public class EmptyBillingCallback implements PurchaseController.TrackCallback {
    public EmptyBillingCallback(LicenseUpgradePresenter presenter) {

    }
}
