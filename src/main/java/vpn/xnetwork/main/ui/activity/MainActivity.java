/*
 * Main VPN screen and the view side of MainPresenter. The presenter calls the MainView methods
 * here, and each maps a tunnel or server state onto three widgets kept in step: the primary button
 * state, the status text and the expanded map background. Error outcomes open one of three nested
 * dialog fragments. onCreate counts launches, builds the title bar and drawer, and may run a
 * throttled update check. The VPN permission result comes back through onActivityResult and
 * resumes the presenter. Back presses close the drawer first and otherwise need a second press
 * within three seconds to exit.
 */
package vpn.xnetwork.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import app.ui.dialog.AlertDialogFragment;
import lib.common.base.ui.mvp.annotation.BindPresenter;
import app.update.UpdateController;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefStore;
import app.ui.base.StoppableBaseFragment;
import app.network.server.LicenseChecker;
import app.network.server.UiHandler;
import app.system.AppUtils;
import app.system.PingTarget;
import app.ui.contract.MainView;
import app.ui.contract.VpnStatusView;
import app.ui.listener.RegionNotSupportCloseListener;
import app.ui.listener.ServerNotConnectableCloseListener;
import app.ui.listener.MainFeedbackClickListener;
import app.ui.listener.MainMapBackgroundListener;
import app.ui.listener.MainMapBackgroundThemeListener;
import app.ui.listener.ContentThemeListener;
import app.ui.listener.PrimaryThemeListener;
import app.ui.listener.MainNavigationListener;
import app.ui.listener.MainPrimaryButtonListener;
import app.ui.listener.MainServerListClickListener;
import app.ui.listener.MainTitleBarActionListener;
import app.ui.listener.MainToggleClickListener;
import app.ui.listener.MainUpgradeClickListener;
import app.ui.listener.TopMsgClickListener;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;
import vpn.xnetwork.main.ui.listener.ServerResponseDispatcher;
import vpn.xnetwork.main.ui.presenter.MainPresenter;
import vpn.xnetwork.main.ui.view.ChooseServerButton;
import vpn.xnetwork.main.ui.view.MapBackgroundView;
import vpn.xnetwork.main.ui.view.PrimaryButton;
import vpn.xnetwork.main.ui.view.SpeedIndicator;

/**
 * The annotation binds MainPresenter, which getPresenter() returns in onActivityResult.
 */
@BindPresenter(MainPresenter.class)
public class MainActivity extends StoppableBaseFragment<VpnStatusView> implements MainView {
    public static final Logger logger = Logger.create("MainActivity");

    @Override
    public void showServers(List<ServerConfig> configs) {
        // Only the count is logged; a null list is silently ignored and nothing is displayed from
        // the configs here.
        if (configs != null) {
            logger.info("Configs loaded, " + configs.size());
        }
    }

    @Override
    public void updateConfigState(boolean isSmart, ServerConfig config) {
        ChooseServerButton button = chooseServerButton;
        // In smart mode the flag and speed indicator are hidden; with a concrete config they show,
        // and the signal icon and "---" stay as placeholders until the ping result reaches
        // ServerResponseDispatcher, which holds this button. With no smart mode and a null config,
        // only a warning is logged and the button keeps its previous look.
        if (isSmart) {
            button.smartConnectIcon.setVisibility(View.VISIBLE);
            button.countryFlagText.setVisibility(View.GONE);
            button.statusText.setText(R.string.smart_connect);
            button.speedIndicator.setVisibility(View.GONE);
        } else if (config != null) {
            button.smartConnectIcon.setVisibility(View.GONE);
            button.countryFlagText.setVisibility(View.VISIBLE);
            button.countryFlagText.setText(AppUtils.countryCodeToFlag(config.region));
            button.statusText.setText(config.name);
            button.speedIndicator.setVisibility(View.VISIBLE);
            SpeedIndicator speedIndicator = button.speedIndicator;
            speedIndicator.signalIcon.setImageResource(R.drawable.ic_vector_signal5);
            speedIndicator.responseTimeText.setText("---");
            PingTarget.ping(config.serverAddress, 3, new ServerResponseDispatcher(button));
        } else {
            ChooseServerButton.LOGGER.warn("Not use smart connect, but config is null!");
        }
    }

