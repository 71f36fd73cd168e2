/*
 * Records version codes in the "main" preferences. On upgrade it stores the new code and puts the
 * previous one under last_version_code, which AppInfoPrinter reports. On install it stores the
 * first installed version code.
 */
package app.lifecycle;

import android.app.Application;
import android.content.SharedPreferences;

import app.prefs.PrefStore;

public class UpgradeModule extends AppModule {

    @Override
    public void onVersionUpgrade(Application app, int fromVer, int toVer) {
        PrefStore.setVersionCode(app, toVer);
        SharedPreferences.Editor editor = PrefStore.store.openEditor(app);
        if (editor != null) {
            editor.putInt("last_version_code", fromVer);
            editor.apply();
        }
    }

    @Override
    public void onInstall(Application app, int freshInstallVer) {
        PrefStore.setFreshInstallVersionCode(app, freshInstallVer);
    }
}
