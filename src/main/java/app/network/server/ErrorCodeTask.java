/*
 * Runnable that reports a failed connect request carrying the server's error type and code, for
 * example type 2 with code 401001. In this class the Range's third value is always null.
 */
package app.network.server;

import app.network.server.UiHandler.Listener;
import app.network.server.UiHandler.Range;

/**
     * Provide error code to UI
     */
    public final class ErrorCodeTask implements Runnable {
        public final Listener callback;
        public final int errorType;
        public final int errorCode;

        public ErrorCodeTask(Listener callback, int errorType, int errorCode) {
            this.callback = callback;
            this.errorType = errorType;
            this.errorCode = errorCode;
        }

        @Override
        public final void run() {
            callback.onConnectRequested(false, null,
                    new Range(errorType, errorCode, null));
        }
    }
