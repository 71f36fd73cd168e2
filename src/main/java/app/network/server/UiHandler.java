/*
 * Holds a lazily created singleton that carries an Android Handler field. It also declares the
 * Listener contract for connect results and the Range type, which holds a min/max pair and a
 * message.
 */
package app.network.server;

import android.os.Handler;

import app.support.Logger;

public class UiHandler {
    public static final Logger logger;
    public static UiHandler instance;
    public Handler handler;

    public static UiHandler getInstance() {
        if (UiHandler.instance == null) {
            synchronized (UiHandler.class) {
                if (UiHandler.instance == null) {
                    UiHandler.instance = new UiHandler();
                }
            }
        }
        return UiHandler.instance;
    }

    static {
        logger = Logger.forClass(UiHandler.class);
    }

    public interface Listener {
        /**
         * Reports a connect result as a success flag, the connection config, and a Range
         * describing the error.
         */
        void onConnectRequested(boolean success, vpn.tunnel.ConnectionConfig connectionConfig, Range errorRange);
    }

    /**
     * Plain holder of an integer min/max pair and a message; nothing checks that min is at most
     * max.
     */
    public static class Range {
        public int min;
        public int max;
        public String message;

        public Range(final int min, final int max, final String message) {
            this.min = min;
            this.max = max;
            this.message = message;
        }
    }
}
