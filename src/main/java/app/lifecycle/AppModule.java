/*
 * Gives every AppLifecycle hook an empty body, so a subclass overrides only the phases it needs.
 */
package app.lifecycle;

import android.app.Application;

public class AppModule implements AppLifecycle {
    /**
     * Empty bodies mean a hook that a subclass leaves alone does nothing, rather than failing.
     */
    @Override
    public void onVersionUpgrade(Application app, int fromVersion, int toVersion) {

    }

    @Override
    public void onBeforeInit(Application app) {

    }

    @Override
    public void onInit(Application app) {

    }

    @Override
    public void onAfterInit(Application app) {

    }

    @Override
    public void onInstall(Application app, int freshInstallVer) {

    }

    @Override
    public void onRemoteConfigReady(Application app) {

    }

    @Override
    public void onRemoteConfigUpdated(Application app) {

    }
}
