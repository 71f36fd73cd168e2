/*
 * Runnable that reports a failed connect request with error type 3 and code 301002.
 * QueryConnectionInfoTask posts it when the trial window has passed without a license.
 */
package app.network.server;

import app.network.server.UiHandler.Listener;
import app.network.server.UiHandler.Range;

/**
     * Wrap the error message
     */
    public final class TimeoutErrorTask implements Runnable {
        public final Listener callback;

        public TimeoutErrorTask(Listener callback) {
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("SpellCheckingInspection")
        public final void run() {
            callback.onConnectRequested(false, null,
                    new Range(3, 301002, null));
        }
    }
