/*
 * Caches the server list and picks a current server from it. requestServerList either hands back
 * the cached list at once or queues a FetchServersTask on one background thread. It fetches again
 * when the list is empty or older than the cache time set in remote config. getInstance lazily
 * creates one shared manager, and getCurrentServer picks a random entry once and keeps it.
 */
package app.network.server;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import vpn.tunnel.TunnelHandle;
import vpn.tunnel.ServerConfig;
import app.support.Logger;
import app.remoteconfig.RemoteConfigManager;

public class ServerListManager {
    public static final Logger LOG = Logger.forClass(ServerListManager.class);

    public interface ServerListCallback {
        void onServerListReceived(ServerListManager handler, List<ServerConfig> serverList);
    }

    /**
     * Compared with SystemClock.elapsedRealtime, so the age counts from boot and ignores changes
     * to the wall clock. On first use the empty list alone is enough to trigger a fetch.
     */
    public long lastFetchTime = 0;
    public boolean needsRefresh = true;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager.
     */
    public final Handler handler = new Handler();

    public final List<ServerConfig> serverList = new ArrayList<>();
    public ServerConfig currentServer;
    public ServerConfig primaryServer;

    public void requestServerList(Context context, ServerListCallback callback) {
        // Example with the default of one hour (3,600,000 ms): a list fetched at 1,000,000 ms is
        // served from cache until elapsed time reaches 4,600,000. The next request after that
        // fetches again.
        if (serverList.isEmpty() || SystemClock.elapsedRealtime() - lastFetchTime >= RemoteConfigManager.getInstance().getTime("app", "ServerListCacheTime", TimeUnit.HOURS.toMillis(1L))) {
            executor.execute(new FetchServersTask(this, callback, context));
        } else if (callback != null) {
            // A cached reply is delivered synchronously on the caller's thread and passes the live
            // list, not a copy.
            callback.onServerListReceived(this, this.serverList);
        }
    }

    // Singleton instance
    public static ServerListManager instance;

    public static ServerListManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a manager.
            synchronized (ServerListManager.class) {
                if (instance == null) {
                    instance = new ServerListManager();
                }
            }
        }
        return instance;
    }




    // Picks a random server once and keeps it as the current one.
    public ServerConfig getCurrentServer() {
        if (currentServer != null) {
            return currentServer;
        }

        if (serverList == null || serverList.isEmpty()) {
            return null;
        }

        currentServer = serverList.get(new Random().nextInt(serverList.size()));
        return currentServer;
    }

    public static class ContextHolder implements TunnelHandle {
        public Context appContext;

        public ContextHolder(Context context) {
            // Keeps the application context rather than the one passed in, so the holder does not
            // hold on to a shorter-lived context.
            this.appContext = context.getApplicationContext();
        }

        @Override
        public Context getContext() {
            return appContext;
        }
    }
}
