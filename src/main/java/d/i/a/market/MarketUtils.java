/*
 * Opens app store pages. openMarketUrl accepts only store detail URLs, may pin the intent to one
 * store package, and falls back to an unpinned intent if the pinned one cannot be handled.
 * buildMarketUrl builds such URLs with a referrer attached. openMarket opens this app's own page
 * and turns failures into MarketException with a localized message.
 */
package d.i.a.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.support.Logger;
import app.system.AppUtils;
import app.rom.vendor.EmuiProvider;

import vpn.flatvpn.proxy.unblock.free.R;

public class MarketUtils {
    public static final Logger LOG = Logger.create("MarketHost");

    public static boolean openMarketUrl(Context context, String url, boolean preferPlayStore) {
        // Continues only for a non-empty URL that starts with one of the two detail-page prefixes,
        // so a market-scheme detail link passes and any ordinary web page fails. Rejected URLs are
        // logged and return false.
        if ((!(TextUtils.isEmpty(url) || !url.startsWith("https://play.google.com/store/apps/details?id=") && !url.startsWith("market://details?id=")))) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            String marketPackage = null;
            // Play Store is pinned only when it is installed. When preferPlayStore is false, the
            // EmuiProvider check picks the package instead. If neither applies, marketPackage
            // stays null, the intent stays unpinned, and the system chooses the handler.
            if (preferPlayStore) {
                if (AppUtils.isPackageInstalled(context, "com.android.vending")) {
                    marketPackage = "com.android.vending";
                }
            } else {
                if (EmuiProvider.isEmui()) {
                    marketPackage = "";
                }
            }
            if (marketPackage != null) {
                intent.setPackage(marketPackage);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    try {
                        // A fresh intent without setPackage lets any app that handles the URL open
                        // it when the pinned store is missing.
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        context.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException ignore) {
                        return false;
                    }
                }
            }
            // Reached only when no package was pinned.
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ignore) {
                return false;
            }
        } else {
            LOG.debug("Not market url. Url: " + url);
            return false;
        }
    }

    public static String buildMarketUrl(MarketType marketType, String pkg, String from, String referredType, String referredId) {
        // The utm pairs are joined with encoded separators (%3D for "=", %26 for "&") so they stay
        // inside the single referrer value. For example, ("home", "banner", "42") gives
        // "&referrer=utm_source%3Dhome%26utm_medium%3Dbanner%26utm_campaign%3D42". The arguments
        // are inserted as given. Every type other than GooglePlay, Unknown included, uses the
        // market scheme.
        return ((marketType == MarketType.GooglePlay) ? ("https://play.google.com/store/apps/details?id=" + pkg) : ("market://details?id=" + pkg)) + "&referrer=utm_source%3D" + from + "%26utm_medium%3D" + referredType + "%26utm_campaign%3D" + referredId;
    }

    public static void openMarket(Context context) throws MarketException {
        try {
            // No NEW_TASK flag is added here. A non-Activity context therefore throws from
            // startActivity, and that lands in the generic branch below.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no installed app handles the link and gets the
            // no-market message. Any other exception gets the open-failed message.
            throw new MarketException(context.getString(R.string.th_dialog_content_no_android_market), e);
        } catch (Exception e2) {
            throw new MarketException(context.getString(R.string.th_dialog_content_open_android_market_failed), e2);
        }
    }

    public static class MarketException extends Exception {
        private static final long serialVersionUID = 1L;

        public MarketException(String message, Exception e) {
            super(message, e);
        }
    }

    public enum MarketType {
        Market,
        GooglePlay,
        Unknown
    }
}