    /**
     * Shown by showVpnState for any error whose min is neither 2 nor 3; the number in the message
     * comes from the arguments bundle.
     */
    public static class ServerNotConnectableDialogFragment extends AlertDialogFragment<MainActivity> {
        public static final int defaultErrorCode = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // showVpnState always puts this key, so the default 0 applies only when the fragment
            // is given a bundle without it.
            int errorCode = getArguments().getInt("key_serverErrorCode", defaultErrorCode);

            Context context = getContext();
            View view = View.inflate(context, R.layout.dialog_common, null);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvMsg = view.findViewById(R.id.tv_msg);
            Button btnAction = view.findViewById(R.id.btn_action);

            tvTitle.setText(R.string.dialog_title_server_not_connectable);
            tvMsg.setText(getString(R.string.dialog_msg_server_not_connectable, errorCode));
            btnAction.setText(R.string.ok);
            btnAction.setOnClickListener(new ServerNotConnectableCloseListener(this));

            // The three dialogs share dialog_common and differ only in texts and button listener;
            // the builder's own title is hidden because the layout carries its own.
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

    public static class RegionNotSupportDialogFragment extends AlertDialogFragment<MainActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            View view = View.inflate(context, R.layout.dialog_common, null);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvMsg = view.findViewById(R.id.tv_msg);
            Button btnAction = view.findViewById(R.id.btn_action);

            tvTitle.setText(R.string.dialog_title_region_not_supported);
            tvMsg.setText(R.string.dialog_msg_region_not_supported);
            btnAction.setText(R.string.got_it);
            btnAction.setOnClickListener(new RegionNotSupportCloseListener(this));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

    public static class TrialExpiredDialogFragment extends AlertDialogFragment<MainActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            View view = View.inflate(context, R.layout.dialog_common, null);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvMsg = view.findViewById(R.id.tv_msg);
            Button btnAction = view.findViewById(R.id.btn_action);

            tvTitle.setText(R.string.dialog_title_trial_expired);
            tvMsg.setText(R.string.dialog_msg_trial_expired);
            btnAction.setText(R.string.upgrade_now);
            btnAction.setOnClickListener(new MainUpgradeClickListener(this));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

    public TitleBar titleBar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public MapBackgroundView mapBackground;
    public TextView statusText;
    public PrimaryButton primaryButton;
    public ChooseServerButton chooseServerButton;

    /**
     * Built once per activity instance and handed to primaryButton in onCreate, so button taps
     * reach MainPrimaryButtonListener.
     */
    public PrimaryButton.ButtonCallback primaryButtonCallback = new MainPrimaryButtonListener(this);

    @Override
    public void onSelectServer(ServerConfig config) {
        // States 0 and 1 pair with the connected and tap-to-connect texts elsewhere in this class;
        // 3 and 2 are used only by these two server-selection callbacks.
        primaryButton.setState(3);
    }

    @Override
    public void onServerSelected(ServerConfig config) {
        primaryButton.setState(2);
    }

