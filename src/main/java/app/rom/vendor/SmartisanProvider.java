/*
 * Reports the ROM version from the ro.smartisan.version system property. getInstance lazily
 * creates one shared instance with double-checked locking on the class.
 */
package app.rom.vendor;

import app.support.Logger;
import app.system.AppUtils;

public class SmartisanProvider extends VersionProviders.DefaultProvider {
    static {
        Logger.create(Logger.xorDecode(""));
    }
    public static SmartisanProvider instance;
    @Override
    public String getVersion() {
        return AppUtils.getSystemProperty("ro.smartisan.version");
    }
    public static SmartisanProvider getInstance() {
        if (instance == null) {
            synchronized (SmartisanProvider.class) {
                if (instance == null) {
                    instance = new SmartisanProvider();
                }
            }
        }
        return instance;
    }
}
