package app.rom.vendor;

import app.base.core.Logger;

public class EmptyProvider extends VersionProviders.DefaultProvider {
    public static EmptyProvider instance;
    static {
        Logger.create(Logger.tagFor(""));
    }
    @Override
    public String getVersion() {
        return "";
    }
}
