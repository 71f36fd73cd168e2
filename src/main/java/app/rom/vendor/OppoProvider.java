/*
 * Reports the ROM version from the ro.build.version.opporom system property. getInstance lazily
 * creates one shared instance with double-checked locking on the class.
 */
package app.rom.vendor;

import app.support.Logger;
import app.system.AppUtils;

public class OppoProvider extends VersionProviders.DefaultProvider {
    public static final Logger LOG = Logger.create(Logger.xorDecode(""));
    public static OppoProvider instance;
    public static OppoProvider getInstance() {
        if (instance == null) {
            synchronized (OppoProvider.class) {
                if (instance == null) {
                    instance = new OppoProvider();
                }
            }
        }
        return instance;
    }
    @Override
    public String getVersion() {
        return AppUtils.getSystemProperty("ro.build.version.opporom");
    }
}
