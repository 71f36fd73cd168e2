package vpn.tunnel;

import android.content.Context;

/**
 * What the tunnel side holds of the app: its context (ServerListManager.ContextHolder), through
 * which the tunnel's config reads the app's settings.
 */
public interface TunnelHandle {
    Context getContext();
}
