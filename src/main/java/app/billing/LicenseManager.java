/*
 * Keeps the app's single license in preferences as DES-encrypted JSON, using a key built from the
 * device's Android ID plus a fixed suffix, and exposes it through a process-wide singleton.
 * getLicense decrypts and parses the stored text into the License subclass that matches its type
 * code. setLicense serialises a license back, skips unchanged values, records a downgrade code and
 * posts a change event and an analytics event. Dates are stored as "yyyy-MM-dd HH:mm:ss" text in
 * the default time zone and read back as epoch milliseconds.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.billing.model.FreeLicense;
import app.billing.model.LifetimeLicense;
import app.billing.model.License;
import app.billing.model.LicenseType;
import app.billing.model.PaymentState;
import app.billing.model.PlaySubscriptionLicense;
import app.billing.model.PurchaseSource;
import app.billing.model.TimedLicense;
import app.billing.model.TrialLicense;
import app.support.Logger;
import app.support.Prefs;
import d.i.a.analytics.AnalyticsManager;
import d.i.a.crypto.DesCrypto;
import app.system.AppUtils;
import app.system.HexUtils;
import app.system.TextHelper;

import org.greenrobot.eventbus.EventBus;

import java.security.Key;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores and loads the app's license.
 */
public class LicenseManager {
    public static final Logger LOG = Logger.create(Logger.xorDecode(""));
    /**
     * Appended to the Android ID to form the key for every stored license, so a change here makes
     * stored licenses decrypt under a different key.
     */
    public static final String CACHE_KEY_SUFFIX = DesCrypto.decryptWithDefaultKey("");

    /**
     * Holds only the application context, since the constructor converts whatever context it is
     * given.
     */
    @SuppressLint("StaticFieldLeak")
    public static LicenseManager instance;

    public static class LicenseStatusEvent {
        public LicenseStatusEvent(License oldLicense, License newLicense) {

        }
    }

    public Context context;
    public Prefs store;
    public String cacheKey;

