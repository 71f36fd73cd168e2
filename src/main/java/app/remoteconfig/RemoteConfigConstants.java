/*
 * A Prefs store named "app_remote_config", created once when the class loads.
 */
package app.remoteconfig;

import app.support.Prefs;

public class RemoteConfigConstants {
    public static final Prefs prefs = new Prefs("app_remote_config");
}
