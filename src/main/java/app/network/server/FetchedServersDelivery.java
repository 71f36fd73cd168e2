/*
 * Runnable posted after a successful fetch. It passes the callback the manager and its freshly
 * replaced serverList, which is the same list object the manager keeps. It does nothing if the
 * callback is null.
 */
package app.network.server;

public final class FetchedServersDelivery implements Runnable {
    public final ServerListManager manager;
    public final ServerListManager.ServerListCallback callback;

    public FetchedServersDelivery(final ServerListManager manager, final ServerListManager.ServerListCallback callback) {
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
