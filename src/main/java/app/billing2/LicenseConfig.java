/*
 * Static helpers around one shared BillingClient held in a public static field. They close a
 * tagged dialog, read the first Google account name, check an RSA signature over purchase data,
 * turn a price and subscription period into display text, copy a native library out of the
 * installed APKs, and build immutable collections. Only getAccountName reads the shared field, and
 * it returns null until some caller assigns billing, which is what isInited tests. The other
 * methods take everything they need as arguments and keep no state of their own.
 */
package app.billing2;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.util.BillingHelper;

import app.ui.dialog.AlertDialogFragment;
import app.billing.BillingClient;

import java8.util.Lists;
import java8.util.Sets;

import app.billing.model.SubscriptionPeriod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.prefs.DeviceUtils;

import vpn.flatvpn.proxy.unblock.free.R;

public final class LicenseConfig {

    /**
     * Null until set from outside; getAccountName takes its application context from here.
     */
    public static BillingClient billing;

    /**
     * Looks up the fragment by tag in the support fragment manager; a fragment under that tag that
     * is not a DialogFragment makes the cast throw ClassCastException.
     */
    public static void dismissFragment(FragmentActivity fragmentManager, String tag) {
        DialogFragment fragment = (DialogFragment) fragmentManager.getSupportFragmentManager().findFragmentByTag(tag);
        // Nothing is registered under the tag, so there is nothing to close.
        if (fragment == null) {
            return;
        }
        // An AlertDialogFragment is handed the activity through onHostAttached and is not
        // dismissed here.
        if (fragment instanceof AlertDialogFragment) {
            ((AlertDialogFragment) fragment).onHostAttached(fragmentManager);
        } else {
            // Any exception from dismiss is swallowed, so the caller continues either way.
            try {
                fragment.dismiss();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns the name of the first account of type com.google, or null when billing is unset,
     * GET_ACCOUNTS is not granted, or no such account exists.
     */
    public static String getAccountName() {
        if (!isInited()) {
            return null;
        }
        Context context = billing.getApplicationContext();
        String[] permission = new String[]{Manifest.permission.GET_ACCOUNTS};
        boolean isGranted = true;
        int SDK_INT = Build.VERSION.SDK_INT;
        // Runtime permission checks apply from API 23; below that the permission counts as granted
        // at install, so isGranted stays true.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                throw new IllegalArgumentException("Can't check permissions for null context");
            }
            // Walks the one-element permission array; any entry not granted clears isGranted.
            int i = 0;
            while (i < 1) {
                i++;
                if (ContextCompat.checkSelfPermission(context, permission[i - 1]) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
        } else {
            Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");
        }

        if (isGranted) {
            // With several Google accounts, only the first one AccountManager returns is used.
            AccountManager accountMng = AccountManager.get(context.getApplicationContext());
            Account[] accounts = accountMng.getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } else {
            DeviceUtils.log.error("No permission get accounts: " + Manifest.permission.GET_ACCOUNTS);
        }

        return null;
    }

    /**
     * Returns true only when all three strings are non-empty and the Base64-decoded signature
     * verifies as SHA1withRSA over signedData under the key. A key with a bad specification raises
     * IOException instead of returning false, and missing RSA or SHA1withRSA support becomes a
     * RuntimeException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            PublicKey key;
            String msg;
            try {
                // The key is read as Base64 of an X.509 SubjectPublicKeyInfo encoding; bad Base64
                // here is not caught, so its IllegalArgumentException reaches the caller.
                byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
                key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                msg = "Invalid key specification: " + e;
                BillingHelper.logWarn("IABUtil/Security", msg);
                throw new IOException(msg);
            }

            byte[] signatureBytes;
            try {
                // Malformed Base64 in the signature yields false, not an exception.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                BillingHelper.logWarn("IABUtil/Security", "Base64 decoding failed.");
                return false;
            }

            try {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(key);
                // getBytes uses the platform default charset, UTF-8 on Android, so signedData must
                // be byte-for-byte the string that was signed.
                verifier.update(signedData.getBytes());
                if (!verifier.verify(signatureBytes)) {
                    BillingHelper.logWarn("IABUtil/Security", "Signature verification failed.");
                    return false;
                } else {
                    return true;
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                msg = "Invalid key specification.";
            } catch (SignatureException e) {
                msg = "Signature exception.";
            }

            // Reached only after InvalidKeyException or SignatureException, with msg set by the
            // matching catch.
            BillingHelper.logWarn("IABUtil/Security", msg);
            return false;
        }
        BillingHelper.logWarn("IABUtil/Security", "Purchase verification failed: missing data.");
        return false;
    }

    /**
     * Builds price text for a subscription period; a null period or a unit outside the listed
     * cases returns price unchanged.
     */
    public static String formatPrice(Context resources, SubscriptionPeriod period, String price) {
        if (period == null) {
            return price;
        }
        switch (period.unit) {
            case DAY: {
                // A single unit uses a one-argument string with the price. For a count of 3 months
                // the result is the price, " / ", and the month_number plural formatted with 3.
                if (period.count == 1) {
                    return resources.getString(R.string.price_per_day, price);
                }
                return price + " / " + resources.getResources().getQuantityString(R.plurals.day_number, period.count, period.count);
            }
            case WEEK: {
                if (period.count == 1) {
                    return resources.getString(R.string.price_per_week, price);
                }
                return price + " / " + resources.getResources().getQuantityString(R.plurals.week_number, period.count, period.count);
            }
            case MONTH: {
                if (period.count == 1) {
                    return resources.getString(R.string.price_per_month, price);
                }
                return price + " / " + resources.getResources().getQuantityString(R.plurals.month_number, period.count, period.count);
            }
            case YEAR: {
                if (period.count == 1) {
                    return resources.getString(R.string.price_per_year, price);
                }
                return price + " / " + resources.getResources().getQuantityString(R.plurals.year_number, period.count, period.count);
            }
            case LIFETIME: {
                // Lifetime ignores both count and price.
                return resources.getString(R.string.lifetime);
            }
            default: {
                return price;
            }
        }
    }

    public static boolean isInited() {
        return billing != null;
    }

    // Copies the named native library for the first matching ABI found in the installed APKs to outputFile.
    public static boolean extractNativeLibrary(Context context, String fileName, File outputFile) throws IOException {
        // A set, so a split path equal to sourceDir is opened once.
        HashSet<String> apks = new HashSet<>();
        if (context.getApplicationInfo().sourceDir != null)
            apks.add(context.getApplicationInfo().sourceDir);
        if (context.getApplicationInfo().splitSourceDirs != null)
            apks.addAll(Arrays.asList(context.getApplicationInfo().splitSourceDirs));

        // The outer loop follows the device's ABI preference order, so the most preferred ABI
        // found in any APK wins over a less preferred one.
        for (String abi : Build.SUPPORTED_ABIS) {
            for (String apk : apks) {
                try (ZipFile apkFile = new ZipFile(new File(apk), ZipFile.OPEN_READ)) {
                    // For fileName foo this gives lib/<abi>/libfoo.so; File.separatorChar is '/'
                    // on Android, matching zip entry names.
                    String libPath = "lib" + File.separatorChar + abi + File.separatorChar + System.mapLibraryName(fileName);

                    ZipEntry zipEntry = apkFile.getEntry(libPath);
                    if (zipEntry != null) {
                        Log.d("WireGuard/SharedLibraryLoader", "Extracting apk:/" + libPath + " to " + outputFile.getAbsolutePath());
                        // outputFile is overwritten from the start, and both streams close even if
                        // copying throws.
                        try (FileOutputStream fos = new FileOutputStream(outputFile); InputStream is = apkFile.getInputStream(zipEntry)) {
                            byte[] buf = new byte[32 * 1024];
                            int numBytesRead;
                            while ((numBytesRead = is.read(buf)) != -1) {
                                fos.write(buf, 0, numBytesRead);
                            }
                            // Forces the bytes to storage before returning, so a loader opening
                            // the file right after sees the whole library.
                            fos.getFD().sync();
                            return true;
                        }
                    }
                }
            }
        }

        // No supported ABI had the library in any of the APKs.
        return false;
    }

    // Immutable set holding the given elements.
    public static <E> Set<E> setOf(E... elements) {
        return Sets.of(elements);
    }

    // Immutable list holding the given elements.
    public static <E> List<E> listOf(E... elements) {
        return Lists.of(elements);
    }
}
