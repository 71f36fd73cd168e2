package lib.common.license.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import app.billing.model.LicenseInfo;
import app.billing.model.Product;
import app.billing.model.ProductGroup;
import app.billing.model.SubscriptionPeriod;
import app.billing2.LicenseConfig;
import app.support.Logger;
import app.ui.dialog.ProgressDialogFragment;
import license.upgrade.dialog.AlreadyPurchasedDialog;
import license.upgrade.dialog.BillingUnavailableDialog;
import license.upgrade.dialog.GpServiceUnavailableDialog;
import license.upgrade.dialog.PriceLoadErrorDialog;
import license.upgrade.view.UpgradeActivityView;
import license.upgrade.view.UpgradeView;
import mvp.view.MvpActivity;
import vpn.flatvpn.proxy.unblock.free.R;

/**
 * The licence upgrade screen that the app's upgrade activity extends: a title bar over the app's
 * logo, the list of products with their store prices, a buy and a restore button. It is the view
 * of LicenseUpgradePresenter (which the subclass names with BindPresenter): it asks the presenter
 * for the products when it opens, to buy the chosen one and to restore, and shows what the
 * presenter reports back, with the dialogs of license.upgrade.dialog.
 * <p>
 * The presenter's progress calls come with the tag of what is in progress; each of those shows a
 * progress dialog under its tag until the matching end call dismisses it.
 */
public abstract class UpgradeContext extends MvpActivity<UpgradeActivityView> implements UpgradeView {
    public static final Logger logger = Logger.forClass(UpgradeContext.class);

    /** Tags the presenter passes for the purchase check, the restore and the subscription query. */
    public static final String TAG_PURCHASE = "waiting_for_purchase_iab";
    public static final String TAG_RESTORE = "waiting_for_restore_pro";
    public static final String TAG_SUBS_QUERY = "querying_iab_sub_item";

    public TextView proStateView;
    public ProgressBar loadingPriceView;
    public RadioGroup productsGroup;
    public Button buyButton;
    public Button restoreButton;
    /**
     * Entry i is the product of the radio row at child index i. showInventory fills both together,
     * and getSelectedLicenseInfo relies on that pairing.
     */
    public final List<LicenseInfo> licenseInfos = new ArrayList<>();

    /** The logo shown above the products. */
    public abstract int getLogoResId();

    /** Where the screen was opened from, as the launch intent says. */
    public abstract String getLicenseMedia();

    /** Whether the licence is Pro already; the app answers it from its licence check. */
    public abstract boolean isPlayServicesAvailable();

