/*
 * Runnable that reports a failed connect request with error type 1 and code 0.
 * QueryConnectionInfoTask posts it when the error fields of a response can't be read.
 */
package app.network.server;

public final class GenericErrorTask implements Runnable {
        public final UiHandler.Listener callback;

        public GenericErrorTask(UiHandler.Listener callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.onConnectRequested(false, null,
                    new UiHandler.Range(1, 0, null));
        }
    }
