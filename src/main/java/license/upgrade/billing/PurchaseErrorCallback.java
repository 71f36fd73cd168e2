/*
 * Turns a billing price failure into the UpgradeCallback's item-load failure; only callback is
 * read in onPurchaseFailed.
 */
package license.upgrade.billing;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import app.billing.BillingHelper;
import app.billing.model.ProductGroup;

import java.util.Map;

public class PurchaseErrorCallback implements BillingHelper.PriceCallback {
    public final LicenseUpgradePresenter presenter;
    public final LicenseUpgradePresenter.UpgradeCallback callback;
    public final ProductGroup productType;
    public final Map extras;

    public PurchaseErrorCallback(LicenseUpgradePresenter presenter, LicenseUpgradePresenter.UpgradeCallback callback, Map extras, ProductGroup productType) {
        this.presenter = presenter;
        this.callback = callback;
        this.extras = extras;
        this.productType = productType;
    }

    @Override
    public void onPurchaseFailed(final BillingHelper.BillingError error) {
        // The message is built from the enum name, e.g. ServiceUnavailable becomes "BillingError :
        // ServiceUnavailable", which PabItemsLoadCallback would forward as the event reason.
        callback.onItemsLoadFailed(new Exception("BillingError : " + error.name()));
    }
}
