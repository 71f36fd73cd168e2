/*
 * Finds the user's country code and formats byte counts for display. getCountryCode prefers a
 * stored fake region, then the network country, then the default locale.
 */
package app.prefs;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.support.Logger;
import app.system.AppUtils;

import java.util.Locale;

public class DeviceUtils {

    public static final Logger log = Logger.forClass(DeviceUtils.class);

    public static String getCountryCode(Context context) {
        // A non-empty stored override wins and is returned as stored, without upper-casing.
        if (!TextUtils.isEmpty(PrefStore.getFakeRegion(context))) {
            return PrefStore.getFakeRegion(context);
        }
        Logger appUtilsLog = AppUtils.log;
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
        String countryIso = null;
        // the network country is only used when a SIM country is present
        if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(networkCountryIso)) {
                countryIso = networkCountryIso.toUpperCase();
            }
        }
        if (TextUtils.isEmpty(countryIso)) {
            // Can still be empty when the default locale has no country.
            countryIso = Locale.getDefault().getCountry().toUpperCase();
        }
        return countryIso;
    }

    public static String formatBytes(long count) {
        // The thresholds are strict: 1024 prints "1024 b", 1536 prints "1.50 kb", and 1048576
        // prints "1024.00 kb".
        if (count > 1024 * 1024) {
            return String.format(Locale.US, "%.2f mb", ((float) count) / (1024 * 1024));
        }

        if (count > 1024) {
            return String.format(Locale.US, "%.2f kb", ((float) count) / 1024);
        }

        return "" + count + " b";
    }
}
