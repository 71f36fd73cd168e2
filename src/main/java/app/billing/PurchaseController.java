/*
 * Handles purchase work on top of OrderClient. It parses product definitions from JSON, and it
 * reports a finished purchase to the server on a background thread, saving success in preferences.
 * It also queries a Play subscription in a BaseAsyncTask whose result drives the upgrade view. The
 * shared instance holds the application context, a Prefs store named PurchaseProfile and the
 * OrderClient singleton. Callbacks are typed as empty marker interfaces and cast to concrete
 * classes where they are used, so callers must pass objects of those classes.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import app.support.Logger;
import app.support.Prefs;
import d.i.a.task.BaseAsyncTask;

import app.billing.error.BillingException;
import app.billing.model.InAppProduct;
import app.billing.model.PayMethod;
import app.billing.model.PlaySubscriptionLicense;
import app.billing.model.Product;
import app.billing.model.SubscriptionPeriod;
import app.billing.model.SubscriptionProduct;

import license.upgrade.billing.EmptyBillingCallback;
import license.upgrade.billing.UpgradeViewCallback;
import license.upgrade.view.UpgradeView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase flow controller
 */
public class PurchaseController {

    public static final Logger logger = Logger.create("ThinkPurchaseController");

    public static PurchaseController instance;

    public Context context;
    public Prefs prefs;

    public OrderClient orderClient;

    /**
     * The OrderClient is fetched with the application context, so both singletons hold the same
     * context.
     */
    public PurchaseController(Context context) {
        this.context = context.getApplicationContext();
        prefs = new Prefs("PurchaseProfile");
        orderClient = OrderClient.getInstance(this.context);
    }

