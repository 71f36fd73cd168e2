package app.rom.vendor;

import app.support.Logger;
import app.system.AppUtils;

public class BlankProvider extends VersionProviders.DefaultProvider {
    public static BlankProvider instance;
    @Override
    public String getVersion() {
        return AppUtils.getSystemProperty("");
    }
    static {
        Logger.create(Logger.xorDecode(""));
    }
}
