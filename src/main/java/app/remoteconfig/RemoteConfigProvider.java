/*
 * Holds the logger used by EventSender; the constructor ignores its listener, and the nested
 * interface declares nothing.
 */
package app.remoteconfig;

import app.support.Logger;

public class RemoteConfigProvider {
    public interface ProviderListener {
    }

    public static final Logger logger = Logger.create("FirebaseRemoteConfigProvider");

    public RemoteConfigProvider(ProviderListener listener) {
    }

}
