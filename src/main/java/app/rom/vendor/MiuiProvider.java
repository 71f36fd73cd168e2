/*
 * Vendor version provider whose getVersion returns a system property read through
 * AppUtils.getSystemProperty.
 */
package app.rom.vendor;

import app.support.Logger;
import app.system.AppUtils;

public class MiuiProvider extends VersionProviders.DefaultProvider {
    public static MiuiProvider instance;
    @Override
    public String getVersion() {
        return AppUtils.getSystemProperty("");
    }
    static {
        Logger.create(Logger.xorDecode(""));
    }
}
