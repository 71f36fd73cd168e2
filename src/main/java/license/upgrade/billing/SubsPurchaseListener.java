/*
 * Reacts to the outcome of a subscription purchase from the upgrade screen, following the same
 * steps as InAppPurchaseListener but with iab_sub_* events. A successful record with a token, a
 * time and an order id is logged and passed to
 * LicenseUpgradePresenter.handleIabProSubPurchaseInfo. An incomplete record or a billing error
 * becomes a view message plus a failure event. Nothing, not even analytics, happens once
 * presenter.view is null.
 */
package license.upgrade.billing;

import android.text.TextUtils;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import com.android.billingclient.api.Purchase;
import d.i.a.analytics.AnalyticsManager;
import app.billing.BillingHelper;
import license.upgrade.view.UpgradeView;
import vpn.flatvpn.proxy.unblock.free.R;

import java.util.HashMap;

public class SubsPurchaseListener implements BillingHelper.PurchaseListener {
    public final LicenseUpgradePresenter presenter;

    public SubsPurchaseListener(LicenseUpgradePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onPurchaseSuccess(final Purchase record) {
        final UpgradeView view = presenter.view;
        if (view == null) {
            return;
        }

        //Send Event
        AnalyticsManager.getInstance().sendEvent("iab_sub_pay_complete",
                new HashMap<String, String>() {{
                    put("where", "from_upgrade_sub");
                }});

        final String purchaseToken = record.getPurchaseToken();
        final String purchaseTime = String.valueOf(record.getPurchaseTime());
        final String googleOrderId = record.getOrderId();

        // An empty field means the purchase is not handed to the presenter; the user only sees
        // pay_failed.
        if (TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(purchaseTime) || TextUtils.isEmpty(googleOrderId)) {

            //Send Event
            AnalyticsManager.getInstance().sendEvent("iab_sub_pay_result",
                    new HashMap<String, String>() {{
                        put("result", "failure");
                        put("reason", "invalid_pay_info");
                    }});

            view.showErrorMessage(view.getContext().getString(R.string.pay_failed));
            return;
        }

        //Send Event
        AnalyticsManager.getInstance().sendEvent("iab_sub_pay_result",
                new HashMap<String, String>() {{
                    put("result", "success");
                }});

        LicenseUpgradePresenter.logger.info("======> IAB SUB PAY SUCCESSFULLY");
        LicenseUpgradePresenter.handleIabProSubPurchaseInfo(presenter, record);
    }

    @Override
    public void onPurchaseError(int error) {
        final UpgradeView view = presenter.view;
        if (view == null) {
            return;
        }

        // 7: item already owned; 1 shows no message
        if (error == 7) {
            view.showAlreadyOwned();
        } else if (error != 1) {
            String msg = view.getContext().getString(R.string.pay_failed) + " (" + error + ")";
            view.showErrorMessage(msg);
        }

        // Send Event
        final String finalError = String.valueOf(error);
        AnalyticsManager.getInstance().sendEvent("iab_sub_pay_result",
                new HashMap<String, String>() {{
                    put("result", "failure");
                    put("reason", finalError);
                }});
    }
}
