/*
 * Runs QueryConnectionInfoTask against a local ApiServer that serves stubs/servers.json. The
 * trial's start time is stored under "tb_time" in the "main" preferences before each run. Each
 * listener answer is kept as success, config and error range. The ApiServer's request log shows
 * whether /connection_info was asked.
 */
package app.network.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.billing.LicenseManager;
import d.i.a.analytics.AnalyticsManager;
import standin.api.ApiServer;
import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;

/**
 * The trial gate of a connect: once the trial is over, or when its beginning lies ahead (the clock
 * was set back), a user whose licence is not Pro is refused before the API is asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrialGateTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;
    private ApiServer api;
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The analytics singleton, the licence manager and UiHandler are static and shared. So
        // each one is set again here, and the licence manager is cleared so it is rebuilt for this
        // test.
        AnalyticsManager.getInstance().application = app;
        LicenseManager.instance = null;
        api = new ApiServer(Paths.get("stubs/servers.json"));
        api.start();
        app.getSharedPreferences("main", 0).edit().putString("api_base_url", api.getBaseUrl()).commit();
        // A handler on the main looper means the listener's answer runs only when the test idles
        // that looper.
        UiHandler.getInstance().handler = new Handler(Looper.getMainLooper());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void connectWithTrialStartedDaysAgo(long days) {
        // A negative count puts the start in the future: with -1 the stored time is now +
        // 86,400,000 ms.
        app.getSharedPreferences("main", 0).edit().putLong("tb_time", System.currentTimeMillis() - days * DAY).commit();
        UiHandler.Listener listener = new UiHandler.Listener() {
            @Override
            public void onConnectRequested(boolean success, ConnectionConfig connectionConfig, UiHandler.Range errorRange) {
                answers.add(new Object[]{success, connectionConfig, errorRange});
            }
        };
        // run is called directly, so the task works on the test's thread. The looper is then idled
        // to deliver its answer.
        new QueryConnectionInfoTask(UiHandler.getInstance(), app, listener,
                new ServerConfig("us1", "United States", "127.0.0.1", "US", "New York")).run();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTrialThatBeginsLaterThanNowIsOverAsWhenTheClockWasSetBack() {
        // Exactly one answer comes back: a failure with no ConnectionConfig and the error range 3
        // to 301002. No /connection_info request is made.
        connectWithTrialStartedDaysAgo(-1);

        assertEquals(1, answers.size());
        assertFalse((Boolean) answers.get(0)[0]);
        assertNull(answers.get(0)[1]);
        UiHandler.Range error = (UiHandler.Range) answers.get(0)[2];
        assertEquals(3, error.min);
        assertEquals(301002, error.max);
        assertTrue(api.requests("/connection_info").isEmpty());
    }
}