    /**
     * Lazily creates the one instance under a class lock, and contexts passed on later calls are
     * ignored.
     */
    public static LicenseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseManager.class) {
                if (instance == null) {
                    instance = new LicenseManager(context);
                }
            }
        }

        return instance;
    }

    public LicenseManager(Context context) {
        this.context = context.getApplicationContext();
        store = new Prefs("LicenseProfile");

        // A null Android ID becomes an empty string, so the key is then the suffix alone.
        this.cacheKey = TextHelper.nullToEmpty(AppUtils.getAndroidId(this.context))
            + CACHE_KEY_SUFFIX;
    }

    public License getLicense() {
        // Returns null when nothing is stored, when decryption yields null, or when the JSON lacks
        // a required key. An unknown type or status code throws IllegalArgumentException out of
        // parseLicense instead, because only JSONException is caught.
        String encrypted = store.getString(context, "LicenseInfo", null);
        if (encrypted == null) {
            return null;
        }
        String json = DesCrypto.decrypt(cacheKey, encrypted);
        if (json == null) {
            return null;
        }
        License license = null;
        try {
            license = parseLicense(new JSONObject(json));
        } catch (JSONException e) {
            LOG.errorThrowable(e);
        }
        return license;
    }

    public final License parseLicense(JSONObject object) throws JSONException {
        // Type codes run from -1 to 3, and the same codes are written by setLicense through
        // getType().code.
        int typeValue = object.getInt("type");
        LicenseType licenseType;
        switch (typeValue) {
            case -1:
                licenseType = LicenseType.Unknown;
                break;
            case 0:
                licenseType = LicenseType.Free;
                break;
            case 1:
                licenseType = LicenseType.ProLifetime;
                break;
            case 2:
                licenseType = LicenseType.ProSubs;
                break;
            case 3:
                licenseType = LicenseType.Trial;
                break;
            default:
                throw new IllegalArgumentException("Unexpected LicenseType value, value: " + typeValue);
        }

        // Status must be 1 (OK) or 2 (PENDING), but any source code other than 1 to 3 falls back
        // to NONE without failing.
        int sourceValue = object.getInt("license_source_type");
        int statusValue = object.getInt("status");
        PaymentState paymentState;
        if (statusValue == 1) {
            paymentState = PaymentState.OK;
        } else if (statusValue == 2) {
            paymentState = PaymentState.PENDING;
        } else {
            throw new IllegalArgumentException("Unexpected LicenseStatus value, value: " + statusValue);
        }

        PurchaseSource purchaseSource = PurchaseSource.NONE;
        if (sourceValue == 1) {
            purchaseSource = PurchaseSource.THINK_STORE;
        } else if (sourceValue == 2) {
            purchaseSource = PurchaseSource.PLAY_PRO_KEY;
        } else if (sourceValue == 3) {
            purchaseSource = PurchaseSource.PLAY_PRO_IAB;
        }

        // Lifetime licenses carry only their source and payment state.
        if (licenseType == LicenseType.ProLifetime) {
            License license = new LifetimeLicense();
            license.purchaseSource = purchaseSource;
            license.paymentState = paymentState;
            return license;
        }

        // Unknown (-1) reaches this branch and yields null. Free reads its flag, which defaults to
        // false when the key is absent.
        if (licenseType != LicenseType.ProSubs && licenseType != LicenseType.Trial) {
            if (licenseType == LicenseType.Free) {
                FreeLicense freeLicense = new FreeLicense();
                freeLicense.purchaseSource = purchaseSource;
                freeLicense.paymentState = paymentState;
                freeLicense.enabled = object.has("is_trial_license_created")
                        ? object.getBoolean("is_trial_license_created") : false;
                return freeLicense;
            }
            return null;
        }

        // Trial and subscription licenses need begin_date and end_date keys: getString throws
        // JSONException when one is absent, which getLicense turns into null. An empty date string
        // parses to 0.
        String beginDate = object.getString("begin_date");
        String endDate = object.getString("end_date");
        // The month count is optional, defaults to 0, and is stored in paymentCode.
        int periodMonths = object.optInt("license_period_month", 0);
        TimedLicense timedLicense;
        if (licenseType == LicenseType.ProSubs) {
            PlaySubscriptionLicense subscriptionLicense = new PlaySubscriptionLicense();
            timedLicense = subscriptionLicense;
            timedLicense.purchaseSource = purchaseSource;
            timedLicense.paymentState = paymentState;
            // Subscriptions also need purchase_token, purchase_state_valid and
            // subscription_product_id.
            subscriptionLicense.purchaseToken = object.getString("purchase_token");
            subscriptionLicense.paymentValid = object.getBoolean("purchase_state_valid");
            subscriptionLicense.productId = object.getString("subscription_product_id");
        } else {
            timedLicense = new TrialLicense();
            timedLicense.purchaseSource = purchaseSource;
            timedLicense.paymentState = paymentState;
        }
        timedLicense.startTimeMillis = parseDate(beginDate);
        timedLicense.expiryTimeMillis = parseDate(endDate);
        timedLicense.paymentCode = periodMonths;
        return timedLicense;
    }

    /**
     * Reading the old license first lets an equal license return early, with no write, downgrade
     * code or event. Equality is decided by License.equals.
     */
    public void setLicense(License license) {
        License oldLicense = getLicense();
        if (oldLicense != null && oldLicense.equals(license)) {
            return;
        }
        int downgradeState = 1;
        String encrypted = null;
        JSONObject object = new JSONObject();
        String json = null;
        try {
            // The codes written here are the ones parseLicense reads back, so type, source and
            // status codes must stay in step with its checks.
            object.put("type", license.getType().code);
            object.put("license_source_type", license.purchaseSource.code);
            object.put("status", license.paymentState.code);
            if (license instanceof TimedLicense) {
                TimedLicense timedLicense = (TimedLicense) license;
                object.put("license_period_month", timedLicense.paymentCode);
                long beginDate = timedLicense.startTimeMillis;
                // A date of 0 or less is left out of the JSON.
                if (beginDate > 0L) {
                    object.put("begin_date",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Long.valueOf(beginDate)));
                }
                long endDate = timedLicense.expiryTimeMillis;
                if (endDate > 0L) {
                    object.put("end_date",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Long.valueOf(endDate)));
                }
                if (license instanceof PlaySubscriptionLicense) {
                    PlaySubscriptionLicense subscriptionLicense = (PlaySubscriptionLicense) license;
                    object.put("purchase_token", subscriptionLicense.purchaseToken);
                    object.put("purchase_state_valid", subscriptionLicense.paymentValid);
                    object.put("subscription_product_id", subscriptionLicense.productId);
                }
            } else if (license instanceof FreeLicense) {
                object.put("is_trial_license_created", ((FreeLicense) license).enabled);
            }
            // A JSONException leaves json null, so nothing is stored, but the downgrade code and
            // events below are still produced.
            json = object.toString();
        } catch (JSONException e) {
        }

        if (json != null) {
            // Encrypt the license json before storing it
            Key key = DesCrypto.buildKey(cacheKey);
            if (key != null) {
                try {
                    Cipher cipher = Cipher.getInstance("DES");
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    encrypted = HexUtils.bytesToHex(cipher.doFinal(json.getBytes("UTF8")));
                } catch (Exception e) {
                    DesCrypto.LOG.errorWithThrowable(e.getMessage(), e);
                }
            }
            store.putString(context, "LicenseInfo", encrypted);
        }

        // Downgrade codes: lifetime to free gives 1 for a Play pro key, 2 for the store and 5 for
        // Play in-app. Subscription to free gives 3, trial to free gives 4, and any other change
        // or a first license gives 0.
        if (oldLicense != null) {
            LOG.debug("notifyLicenseChanged, " + oldLicense.getType() + "(" + oldLicense.purchaseSource + ") -> "
                    + license.getType() + "(" + license.purchaseSource + ")");
            LicenseType oldType = oldLicense.getType();
            LicenseType newType = license.getType();
            if (oldType == LicenseType.ProLifetime && newType == LicenseType.Free) {
                PurchaseSource source = oldLicense.purchaseSource;
                if (source != PurchaseSource.PLAY_PRO_KEY) {
                    if (source == PurchaseSource.THINK_STORE) {
                        downgradeState = 2;
                    } else {
                        if (source != PurchaseSource.PLAY_PRO_IAB) {
                            // A lifetime license with source NONE throws here, after the new
                            // license has already been written.
                            throw new IllegalArgumentException("Unexpected licenseSourceType: " + oldLicense.purchaseSource);
                        }
                        downgradeState = 5;
                    }
                }
                notifyDowngraded(downgradeState);
            } else if (oldType == LicenseType.ProSubs && newType == LicenseType.Free) {
                notifyDowngraded(3);
            } else if (oldType == LicenseType.Trial && newType == LicenseType.Free) {
                notifyDowngraded(4);
            } else {
                notifyDowngraded(0);
            }
        } else {
            notifyDowngraded(0);
        }

        // Posted only after the write, so a subscriber that reads getLicense sees the new value.
        EventBus.getDefault().post(new LicenseStatusEvent(oldLicense, license));
        // The analytics value joins the old and new type strings with no separator, and uses
        // "empty" in place of the old type when there was none.
        AnalyticsManager.getInstance().sendEvent("license_change",
                AnalyticsManager.EventParams.createValueMap((oldLicense != null ? (Object) oldLicense.getType() : "empty") + ""
                        + license.getType()));
    }

    /**
     * Returns 0 for null, empty or unparsable text. A fresh formatter is made per call because
     * SimpleDateFormat is not thread-safe.
     */
    public static long parseDate(String dateStr) {
        if (dateStr == null || TextUtils.isEmpty(dateStr)) {
            return 0;
        }
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date dValue = formatter.parse(dateStr);
            return dValue.getTime();
        } catch (ParseException e) {
            LOG.errorWithThrowable("ParseException:", e);
        }
        return 0;
    }

    /**
     * Check whether is in pro version.
     */
    public boolean isProLicense() {
        // Decrypts and parses on every call, so a missing or unreadable license counts as not pro.
        License license = getLicense();
        return license != null && LicenseType.isPro(license.getType());
    }

    public void notifyDowngraded(int downgradeState) {
        // Overwrites the previous code, so only the latest change is kept.
        store.putInt(context, "LicenseDowngraded", downgradeState);
    }
}
