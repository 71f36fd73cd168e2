/*
 * Runs a foreground service whose single ongoing notification mirrors the tunnel. onCreate builds
 * a silent channel, a custom RemoteViews layout in its disconnected state and a tap intent that
 * opens LandingActivity, then registers with EventBus. Connection snapshots switch the layout
 * between the connected server name and the app name, and statistics events fill in download and
 * upload speeds. Every update changes the shared notificationView, rebuilds from
 * notificationBuilder and reposts under the same id, so the notification is replaced in place.
 * onDestroy unregisters from EventBus.
 */
package vpn.xnetwork.main.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.support.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.prefs.DeviceUtils;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.tunnel.ConnectionSnapshot;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;
import vpn.tunnel.TunnelStatsEvent;
import vpn.xnetwork.main.ui.activity.LandingActivity;

public class MainService extends Service {

    public static final Logger LOG = Logger.create("MainService");

    /**
     * The same id goes to startForeground and to every later notify call, so updates replace the
     * foreground notification instead of adding new ones.
     */
    public static final int NOTIFICATION_IDENTIFIER = 20200901;

    /**
     * These three fields are shared by onCreate and both event handlers. The builder holds this
     * view, so setting text on the view and then building again is how changes reach the screen.
     */
    public RemoteViews notificationView;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent landingIntent = new Intent(this, LandingActivity.class);
        landingIntent.putExtra(LandingActivity.sourceExtraKey, "from_notification");
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras, so the
        // source extra is always set.
        PendingIntent launchIntent = PendingIntent.getActivity(this, 0, landingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from API 26 (O). On older versions the builder's
        // channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Notification",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Lights, vibration and sound are all turned off, so the frequent reposts of speed
            // updates never alert the user.
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            getNotificationManager().createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, "Notification");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification).setShowWhen(false);

        notificationView = new RemoteViews(getPackageName(), vpn.flatvpn.proxy.unblock.free.R.layout.notification_toolbar);
        // Shows the disconnected layout until the first state event arrives.
        this.updateNotificationView(false, null);

        notificationBuilder.setCustomContentView(notificationView);
        notificationBuilder.setContentIntent(launchIntent);

        // Promotes the service to the foreground with this first notification. Later notify calls
        // reuse the id.
        startForeground(NOTIFICATION_IDENTIFIER, notificationBuilder.build());

        EventBus eventBus = EventBus.getDefault();
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. The intent is
        // ignored.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so nothing can bind to the service; clients can only start it.
        return null;
    }

    /**
     * Runs on the main thread, so RemoteViews changes and notify calls happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChangeEvent(ConnectionSnapshot snapshot) {
        TunnelManager.TunnelState state = snapshot.state;
        if (state == TunnelManager.TunnelState.Disconnected) {
            this.updateNotificationView(false, null);
        } else {
            // Every state except Disconnected, including in-between states, shows the connected
            // layout with the snapshot's server.
            ServerConfig config = snapshot.serverConfig;
            this.updateNotificationView(true, config);
        }
        getNotificationManager().notify(NOTIFICATION_IDENTIFIER, notificationBuilder.build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatisticsEvent(TunnelStatsEvent event) {
        LOG.info("==> onStatisticsEvent, " + event.current.totalRx());

        // The server name comes from TunnelManager's current config, not from the event.
        ServerConfig config = TunnelManager.getInstance().serverConfig;
        this.updateNotificationView(true, config);

        // Bytes per second: byte delta times 1000 over the interval in milliseconds, e.g.
        // 500000 bytes over 2000 gives 250000. With no previous sample the speed shows 0.
        long downloadSpeed = event.previous == null ? 0 : (long) (((double) event.current.totalRx() - event.previous.totalRx()) * 1000d / event.intervalMillis);
        // Upload uses the same formula on transmitted bytes. If intervalMillis is 0, the double
        // division gives Infinity, which the cast turns into Long.MAX_VALUE. If the byte delta is
        // also 0, the result is NaN, which the cast turns into 0.
        long uploadSpeed = event.previous == null ? 0 : (long) (((double) event.current.totalTx() - event.previous.totalTx()) * 1000d / event.intervalMillis);

        // The speed texts are written after updateNotificationView has set the title and connected
        // panel, so a single rebuild shows all of them.
        if (notificationView != null) {
            notificationView.setTextViewText(vpn.flatvpn.proxy.unblock.free.R.id.tv_download_speed, DeviceUtils.formatBytes(downloadSpeed) + "/s,");
            notificationView.setTextViewText(vpn.flatvpn.proxy.unblock.free.R.id.tv_upload_speed, DeviceUtils.formatBytes(uploadSpeed) + "/s");
        }

        getNotificationManager().notify(NOTIFICATION_IDENTIFIER, notificationBuilder.build());
    }

    /**
     * Looked up lazily on first use and cached for later calls.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * When connected is true, model must not be null, because its name is read. When connected is
     * false, model is ignored.
     */
    public final void updateNotificationView(boolean connected, ServerConfig model) {
        if (notificationView == null) {
            return;
        }

        // The connected panel and the disconnected label are switched as a pair, so exactly one of
        // them is visible.
        if (connected) {
            notificationView.setTextViewText(vpn.flatvpn.proxy.unblock.free.R.id.tv_title, model.name);
            notificationView.setViewVisibility(vpn.flatvpn.proxy.unblock.free.R.id.v_connected, View.VISIBLE);
            notificationView.setViewVisibility(vpn.flatvpn.proxy.unblock.free.R.id.tv_disconnected, View.GONE);
        } else {
            notificationView.setTextViewText(vpn.flatvpn.proxy.unblock.free.R.id.tv_title, getString(R.string.app_name));
            notificationView.setViewVisibility(vpn.flatvpn.proxy.unblock.free.R.id.v_connected, View.GONE);
            notificationView.setViewVisibility(vpn.flatvpn.proxy.unblock.free.R.id.tv_disconnected, View.VISIBLE);
        }
    }
}
