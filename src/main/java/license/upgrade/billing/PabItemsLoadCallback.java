/*
 * Reports a failed load of purchasable items: it logs and sends an analytics event on the calling
 * thread, then switches to presenter.handler to hide loading and show the price error on the view
 * if it still exists.
 */
package license.upgrade.billing;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import d.i.a.analytics.AnalyticsManager;
import license.upgrade.view.UpgradeView;

import java.util.HashMap;

public class PabItemsLoadCallback implements LicenseUpgradePresenter.UpgradeCallback {
    public final LicenseUpgradePresenter presenter;

    public PabItemsLoadCallback(LicenseUpgradePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onItemsLoadFailed(Exception e) {
        LicenseUpgradePresenter.logger.errorWithThrowable("load pab iab items sku failed, error ", e);
        AnalyticsManager.getInstance().sendEvent("iab_items_load_result",
                new HashMap<String, String>() {{
                    put("result", "failure");
                    // getMessage may be null, in which case the event carries a null reason.
                    put("reason", e.getMessage());
                }});

        presenter.handler.post(new Runnable() {
            @Override
            public void run() {
                final UpgradeView view = presenter.view;
                if (view == null) {
                    return;
                }

                view.hideLoading();
                view.showPriceLoadError();
            }
        });
    }


}
