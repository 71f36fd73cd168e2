/*
 * Hooks that application modules implement: install and upgrade with their version codes, three
 * init phases, and remote config ready and updated notices.
 */
package app.lifecycle;

import android.app.Application;

public interface AppLifecycle {

    void onVersionUpgrade(Application app, int fromVersion, int toVersion);

    void onBeforeInit(Application app);

    void onInit(Application app);

    void onAfterInit(Application app);

    void onInstall(Application app, int freshInstallVer);

    void onRemoteConfigReady(Application app);

    void onRemoteConfigUpdated(Application app);

}
