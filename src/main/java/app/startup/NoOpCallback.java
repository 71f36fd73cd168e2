package app.startup;

import app.remoteconfig.RemoteConfigProvider;

/**
 * Stateless singleton ProviderListener that overrides nothing; use the shared INSTANCE.
 */
public final class NoOpCallback implements RemoteConfigProvider.ProviderListener {
    public static final NoOpCallback INSTANCE = new NoOpCallback();
}
