/*
 * Runnable that reports a failed connect request with error type 5 and code 301003.
 * QueryConnectionInfoTask posts it when a response carries no usable connection config.
 */
package app.network.server;

import app.network.server.UiHandler.Listener;
import app.network.server.UiHandler.Range;

public final class ServerErrorTask implements Runnable {
        public final Listener callback;

        public ServerErrorTask(Listener callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.onConnectRequested(false, null,
                    new Range(5, 301003, null));
        }
    }
