package app.remoteconfig;

import android.os.SystemClock;

public final class InitTimeLogger implements d.f.a.c.n.d_2 {
    public final long startTime;

    public InitTimeLogger(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void a(d.f.a.c.n.i_2 completedTask) {
        RemoteConfigUtils.logger.info("Init FRC, used time: " + (SystemClock.elapsedRealtime() - startTime));
    }
}
