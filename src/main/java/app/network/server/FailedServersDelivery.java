/*
 * Runnable posted when the server-list request fails. It calls the callback with the manager and a
 * null list, so receivers must treat null as failure rather than as an empty list. It is skipped
 * when the callback is null.
 */
package app.network.server;

public final class FailedServersDelivery implements Runnable {
    public final ServerListManager manager;
    public final ServerListManager.ServerListCallback callback;

    public FailedServersDelivery(final ServerListManager manager, final ServerListManager.ServerListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback != null) {
            final ServerListManager manager = this.manager;
            this.callback.onServerListReceived(manager, null);
        }
    }
}
