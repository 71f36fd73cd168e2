/*
 * Reacts to the outcome of a one-time pro purchase started from the upgrade screen. On success it
 * reports completion to analytics and checks that the purchase carries a token, a time and an
 * order id. A complete record is handed to LicenseUpgradePresenter.handleIabProInAppPurchaseInfo.
 * On error it picks a view message by code and reports the failure. Both paths read presenter.view
 * first and do nothing at all once it is null.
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

public class InAppPurchaseListener implements BillingHelper.PurchaseListener {
    public final LicenseUpgradePresenter presenter;

    public InAppPurchaseListener(LicenseUpgradePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onPurchaseSuccess(final Purchase record) {
        // A null view means the screen is gone, and returning here also skips every analytics
        // event below.
        final UpgradeView view = presenter.view;
        if (view == null) {
            return;
        }

        //Send Event
        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_complete",
                new HashMap<String, String>() {{
                    put("where", "from_upgrade_pro");
                }});
        AnalyticsManager.getInstance().sendEvent("iab_pay_complete",
                new HashMap<String, String>() {{
                    put("where", "from_upgrade_pro");
                }});

        final String purchaseToken = record.getPurchaseToken();
        final String purchaseTime = String.valueOf(record.getPurchaseTime());
        final String googleOrderId = record.getOrderId();

        // Any empty field stops the flow: a failure event with reason invalid_pay_info and the
        // pay_failed message are sent, and the presenter never sees the purchase.
        if (TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(purchaseTime) || TextUtils.isEmpty(googleOrderId)) {
            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result",
                    new HashMap<String, String>() {{
                        put("result", "failure");
                        put("reason", "invalid_pay_info");
                    }});
            view.showErrorMessage(view.getContext().getString(R.string.pay_failed));
            return;
        }

        //Send Event
        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result",
                new HashMap<String, String>() {{
                    put("result", "success");
                }});

        LicenseUpgradePresenter.handleIabProInAppPurchaseInfo(presenter, record);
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
        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result",
                new HashMap<String, String>() {{
                    put("result", "failure");
                    put("reason", finalError);
                }});
    }
}
