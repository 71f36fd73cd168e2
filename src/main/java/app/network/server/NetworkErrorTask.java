/*
 * Runnable that reports a failed connect request with error type 1 and code 0, the same values
 * GenericErrorTask sends. QueryConnectionInfoTask posts it when the HTTP call or its body fails.
 */
package app.network.server;

import app.network.server.UiHandler.Listener;
import app.network.server.UiHandler.Range;

public final class NetworkErrorTask implements Runnable {
        public final Listener callback;

        public NetworkErrorTask(Listener callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.onConnectRequested(false, null,
                    new Range(1, 0, null));
        }
    }
