package app.rom.vendor;

import app.support.Logger;

public class EmptyProvider extends VersionProviders.DefaultProvider {
    public static EmptyProvider instance;
    static {
        Logger.create(Logger.xorDecode(""));
    }
    @Override
    public String getVersion() {
        return "";
    }
}
