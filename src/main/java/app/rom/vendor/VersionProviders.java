/*
 * Holds the VersionSource contract, a static slot for a chosen provider, and DefaultProvider,
 * whose null version the vendor providers override.
 */
package app.rom.vendor;

import app.support.Logger;

public class VersionProviders {
    static {
        Logger.create(Logger.xorDecode(""));
    }
    public static VersionSource provider;
    public static class DefaultProvider implements VersionSource {
        @Override public String getVersion() {
            return null;
        }
    }
    
    public interface VersionSource {
        String getVersion();
    }
}
