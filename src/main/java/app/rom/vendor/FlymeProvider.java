/*
 * Reports Flyme when ro.build.display.id contains "flyme" in any case, or when a package check
 * passes. The whole display id is returned as the version. getInstance lazily creates one shared
 * instance with double-checked locking on the class.
 */
package app.rom.vendor;

import app.system.AppUtils;
import app.main.common.context.AppContext;

public class FlymeProvider extends VersionProviders.DefaultProvider {
    public static FlymeProvider instance;
    public static boolean isFlyme() {
        String systemProperty = AppUtils.getSystemProperty("ro.build.display.id");
        return systemProperty != null && systemProperty.toLowerCase().contains("flyme")
                || AppUtils.isPackageInstalled(AppContext.context, "");
    }
    public static FlymeProvider getInstance() {
        if (instance == null) {
            synchronized (FlymeProvider.class) {
                if (instance == null) {
                    instance = new FlymeProvider();
                }
            }
        }
        return instance;
    }
    @Override
    public String getVersion() {
        return AppUtils.getSystemProperty("ro.build.display.id");
    }
}
