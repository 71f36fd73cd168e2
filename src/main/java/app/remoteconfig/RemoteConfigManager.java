/*
 * Process-wide singleton over RemoteConfigBase, created lazily with double-checked locking; the
 * volatile field makes the fully built instance visible to other threads.
 */
package app.remoteconfig;

public class RemoteConfigManager extends RemoteConfigBase {
    public static volatile RemoteConfigManager instance;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }
}
