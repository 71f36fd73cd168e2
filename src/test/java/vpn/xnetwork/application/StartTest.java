/*
 * Boots the application under Robolectric and follows its start path: the app starts MainService,
 * whose foreground notification shows the disconnected view. The landing screen hands over to
 * MainActivity after about two seconds, and the app then asks the local API server for its server
 * list. Each test points the API base URL, held in a system property, at a freshly started server.
 * Teardown clears that property, stops the server and takes the heartbeat singleton off the
 * process-wide EventBus.
 */
package vpn.xnetwork.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Paths;
import java.time.Duration;

import app.network.api.endpoint.ApiEndpoints;
import app.network.server.VpnHeartBeat;
import standin.api.ApiServer;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.service.MainService;
import vpn.xnetwork.main.ui.activity.LandingActivity;
import vpn.xnetwork.main.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ApiServer api;

    @Before
    public void startTheApiStandIn() throws Exception {
        api = new ApiServer(Paths.get("stubs/servers.json"));
        api.start();
        // Sends the app's API calls to the local server, so the /servers request checked at the
        // end of the test is recorded there.
        System.setProperty(ApiEndpoints.PROPERTY, api.getBaseUrl());
    }

    @After
    public void stop() {
        // The default EventBus is static and outlives the test, so the heartbeat is unregistered
        // to start the next test with no leftover subscriber.
        EventBus.getDefault().unregister(VpnHeartBeat.instance);
        System.clearProperty(ApiEndpoints.PROPERTY);
        api.stop();
    }

    @Test
    public void theAppStartsItsServiceAndLandsOnTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);

        // Queued started-service intents with no component are skipped, so the first explicit
        // start is the one checked.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        while (serviceIntent.getComponent() == null) {
            serviceIntent = shadowOf(app).getNextStartedService();
        }
        assertEquals(MainService.class.getName(), serviceIntent.getComponent().getClassName());
        // Flags 0 and start id 1 run onCreate and onStartCommand, which is where the service posts
        // its foreground notification.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, serviceIntent).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Inflating the notification's remote views against the app gives real views whose
        // visibility can be checked.
        View content = notification.contentView.apply(app, null);
        assertEquals(View.VISIBLE, content.findViewById(R.id.tv_disconnected).getVisibility());

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The landing hand-over is timed: nothing has finished after 1900 ms, and 200 ms more must
        // be enough. This brackets its delay between 1.9 and 2.1 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(!landing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_landing", next.getStringExtra("from"));
        assertTrue(landing.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.text_tap_to_connect), ((TextView) main.findViewById(R.id.tv_status)).getText().toString());
        // The request arrives from another thread, so this waits in real time for up to 50 × 100
        // ms = 5 s and stops as soon as one is logged.
        for (int i = 0; i < 50 && api.requests("/servers").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(!api.requests("/servers").isEmpty());
    }
}
