/*
 * Reports the ROM version from the ro.vivo.os.version system property. getInstance lazily creates
 * one shared instance with double-checked locking on the class.
 */
package app.rom.vendor;

import android.os.Build;

import app.support.Logger;
import app.system.AppUtils;
import app.main.common.context.AppContext;

public class VivoProvider extends VersionProviders.DefaultProvider {
    static {
        Logger.create(Logger.xorDecode(""));
    }
    public static VivoProvider instance;
    public static boolean isVivo() {
        // The model check is case-sensitive, so "vivo X" matches but "Vivo X" does not; the
        // package check is the fallback.
        return Build.MODEL.contains("vivo")
                || AppUtils.isPackageInstalled(AppContext.context, "");
    }
    public static VivoProvider getInstance() {
        if (instance == null) {
            synchronized (VivoProvider.class) {
                if (instance == null) {
                    instance = new VivoProvider();
                }
            }
        }
        return instance;
    }
    @Override
    public String getVersion() {
        return AppUtils.getSystemProperty("ro.vivo.os.version");
    }
}
