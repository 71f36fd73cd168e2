/*
 * Vendor version provider that returns a fixed string instead of reading a system property.
 */
package app.rom.vendor;

import app.support.Logger;

public class ZteProvider extends VersionProviders.DefaultProvider {
    public static ZteProvider instance;
    static {
        Logger.create(Logger.xorDecode(""));
    }
    @Override
    public String getVersion() {
        return "";
    }
}
