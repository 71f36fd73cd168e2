package app.remoteconfig;

import app.Prefs;

public class RemoteConfigConstants {
    public static final Prefs prefs = new Prefs("app_remote_config");
}
