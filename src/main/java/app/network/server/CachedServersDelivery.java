/*
 * Runnable posted to the manager's handler when a fetch finds the server list already populated.
 * It passes the callback the manager and its current serverList, and does nothing when no callback
 * was given.
 */
package app.network.server;

public final class CachedServersDelivery implements Runnable {
    public final ServerListManager manager;
    public final ServerListManager.ServerListCallback callback;

    public CachedServersDelivery(final ServerListManager manager, final ServerListManager.ServerListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback != null) {
            final ServerListManager manager = this.manager;
            this.callback.onServerListReceived(manager, manager.serverList);
        }
    }
}
