/*
 * Keeps the presenter and the view it is given as a PurchaseController.QueryCallback and declares
 * no methods of its own.
 */
package license.upgrade.billing;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import app.billing.PurchaseController;
import license.upgrade.view.UpgradeView;

public class UpgradeViewCallback implements PurchaseController.QueryCallback {

    public final UpgradeView view;
    public final LicenseUpgradePresenter presenter;

    public UpgradeViewCallback(LicenseUpgradePresenter presenter, UpgradeView view) {
        this.presenter = presenter;
        this.view = view;
    }
}