    @Override
    public void showVpnState(UiHandler.Range errorCode) {
        // The button is set back to state 1 before any dialog, so every error path leaves the
        // screen ready to connect again.
        primaryButton.setState(1);
        // Example: min 2 shows the region dialog and min 3 the trial dialog; min 4 with max 17
        // shows the generic dialog with 17 in its message.
        if (errorCode.min == 2) {
            new RegionNotSupportDialogFragment().showInHost(this, "RegionNotSupportDialogFragment");
        } else if (errorCode.min == 3) {
            new TrialExpiredDialogFragment().showInHost(this, "TrialExpiredDialogFragment");
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("key_serverErrorCode", errorCode.max);
            ServerNotConnectableDialogFragment dialogFragment = new ServerNotConnectableDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.showInHost(this, "ServerNotConnectableDialogFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted only on a fresh start; a restore after a configuration change has a saved state
        // and leaves the launch count alone.
        if (savedInstanceState == null) {
            int time = PrefStore.getLaunchTimes(this);
            PrefStore.setLaunchTimes(this, time + 1);
        }
        setContentView(R.layout.activity_main);

        titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        titleBar.titleBackgroundColor = ContextCompat.getColor(titleBar.getContext(), R.color.transparent);
        titleBar.elevation = 0.0F;
        titleBar.leftButtonInfo = new TitleBar.LeftButtonInfo(new TitleBar.IconResource(R.drawable.ic_vector_menu),
                new MainToggleClickListener(this));

        TitleBar.ButtonInfo buttonInfo = new TitleBar.ButtonInfo();
        buttonInfo.icon = new TitleBar.IconResource(R.drawable.ic_vector_pro);
        buttonInfo.text = new TitleBar.TextResource(R.string.upgrade_to_pro);
        buttonInfo.tintIcon = false;
        buttonInfo.listener = new MainTitleBarActionListener(this);
        // The list is created lazily, and the upgrade button is appended to whatever list the
        // title bar already holds.
        if (titleBar.titleButtonItems == null) {
            titleBar.titleButtonItems = new ArrayList<>();
        }
        titleBar.titleButtonItems.add(buttonInfo);

        int tintColor = getResources().getColor(R.color.th_primary);
        titleBar.buttonColor = tintColor;
        // build() runs last so every title bar field assigned above is applied.
        configure.build();

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav);
        // A null tint list makes the drawer show its menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new MainNavigationListener(this));
        // The developer item becomes visible only when the debug preference is on; the loop stops
        // at the first item with that id.
        if (PrefStore.isDebugEnabled(this)) {
            Menu menu = navigationView.getMenu();
            for (int i = 0, size = menu.size(); i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_developer) {
                    item.setVisible(true);
                    break;
                }
            }
        }

        mapBackground = findViewById(R.id.mapBackground);
        statusText = findViewById(R.id.tv_status);
        primaryButton = findViewById(R.id.primaryButton);
        primaryButton.setPrimaryButtonCallback(primaryButtonCallback);

        chooseServerButton = findViewById(R.id.chooseServerButton);
        chooseServerButton.setOnClickListener(new MainServerListClickListener(this));

        TextView topMsg = findViewById(R.id.tv_top_msg);
        topMsg.setOnClickListener(new TopMsgClickListener(this));
        // The top message is hidden for pro users and shown for everyone else.
        topMsg.setVisibility(LicenseChecker.isProUser(this) ? View.GONE : View.VISIBLE);

        findViewById(R.id.ll_need_help).setOnClickListener(new MainFeedbackClickListener(this));

        UpdateController updateController = UpdateController.getInstance();
        // Same guard as on the landing screen: skipped while finishing, and a missing listener
        // throws out of onCreate.
        if (!isFinishing()) {
            if (updateController.listener == null) {
                throw new IllegalStateException("Not inited");
            }
            Context applicationContext = getApplicationContext();
            Logger log = UpdateController.logger;
            // 209 is the version code of this build
            log.debug("Check new version. Current version: 209");
            UpdateController.VersionInfo versionInfo = UpdateController.fetchVersionInfo(false);
            if (versionInfo != null) {
                // A build below the required minimum skips the whole check, and the timestamp is
                // not written.
                if (209 < versionInfo.minAndroidVersionCode) {
                    log.debug("Current support min android version code is " + versionInfo.minAndroidVersionCode
                            + ", skip check update.");
                } else {
                    // In Daily mode the last check time defaults to -1 meaning never checked; e.g.
                    // a check 25 h ago gives elapsed greater than a day and checks again, while
                    // one 2 h ago returns from onCreate. That return is safe only because the
                    // update check is the last step here.
                    if ("Daily".equalsIgnoreCase(versionInfo.frequencyMode)) {
                        long lastCheckTime = updateController.prefs.getLong(applicationContext, "LastCheckTime", -1L);
                        long elapsed = System.currentTimeMillis() - lastCheckTime;
                        // check at most once a day, or again if the clock went backwards
                        if (lastCheckTime <= 0L || elapsed > DateUtils.DAY_IN_MILLIS || elapsed < 0L) {
                            updateController.checkAndShowUpdate(this, applicationContext, 209, versionInfo);
                        } else {
                            // checked in the last 24 h: the window keeps its start
                            return;
                        }
                    } else {
                        "Launch".equalsIgnoreCase(versionInfo.frequencyMode);
                        // Any mode other than Daily checks on every launch.
                        updateController.checkAndShowUpdate(this, applicationContext, 209, versionInfo);
                    }
                    // The timestamp is written after each check. This restarts the 24 h window
                    // only after a real check or a first run.
                    updateController.prefs.putLong(applicationContext, "LastCheckTime", System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public void showConnectResult(ServerConfig config, TunnelManager.TunnelState state) {
        // Any state other than Connected is treated as a failed connect, and the UI is reset to
        // tap-to-connect with a toast.
        if (state == TunnelManager.TunnelState.Connected) {
            logger.info("Connected, " + config);
            // The connect and disconnect results pass true as the second argument;
            // showConnectionState, which syncs with the current tunnel state and shows no toast,
            // passes false.
            mapBackground.setExpandedSafely(true, true, new MainMapBackgroundListener(this));
            primaryButton.setState(0);
            statusText.setText(R.string.connected);
        } else {
            primaryButton.setState(1);
            statusText.setText(R.string.text_tap_to_connect);
            Toast.makeText(this,
                    R.string.toast_fail_to_connect,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void showDisconnectResult(ServerConfig config, TunnelManager.TunnelState state) {
        // A failed disconnect puts the UI back into the connected state and shows a toast, so the
        // screen keeps matching the tunnel.
        if (state == TunnelManager.TunnelState.Disconnected) {
            mapBackground.setExpandedSafely(false, true, new PrimaryThemeListener(this));
            primaryButton.setState(1);
            statusText.setText(R.string.text_tap_to_connect);
        } else {
            primaryButton.setState(0);
            statusText.setText(R.string.connected);
            Toast.makeText(this,
                    R.string.toast_fail_to_disconnect,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void showConnectionState(ServerConfig config, TunnelManager.TunnelState state) {
        if (state == TunnelManager.TunnelState.Connected) {
            mapBackground.setExpandedSafely(true, false, new ContentThemeListener(this));
            primaryButton.setState(0);
            statusText.setText(R.string.connected);
        } else {
            mapBackground.setExpandedSafely(false, false, new MainMapBackgroundThemeListener(this));
            primaryButton.setState(1);
            statusText.setText(R.string.text_tap_to_connect);
        }
    }

    @Override
    public void showServersNotReady() {
        Toast.makeText(this,
                R.string.toast_configs_not_ready,
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startConnectionIntent(Intent intent, ServerConfig config) {
        // The config is not passed on; the result is matched by REQUEST_CONNECT in
        // onActivityResult.
        this.startActivityForResult(intent, REQUEST_CONNECT);
    }

    private static final int REQUEST_CONNECT = 227;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("==> onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Only REQUEST_CONNECT is handled here: RESULT_OK resumes the presenter, and any other
        // result, including a cancel, resets the button and status text. Other request codes go to
        // the superclass.
        if (requestCode == REQUEST_CONNECT) {
            if (resultCode == Activity.RESULT_OK) {
                getPresenter().onStart();
            } else {
                primaryButton.setState(1);
                statusText.setText(R.string.text_tap_to_connect);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Time of the last back press that showed the exit toast, in elapsedRealtime milliseconds; 0
     * means none yet.
     */
    public long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or stretch the
            // exit window.
            long now = SystemClock.elapsedRealtime();
            // Example: a press at 10,000 ms then one at 12,500 ms gives 2,500 ≤ 3,000 and exits; a
            // second press at 14,000 ms gives 4,000, shows the toast again and restarts the
            // window.
            if (now - lastBackPressTime <= 3 * 1000) {
                finish();
            } else {
                Toast.makeText(this, R.string.th_toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            }
        }
    }
}
