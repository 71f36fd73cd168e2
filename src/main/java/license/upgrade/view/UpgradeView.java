/*
 * Lists the calls the upgrade screen accepts from the presenter and its billing callbacks: prices,
 * inventory, purchase outcome, error dialogs, and loading and progress indicators, which come as
 * show and hide pairs.
 */
package license.upgrade.view;

import android.content.Context;

import mvp.view.BaseView;
import app.billing.model.ProductGroup;
import app.billing.model.LicenseInfo;

import java.util.List;

public interface UpgradeView extends BaseView {

    void showPrice(final String price);
    void showSubsPrice(final String sub_price);
    void showProPrice(String price);
    void refreshPurchaseState();
    void showPurchaseSuccess();
    void showAlreadyOwned();

    void showInventoryError();
    void showServiceUnavailable();
    void showProcessing();
    void showPriceLoadError();

    void showLicenseInfo();
    void showInventory(List<LicenseInfo> skuInfos, ProductGroup productGroup);
    void showErrorMessage(String message);

    /**
     * Billing listeners use this to resolve string resources such as pay_failed.
     */
    Context getContext();

    void showLoading();
    void hideLoading();

    void showProgress();
    void hideProgress();

    void showSuccessMessage(final String message);

}
