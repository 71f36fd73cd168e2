/*
 * Reads the EMUI version from the ro.build.version.emui system property. The ROM counts as EMUI
 * when that property is non-empty or when AppUtils reports a given package as installed.
 */
package app.rom.vendor;

import android.text.TextUtils;

import app.support.Logger;
import app.system.AppUtils;
import app.main.common.context.AppContext;

public class EmuiProvider extends VersionProviders.DefaultProvider {
    static {
        Logger.create(Logger.xorDecode(""));
    }
    public static EmuiProvider instance;
    public static boolean isEmui() {
        return !TextUtils.isEmpty(getEmuiVersion())
                || AppUtils.isPackageInstalled(AppContext.context, "");
    }
    public static String getEmuiVersion() {
        return AppUtils.getSystemProperty("ro.build.version.emui");
    }
    @Override
    public String getVersion() {
        return getEmuiVersion();
    }
}
