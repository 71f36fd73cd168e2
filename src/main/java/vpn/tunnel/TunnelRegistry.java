/*
 * Lazily created process-wide map from string keys to TunnelConfig objects. getInstance checks for
 * null again inside the lock, so concurrent first calls share one instance.
 */
package vpn.tunnel;

import java.util.HashMap;
import java.util.Map;

public class TunnelRegistry {

    public static final app.support.Logger LOG = app.support.Logger.forClass(TunnelRegistry.class);

    /**
     * Starts empty; each key holds at most one config, and a second put replaces the first.
     */
    public Map<String, TunnelConfig> configs = new HashMap<>();

    public static TunnelRegistry instance;

    public static TunnelRegistry getInstance(){
        if(instance == null) {
            synchronized (TunnelRegistry.class) {
                if (instance == null) {
                    instance = new TunnelRegistry();
                }
            }
        }
        return instance;
    }

}