    /** A payment did not go through; the app offers its own way to contact support. */
    public abstract void showPaymentFailedDialog(String message);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_upgrade);
        logger.info("Open the upgrade screen from " + getLicenseMedia());

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, getString(R.string.upgrade_to_pro))
                .setLeftButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        ImageView logoView = findViewById(R.id.iv_upgrade_logo);
        logoView.setImageResource(getLogoResId());
        proStateView = findViewById(R.id.tv_upgrade_pro_state);
        loadingPriceView = findViewById(R.id.pb_upgrade_loading_price);
        productsGroup = findViewById(R.id.rg_upgrade_products);
        buyButton = findViewById(R.id.btn_upgrade_buy);
        restoreButton = findViewById(R.id.btn_upgrade_restore);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null product is passed if no row is checked.
                getPresenter().showPurchaseInfo(getSelectedLicenseInfo());
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().showRestoreProgress(true);
            }
        });

        // Only the false branch calls the presenter; when true, the products and buttons are
        // hidden from the start.
        if (isPlayServicesAvailable()) {
            showProState(true);
        } else {
            showProState(false);
            getPresenter().showUpgradeResult(LicenseUpgradePresenter.UpgradeSource.ALL, false);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is disposed before the superclass tears down, while the views still exist.
        getPresenter().dispose();
        super.onDestroy();
    }

    /** The product whose row is checked, null while none is. */
    public LicenseInfo getSelectedLicenseInfo() {
        // With nothing checked this is View.NO_ID (-1). Generated ids are always positive, so no
        // row matches and null is returned.
        int checkedId = productsGroup.getCheckedRadioButtonId();
        for (int i = 0; i < productsGroup.getChildCount(); i++) {
            if (productsGroup.getChildAt(i).getId() == checkedId) {
                return licenseInfos.get(i);
            }
        }
        return null;
    }

    /** Pro: the state line instead of the products and buttons. Free: the products and buttons. */
    public void showProState(boolean pro) {
        proStateView.setVisibility(pro ? View.VISIBLE : View.GONE);
        productsGroup.setVisibility(pro ? View.GONE : View.VISIBLE);
        buyButton.setVisibility(pro ? View.GONE : View.VISIBLE);
        restoreButton.setVisibility(pro ? View.GONE : View.VISIBLE);
    }

    /** The products with their prices; the recommended one is checked. */
    @Override
    public void showInventory(List<LicenseInfo> skuInfos, ProductGroup productGroup) {
        // The list and the rows are both cleared first, so index i keeps pairing the two.
        licenseInfos.clear();
        productsGroup.removeAllViews();
        String recommendedId = null;
        // total is used as an index into products, and only when in range. For example, total 1
        // with 3 products picks products[1], while total 3 picks none.
        if (productGroup != null && productGroup.total >= 0 && productGroup.total < productGroup.products.size()) {
            Product recommended = productGroup.products.get(productGroup.total);
            recommendedId = recommended.productId;
        }
        int checkedId = View.NO_ID;
        for (LicenseInfo info : skuInfos) {
            // A null entry gets neither a row nor a list slot, so the pairing holds.
            if (info == null) {
                continue;
            }
            RadioButton row = new RadioButton(this);
            row.setId(View.generateViewId());
            row.setText(getPriceText(info, productGroup));
            productsGroup.addView(row);
            licenseInfos.add(info);
            // The first row is checked by default, and each later row whose payload matches
            // replaces it, so the last match wins. With no recommendation, a row with a null
            // payload also matches, because TextUtils.equals treats two nulls as equal.
            if (checkedId == View.NO_ID || TextUtils.equals(recommendedId, (String) info.payload)) {
                checkedId = row.getId();
            }
        }
        if (checkedId != View.NO_ID) {
            productsGroup.check(checkedId);
        }
        // Buying stays off if no product was added, for example when the list is empty or every
        // entry is null.
        buyButton.setEnabled(!licenseInfos.isEmpty());
    }

    /**
     * The price of a product for its period, then (when the group asks for it) the price per unit
     * period of a subscription, and its discount.
     */
    public String getPriceText(LicenseInfo info, ProductGroup productGroup) {
        Context context = this;
        String text = LicenseConfig.formatPrice(context, info.period, formatMoney(info.offer.price, info.offer.currency));
        if (productGroup != null && productGroup.hasMore && info.kind == LicenseInfo.LicenseKind.ProSubs
                && info.period != null && productGroup.unit != null) {
            SubscriptionPeriod unitPeriod = new SubscriptionPeriod(productGroup.unit, 1);
            // Scales the price by days. For a 12-month price of 48.00 and a one-month unit, if
            // toDays gives 360 and 30, the result is 48.00 * 30 / 360 = 4.00.
            double unitPrice = info.offer.price * unitPeriod.toDays() / info.period.toDays();
            text += "\n" + LicenseConfig.formatPrice(context, unitPeriod, formatMoney(unitPrice, info.offer.currency));
        }
        if (info.discount > 0) {
            // The discount is rounded to a whole number: 33.4 shows as 33 and 33.5 as 34. Zero or
            // less adds no line.
            text += "\n" + getString(R.string.license_upgrade_discount, (int) Math.round(info.discount));
        }
        return text;
    }

    /**
     * Formats in the device's default locale with the product's currency symbol.
     */
    public static String formatMoney(double amount, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (IllegalArgumentException | NullPointerException e) {
            // A null or unknown currency code gives a bare amount with two decimals and a dot, for
            // example 4.5 becomes "4.50".
            return String.format(java.util.Locale.US, "%.2f", amount);
        }
        return format.format(amount);
    }

    /**
     * The tag is both the fragment tag and params.id. There is no cancel button, so the dialog
     * stays until it is hidden under the same tag.
     */
    public void showProgressDialog(String tag) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        ProgressDialogFragment.DialogParams params = new ProgressDialogFragment.DialogParams();
        params.message = getString(R.string.license_upgrade_please_wait);
        params.showCancelButton = false;
        params.id = tag;
        Bundle arguments = new Bundle();
        arguments.putParcelable("parameter", params);
        dialog.setArguments(arguments);
        dialog.showInHost(this, tag);
    }

    public void hideProgressDialog(String tag) {
        // Must get the same tag the dialog was shown with, or the dialog stays up.
        LicenseConfig.dismissFragment(this, tag);
    }

    /** Restore started: its progress, under the tag the presenter gives. */
    @Override
    public void showPrice(String price) {
        // Only showLicenseInfo hides this, and only under TAG_RESTORE, so the tag passed here must
        // be that one.
        showProgressDialog(price);
    }

    /** The prices are being loaded: the loading indicator, and no buying meanwhile. */
    @Override
    public void showSubsPrice(String sub_price) {
        // Buying stays off until hideLoading enables it again.
        loadingPriceView.setVisibility(View.VISIBLE);
        buyButton.setEnabled(false);
    }

    /** The owned purchases are checked before a purchase: its progress, under the given tag. */
    @Override
    public void showProPrice(String price) {
        // Only hideProgress hides this, and only under TAG_PURCHASE.
        showProgressDialog(price);
    }

    /** A subscription turned out not to be valid: the screen shows the licence as it is. */
    @Override
    public void refreshPurchaseState() {
        // Uses the same check as onCreate, so the layout matches a fresh open.
        showProState(isPlayServicesAvailable());
    }

    /** The licence is Pro now. */
    @Override
    public void showPurchaseSuccess() {
        Toast.makeText(this, R.string.license_upgrade_success, Toast.LENGTH_LONG).show();
        showProState(true);
    }

    @Override
    public void showAlreadyOwned() {
        new AlreadyPurchasedDialogFragment().showInHost(this, "AlreadyPurchasedDialogFragment");
    }

    @Override
    public void showInventoryError() {
        new BillingUnavailableDialogFragment().showInHost(this, "BillingUnavailableDialogFragment");
    }

    @Override
    public void showServiceUnavailable() {
        new GpServiceUnavailableDialogFragment().showInHost(this, "GpServiceUnavailableDialogFragment");
    }

    /** Prices are held back (the presenter was asked not to load them): loading stays shown. */
    @Override
    public void showProcessing() {
        // Same as loading prices: the indicator shows and buying is off until hideLoading.
        showSubsPrice(null);
    }

    @Override
    public void showPriceLoadError() {
        new PriceLoadErrorDialogFragment().showInHost(this, "PriceLoadErrorDialogFragment");
    }

    /** The restore has its answer: its progress goes. */
    @Override
    public void showLicenseInfo() {
        hideProgressDialog(TAG_RESTORE);
    }

    @Override
    public void showErrorMessage(String message) {
        showPaymentFailedDialog(message);
    }

    /** The restore found no purchase. */
    @Override
    public void showLoading() {
        Toast.makeText(this, R.string.license_upgrade_no_purchase_found, Toast.LENGTH_LONG).show();
    }

    /** Loading is over: the prices' indicator and the subscription query's progress go. */
    @Override
    public void hideLoading() {
        loadingPriceView.setVisibility(View.GONE);
        // Buying is enabled again only if products were added, matching showInventory.
        buyButton.setEnabled(!licenseInfos.isEmpty());
        hideProgressDialog(TAG_SUBS_QUERY);
    }

    /** No network: nothing can be bought or restored. */
    @Override
    public void showProgress() {
        Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
    }

    /** The check before a purchase has its answer: its progress goes. */
    @Override
    public void hideProgress() {
        hideProgressDialog(TAG_PURCHASE);
    }

    /** A subscription is being checked with the order server: its progress, under the given tag. */
    @Override
    public void showSuccessMessage(String message) {
        // Only hideLoading dismisses a dialog shown here, and only when the tag is TAG_SUBS_QUERY.
        showProgressDialog(message);
    }

    /**
     * Public static and with no members of their own, so the fragment manager can recreate them by
     * class name.
     */
    public static class AlreadyPurchasedDialogFragment extends AlreadyPurchasedDialog {
    }

    public static class BillingUnavailableDialogFragment extends BillingUnavailableDialog {
    }

    public static class GpServiceUnavailableDialogFragment extends GpServiceUnavailableDialog {
    }

    public static class PriceLoadErrorDialogFragment extends PriceLoadErrorDialog {
    }
}
