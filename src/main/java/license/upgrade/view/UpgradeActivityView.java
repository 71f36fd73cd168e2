package license.upgrade.view;

import android.content.Intent;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import mvp.presenter.Presenter;
import app.billing.model.LicenseInfo;

/**
 * Presenter-side contract for the upgrade screen; the presenter reports price info, purchase
 * results and restore progress back through these calls.
 */
public interface UpgradeActivityView extends Presenter {
    void showPurchaseInfo(LicenseInfo info);
    void showUpgradeResult(LicenseUpgradePresenter.UpgradeSource source, boolean purchased);
    void showRestoreProgress(boolean cancelable);
    /**
     * Returns whether the result was consumed here, so callers can fall through to their own
     * handling when it was not.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Lifecycle of the upgrade screen, passed on by UpgradeContext: started, stopped, and
     * destroyed (dispose releases the billing connection).
     */
    void onStart();
    void onStop();
    void dispose();
}
