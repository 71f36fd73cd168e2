/*
 * Splash screen that runs once at launch, with every step inside onCreate. It makes the title bar
 * transparent and logs an analytics event naming how the app was opened. It asks ServerListManager
 * for the server list, and posts LandingRedirectTask to run two seconds later on this activity's
 * Handler. When the update info allows it, it preloads the update image with Glide.
 * UpdateController must already have a listener when this runs, or onCreate throws.
 */
package vpn.xnetwork.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import d.i.a.analytics.AnalyticsManager;
import app.update.UpdateController;

import app.ui.base.StoppableBaseFragment;
import app.network.server.ServerListManager;
import app.ui.listener.LandingRedirectTask;

import vpn.flatvpn.proxy.unblock.free.R;

public class LandingActivity extends StoppableBaseFragment {
    private static final Logger sLog = Logger.create("LandingActivity");
    public Handler handler;

    /**
     * Intent extra key for the launch source: only the value "from_notification" logs the tool-bar
     * event, and any other value, or no extra, logs a launcher open.
     */
    public static String sourceExtraKey = "from";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        handler = new Handler();

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        titleBar.titleBackgroundColor = ContextCompat.getColor(titleBar.getContext(), R.color.transparent);
        configure.build();

        Intent intent = getIntent();
        // With a null intent neither analytics event is sent.
        if (intent != null) {
            if ("from_notification".equals(intent.getStringExtra(sourceExtraKey))) {
                AnalyticsManager.getInstance().sendEvent("open_app_from_tool_bar", null);
            } else {
                AnalyticsManager.getInstance().sendEvent("open_app_from_launcher", null);
            }
        }
        ServerListManager.getInstance().requestServerList(this, null);
        // 2 * 1000 = 2000 ms; the task is posted right after the server list request, and nothing
        // here makes it wait for that request to finish.
        handler.postDelayed(new LandingRedirectTask(this), 2 * 1000);

        UpdateController updateController = UpdateController.getInstance();
        // An activity that is already finishing skips the update work; otherwise a missing
        // UpdateController listener raises IllegalStateException, which aborts onCreate.
        if (!isFinishing()) {
            if (updateController.listener == null) {
                throw new IllegalStateException("Not inited");
            }
            UpdateController.VersionInfo versionInfo = UpdateController.fetchVersionInfo(false);
            // A missing version info or an empty image URL means nothing is preloaded.
            if (versionInfo != null && !TextUtils.isEmpty(versionInfo.imageUrl)) {
                Logger log = UpdateController.logger;
                log.debug("Preload title image");
                // 209 is the version code of this build
                if (209 < versionInfo.minAndroidVersionCode) {
                    log.debug("Current support min android version code is " + versionInfo.minAndroidVersionCode
                            + ", skip preload title image.");
                } else {
                    UpdateController.UpdateListener updateCallback = updateController.listener;
                    String imageUrl = versionInfo.imageUrl;
                    Glide.with(updateCallback.getContext())
                            .asDrawable()
                            .load(imageUrl)
                            .preload();
                }
            }
        }
    }
}
