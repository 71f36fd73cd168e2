package app.startup;

import app.remoteconfig.ConfigStore;

import vpn.xnetwork.application.MainApplication;

/**
 * Holds the MainApplication as a ConfigStore, exposing it through a final field set in the
 * constructor.
 */
public class AppHolder implements ConfigStore {
    public final MainApplication application;

    public AppHolder(MainApplication mainApplication) {
        this.application = mainApplication;
    }
}