    /**
     * Same double-checked creation as OrderClient: the first caller's context is the one kept.
     */
    public static PurchaseController getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseController.class) {
                if (instance == null) {
                    instance = new PurchaseController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a SubscriptionProduct when iab_item_type is subs in any case, and an InAppProduct
     * otherwise. It returns null when a required key is missing or the period can't be parsed.
     */
    public static Product parseProduct(JSONObject productJson) {
        try {
            Product product;
            String type = productJson.getString("iab_item_type");
            String productId = productJson.getString("product_item_id");
            // discount_percent is optional: optDouble gives 0.0 when the key is absent or not a
            // number.
            double discount = productJson.optDouble("discount_percent", 0.0);
            if ("subs".equalsIgnoreCase(type)) {
                String subscription_period = productJson.getString("subscription_period");
                // The period string is trimmed first; parse returns null for anything shorter than
                // two characters, which drops the whole product.
                SubscriptionPeriod period = SubscriptionPeriod.parse(subscription_period.trim());
                if (period == null) {
                    return null;
                }
                product = new SubscriptionProduct(productId, period, discount);

                // optBoolean reads a missing flag as false. When the flag is true, free_trial_days
                // becomes required, and its absence makes the whole parse return null.
                boolean supportFreeTrial = productJson.optBoolean("support_free_trial");
                if (supportFreeTrial) {
                    SubscriptionProduct subs = (SubscriptionProduct) product;
                    subs.supportsFreeTrial = true;
                    subs.freeTrialDays = productJson.getInt("free_trial_days");
                }
            } else {
                product = new InAppProduct(productId, discount);
            }
            return product;
        } catch (JSONException e) {
            // Any missing required key ends up here, so callers get null rather than an exception.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stored under is_user_purchase_tracked in the PurchaseProfile prefs; trackPurchaseAsync calls
     * this with true after the server confirms a track.
     */
    public void setUserPurchaseTracked(boolean tracked) {
        prefs.putBoolean(context, "is_user_purchase_tracked", tracked);
    }

    /**
     * Runs OrderClient.trackPurchase on a new thread so the blocking request stays off the
     * caller's thread, and returns at once without reporting a result.
     */
    public void trackPurchaseAsync(final String productId, final PayMethod payMethod,
                                   final String orderId, final String paykey, final String email,
                                   final TrackCallback callback) {
        // perform track purchase
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    boolean isTracked = orderClient.trackPurchase(productId, payMethod, orderId,
                            paykey, email);
                    if (isTracked) {
                        // The stored flag is set only when the server confirmed the track; a false
                        // return, such as for an empty orderId, leaves it as it was.
                        setUserPurchaseTracked(true);
                    }
                    // A non-null callback must be an EmptyBillingCallback, or the cast throws
                    // ClassCastException on this thread.
                    if (callback != null) {
                        EmptyBillingCallback trackCallback = (EmptyBillingCallback) callback;
                        LicenseUpgradePresenter.logger.info("====> Track user purchase success");
                    }

                } catch (BillingException e) {
                    // Server or JSON errors and network errors are handled alike: they are logged,
                    // the flag is left unchanged and nothing is rethrown.
                    logger.errorWithThrowable("Failed to track purchase with error ", e);
                    if (callback != null) {
                        EmptyBillingCallback trackCallback = (EmptyBillingCallback) callback;
                        LicenseUpgradePresenter.logger.info("====> Track user purchase failed");
                    }

                } catch (IOException e) {
                    logger.errorWithThrowable("failed to track purchase for network io error ", e);
                    if (callback != null) {
                        EmptyBillingCallback trackCallback = (EmptyBillingCallback) callback;
                        LicenseUpgradePresenter.logger.info("====> Track user purchase failed");
                    }
                }
            }
        }).start();
    }

    /**
     * Looks up a Play subscription through OrderClient and updates the upgrade screen with the
     * outcome. Callers must assign callback themselves, because the constructor does not set it.
     */
    public static class QueryPurchaseTask extends BaseAsyncTask {

        /**
         * Stays null unless the caller assigns it, and while it is null onResult does nothing.
         */
        public QueryCallback callback;

        /**
         * Holds only the application context, so the static nested task keeps no activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        public Context context;
        public String packageName;
        public String productId;
        public String purchaseToken;

        public QueryPurchaseTask(Context context, String package_name, String product_id, String purchase_token) {
            this.context = context.getApplicationContext();
            this.packageName = package_name;
            this.productId = product_id;
            this.purchaseToken = purchase_token;
        }

        @Override
        public void onStart() {
        }

        @Override
        public Object doWork(Object[] ps) {
            PlaySubscriptionLicense purchase = null;
            try {
                OrderClient client = OrderClient.getInstance(context);
                purchase = client.querySubscription(packageName, productId, purchaseToken);

            } catch (BillingException | IOException e) {
                logger.errorThrowable(e);

            }
            return purchase;
        }

        @Override
        public void onResult(Object result) {
            // result is the PlaySubscriptionLicense, or the null, that doWork returned.
            PlaySubscriptionLicense purchase = (PlaySubscriptionLicense) result;
            if (callback != null) {
                // callback must be an UpgradeViewCallback, since its view and its presenter are
                // used below.
                UpgradeViewCallback viewCallback = (UpgradeViewCallback) callback;
                // On failure only the loading indicator is hidden, and no error is shown.
                if (purchase == null) {
                    LicenseUpgradePresenter.logger.info("====> Query user purchase failed");
                    viewCallback.view.hideLoading();
                } else {
                    LicenseUpgradePresenter.logger.debug("====> Query user purchase Success");
                    UpgradeView view = (UpgradeView) viewCallback.presenter.view;
                    // If the presenter has no view, the result is dropped without updating the
                    // license.
                    if (view != null) {
                        // only a paid and not yet expired subscription upgrades the license
                        if (purchase.paymentValid && purchase.expiryTimeMillis > System.currentTimeMillis()) {
                            viewCallback.presenter.license.setLicense(purchase);
                            view.hideLoading();
                            view.showPurchaseSuccess();
                        } else {
                            LicenseUpgradePresenter.logger.info("Pro subs is invalid now");
                            view.hideLoading();
                            view.refreshPurchaseState();
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty marker type that QueryPurchaseTask casts to UpgradeViewCallback before use.
     */
    public interface QueryCallback {
    }

    /**
     * An empty marker type that trackPurchaseAsync casts to EmptyBillingCallback.
     */
    public interface TrackCallback {
    }

}
