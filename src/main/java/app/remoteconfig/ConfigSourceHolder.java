/*
 * Keeps the client info and the store it is given; the manager argument is accepted but not
 * stored.
 */
package app.remoteconfig;

public class ConfigSourceHolder implements ConfigMarker {
    public final ClientInfo settings;
    public final ConfigStore store;

    public ConfigSourceHolder(RemoteConfigManager creator, ClientInfo conf, ConfigStore store) {
        settings = conf;
        this.store = store;
    }
}
