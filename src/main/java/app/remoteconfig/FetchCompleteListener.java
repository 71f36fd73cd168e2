package app.remoteconfig;

public final class FetchCompleteListener implements d.f.a.c.n.d_2 {
    public static final FetchCompleteListener INSTANCE = new FetchCompleteListener();

    @Override
    public final void a(d.f.a.c.n.i_2 task) {
        if (task.l()) {
            RemoteConfigUtils.logger.info("Fetch and activate succeeded");
            // Records the fetch time and notifies the listener when newly applied values are detected
            synchronized (RemoteConfigUtils.class) {
                RemoteConfigUtils.logger.info("==> onFrcRefreshed");
                RemoteConfigUtils.testKeys = null;
                long lastFT = RemoteConfigUtils.getLong("");
                if (lastFT <= 0) {
                    lastFT = RemoteConfigUtils.getLong("");
                }
                if (RemoteConfigUtils.lastFetchTime <= 0 || RemoteConfigUtils.lastFetchTime != lastFT) {
                    RemoteConfigUtils.lastFetchTime = lastFT;
                    RemoteConfigUtils.UpdateListener listener = RemoteConfigUtils.listener;
                    if (listener != null) {
                        ((EventSender) listener).sendEvents();
                    }
                }
            }
        } else {
            RemoteConfigUtils.logger.info("Fetch failed");
        }
    }
}
