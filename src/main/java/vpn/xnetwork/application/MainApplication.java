/*
 * Sets up process-wide state when Android creates the application. Locale, the default EventBus,
 * file logging, analytics and crash reporting are set up in every process; everything after the
 * process-name check runs only in the main process. There it creates the heartbeat, licence,
 * server-list, tunnel and UI-handler singletons, then calls onInit on the lifecycle modules,
 * followed by onInstall or onVersionUpgrade depending on the stored version code. It then
 * configures Firebase Remote Config, wires the remote config manager, tells the modules the config
 * is ready, starts a fetch and a three-hour refresh timer, and finally starts a startup thread and
 * the foreground MainService.
 */
package vpn.xnetwork.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import app.events.SubscriberIndex;
import app.database.AppDatabase;
import app.database.BaseDatabase;
import app.remoteconfig.ConfigMarker;
import app.network.server.ConnectionReporter;
import app.network.server.ExcludedAppsManager;
import app.network.server.PingManager;
import app.network.server.ServerListManager;
import app.network.server.UiHandler;
import app.network.server.VpnHeartBeat;
import app.startup.NoOpCallback;
import app.startup.AppHolder;
import app.startup.StartupTask;
import app.lifecycle.AppLifecycle;
import app.lifecycle.InitModule;
import app.lifecycle.LoggerModule;
import app.lifecycle.UpgradeModule;
import app.prefs.DeviceUtils;
import app.prefs.PrefStore;
import shared.common.core.market.ui.LanguageHelper;
import util.locale.LocaleParser;
import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.StatsPoller;
import vpn.tunnel.TunnelManager;
import vpn.tunnel.TunnelRegistry;

import app.billing.LicenseManager;
import app.billing2.LicenseConfig;
import app.network.server.LicenseChecker;
import app.permission.runtime.PermissionRequester;
import app.remoteconfig.ClientInfo;
import app.remoteconfig.ConditionProcessor;
import app.remoteconfig.ConfigKeyResolver;
import app.remoteconfig.ConfigMarker;
import app.remoteconfig.ConfigReader;
import app.remoteconfig.ConfigSourceHolder;
import app.remoteconfig.ConfigValues;
import app.remoteconfig.EventSender;
import app.remoteconfig.InitTimeLogger;
import app.remoteconfig.RandomizedConfigValue;
import app.remoteconfig.RefreshTask;
import app.remoteconfig.RemoteConfigBase;
import app.remoteconfig.RemoteConfigCallback;
import app.remoteconfig.RemoteConfigManager;
import app.remoteconfig.RemoteConfigProvider;
import app.remoteconfig.RemoteConfigUtils;
import app.support.BaseApplication;
import app.support.Logger;
import app.system.AppUtils;
import app.system.FileUtils;
import app.system.LogInitializer;
import app.system.PingTarget;
import app.system.TextHelper;
import d.i.a.analytics.AnalyticsManager;
import d.i.a.analytics.tracker.FacebookTracker;
import d.i.a.analytics.tracker.FirebaseTracker;
import permission.rom.AospPermissionUtil;
import permission.rom.DefaultPermissionUtil;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.service.MainService;
import vpn.xnetwork.main.ui.activity.ChooseLanguageActivity;
import vpn.xnetwork.main.ui.activity.PrivacyPolicyActivity;
import vpn.xnetwork.main.ui.activity.SettingsActivity;
import vpn.xnetwork.main.ui.presenter.AddAppToBypassPresenter;
import vpn.xnetwork.main.ui.presenter.BypassModePresenter;
import vpn.xnetwork.main.ui.presenter.MainPresenter;
import vpn.xnetwork.main.ui.presenter.ServerListPresenter;
import vpn.xnetwork.main.ui.view.ChooseServerButton;

public class MainApplication extends BaseApplication {
    /**
     * Created when the class loads so it is usable before onCreate; onCreate reassigns it once the
     * logger's tag, directories, configs and level are set.
     */
    public static Logger logger = Logger.create("MainApplication");

    /**
     * Filled in onCreate; the order of this list is the order in which every module callback runs,
     * and the remote-config-ready loop reads it through the AppHolder, so it must exist before
     * that loop.
     */
    public List<AppLifecycle> modules;
    public ApplicationHolder initParamsCallback = new ApplicationHolder();

    /**
     * The licence module's init-params callback; it hands out the application context.
     */
    public class ApplicationHolder implements app.billing.BillingClient {
        @Override
        public Context getApplicationContext() {
            // Returns the application-level context rather than an activity's, so the licence code
            // can hold it for the whole process lifetime.
            return MainApplication.this.getApplicationContext();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded;
        // on API 21 and later the platform loads them itself and this call does nothing.
        MultiDex.install(this);
        // Runs before onCreate, so the tag table is already filled when any logging is set up.
        initWhiteList();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved language preference is parsed and applied first, so anything created later in
        // startup uses that locale.
        LanguageHelper.locale = LocaleParser.parse(PrefStore.getLanguage(this));
        LanguageHelper.apply(this);

        try {
            // installDefaultEventBus throws EventBusException if a default bus already exists; the
            // catch only logs it, and startup carries on with whichever default bus is in place.
            EventBus.builder()
                    .logNoSubscriberMessages(false)
                    .addIndex(new SubscriberIndex())
                    .installDefaultEventBus();
        } catch (EventBusException e) {
            Log.e("MainApplication", "Fail to initWhiteList EventBus", e);
        }

        Class<Logger> loggerClass = Logger.class;
        Logger deviceLog = DeviceUtils.log;
        synchronized (loggerClass) {
            Logger.logTag = "XNet";
        }
        // Logs and events share one ".log" folder under the app's external files directory.
        String logDir = new File(getExternalFilesDir(null), ".log").getAbsolutePath();
        synchronized (loggerClass) {
            Logger.logDirectory = logDir;
            Logger.eventDirectory = logDir;
            Logger.useRemote = true;
            Logger.debugEnabled = false;
            // useRemote is set true just above, so this branch always runs; the initialized flag
            // keeps the call below to once per process.
            if (Logger.useRemote || Logger.debugEnabled) {
                synchronized (loggerClass) {
                    if (!Logger.initialized) {
                        Logger.initFileLogging(Logger.logDirectory, Logger.eventDirectory);
                        Logger.initialized = true;
                    }
                }
            }
        }
        // Entries in configs are keyed by name, so this replaces any earlier "Common" entry.
        Logger.configs.put("Common", new Logger.LogConfig(true));
        // When the debug preference is on, the level is 1, below Log.INFO (4); otherwise it is
        // INFO.
        if (PrefStore.isDebugEnabled(this)) {
            Logger.level = 1;
        } else {
            Logger.level = Log.INFO;
        }
        logger = Logger.create("MainApplication");
        AnalyticsManager.getInstance().application = this;
        AnalyticsManager.getInstance().addTracker(new FirebaseTracker(this));
        String facebookAppId = getString(R.string.facebook_app_id);
        // Each tracker is added to the one shared AnalyticsManager instance.
        AnalyticsManager.getInstance().addTracker(new FacebookTracker(this, facebookAppId, null));
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Any secondary process stops here. For example, a service running in its own process name
        // gets locale, logging and analytics but none of the singletons, modules or remote config
        // below.
        if (!getPackageName().equals(AppUtils.getProcessName(this))) {
            return;
        }

        // Double-checked creation: the second null test inside the lock stops two threads that
        // both saw null from each creating an instance.
        if (VpnHeartBeat.instance == null) {
            synchronized (VpnHeartBeat.class) {
                if (VpnHeartBeat.instance == null) {
                    VpnHeartBeat.instance = new VpnHeartBeat(this);
                }
            }
        }
        VpnHeartBeat heartBeat = VpnHeartBeat.instance;
        // Depends on the default EventBus installed earlier in onCreate.
        EventBus.getDefault().register(heartBeat);

        LicenseManager.getInstance(this);
        ApplicationHolder callback = initParamsCallback;
        // Throws only if the public field has been set to null before onCreate reaches this point.
        if (callback == null) {
            throw new IllegalArgumentException("InitParamsCallback shouldn't be null");
        }
        LicenseConfig.billing = callback;

        ServerListManager.getInstance();
        TunnelManager.getInstance().tunnelHandle = new ServerListManager.ContextHolder(this);
        // The no-argument Handler binds to the current thread's Looper, which is the main thread
        // during onCreate, so work posted through UiHandler runs on the UI thread.
        UiHandler.getInstance().handler = new Handler();

        //Initialize modules.
        modules = new ArrayList<>();
        // Modules run in the order added: InitModule, then UpgradeModule, then LoggerModule.
        modules.add(new InitModule());
        modules.add(new UpgradeModule());
        modules.add(new LoggerModule());
        for (AppLifecycle module : modules) {
            module.onInit(this);
        }

        // The build's version, compared with "version_code" in the "main" preferences to choose
        // between install and upgrade callbacks.
        int versionCode = 209;

        SharedPreferences mainPrefs = getSharedPreferences("main", 0);
        // A missing or non-positive stored value counts as a fresh install. For example, stored 0
        // runs onInstall(209) and then stores 209.
        if ((mainPrefs == null ? 0 : mainPrefs.getInt("version_code", 0)) <= 0) {
            logger.info("Fresh install");
            deviceLog = DeviceUtils.log;

            for (AppLifecycle module : modules) {
                module.onInstall(this, versionCode);
            }
            PrefStore.setVersionCode(this, versionCode);
        } else {
            SharedPreferences versionPrefs = getSharedPreferences("main", 0);
            int lastVersionCode = versionPrefs == null ? 0 : versionPrefs.getInt("version_code", 0);
            deviceLog = DeviceUtils.log;
            // Upgrade callbacks run only when this build is newer. For example, stored 200 runs
            // onVersionUpgrade(200, 209), and stored 209 runs nothing.
            if (versionCode > lastVersionCode) {
                for (AppLifecycle module : modules) {
                    module.onVersionUpgrade(this, lastVersionCode, versionCode);
                }
            }
        }

        RemoteConfigProvider configHelper = new RemoteConfigProvider(NoOpCallback.INSTANCE);
        // The client info carries the user's stored random number and the device country code; it
        // later becomes the manager's clientInfo and the source of the randomized value.
        ClientInfo clientInfo = new ClientInfo(PrefStore.getUserRandomNumber(this), DeviceUtils.getCountryCode(this), null, null);
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        AppHolder holder = new AppHolder(this);
        SharedPreferences remoteConfigPrefs = getSharedPreferences("app_remote_config", 0);
        // Developer mode follows the "test_enabled" flag in the "app_remote_config" preferences
        // and is false when it is absent.
        RemoteConfigUtils.developerMode = remoteConfigPrefs == null ? false : remoteConfigPrefs.getBoolean("test_enabled", false);
        SharedPreferences refreshPrefs = getSharedPreferences("app_remote_config", 0);
        if (refreshPrefs != null) {
            refreshPrefs.getBoolean("force_refresh_enabled", false);
        }
        Logger remoteConfigLog = RemoteConfigUtils.logger;
        ConfigSourceHolder configCallback = new ConfigSourceHolder(manager, clientInfo, holder);
        RemoteConfigUtils.listener = new EventSender(configHelper, configCallback);

        RemoteConfigUtils.frc = FirebaseRemoteConfig.getInstance();
        if (RemoteConfigUtils.frc != null) {
            // A minimum fetch interval of 1 second keeps cached values from throttling fetches,
            // and each fetch times out after 10 seconds.
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(1L)
                    .setFetchTimeoutInSeconds(10L)
                    .build();
            RemoteConfigUtils.frc.setConfigSettingsAsync(settings);
        }
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1L)
                .setFetchTimeoutInSeconds(10L)
                .build();
        Task<Void> settingsTask = RemoteConfigUtils.frc.setConfigSettingsAsync(settings);
        // Read the default remote config values from XML
        Task<Void> defaultsTask = RemoteConfigUtils.frc.setDefaultsAsync(R.xml.firebase_remote_config_default);

        // elapsedRealtime is monotonic, so the start time is unaffected by wall-clock changes.
        // whenAllComplete fires whether the two tasks succeed or fail, so InitTimeLogger always
        // receives this start time.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Tasks.whenAllComplete(settingsTask, defaultsTask).addOnCompleteListener(new InitTimeLogger(elapsedRealtime));

        // The ready flag is set before the listener runs below.
        RemoteConfigUtils.ready = true;
        // The listener was assigned earlier in onCreate to an EventSender wrapping a
        // ConfigSourceHolder, which is why the casts below hold.
        RemoteConfigUtils.UpdateListener readyListener = RemoteConfigUtils.listener;
        if (readyListener != null) {
            EventSender readyHandler = (EventSender) readyListener;
            RemoteConfigProvider.logger.info("FRC onReady");
            ConfigMarker configSource = readyHandler.settings;
            ConfigValues configValues = new ConfigValues();
            ConfigSourceHolder readyCallback = (ConfigSourceHolder) configSource;
            // The randomized value is seeded from the random number stored in the client info.
            RandomizedConfigValue configReader = new RandomizedConfigValue(readyCallback.settings.randomNumber, "");
            RemoteConfigBase configManager = RemoteConfigManager.getInstance();
            ClientInfo readyClientInfo = readyCallback.settings;
            configManager.clientInfo = readyClientInfo;
            configManager.configHelper = configValues;
            configManager.configSource = configReader;
            ConfigKeyResolver.KeyChecker keyResolver = configManager.settingsListener;
            // The key resolver wraps whatever settingsListener the manager already holds.
            configManager.valueReader = new ConfigKeyResolver(keyResolver);
            configManager.fallbackReader = new ConditionProcessor(readyClientInfo);
            // fallbackReader must be assigned first because this writes into it.
            configManager.fallbackReader.conditionSource = new RemoteConfigCallback(configManager);
            RandomizedConfigValue reader = configManager.configSource;
            // Reads configManager.configSource, so it must follow its assignment above.
            configManager.jsonReader = new ConfigReader(reader, readyClientInfo);
            // Set last, so anything checking ready finds the other fields already populated.
            configManager.ready = true;
            // The holder's application is this instance, so the loop walks the modules list built
            // earlier in onCreate.
            AppHolder readyHolder = (AppHolder) readyCallback.store;
            for (AppLifecycle module : readyHolder.application.modules) {
                module.onRemoteConfigReady(readyHolder.application);
            }
        }
        // Started only after the manager is fully wired and the modules have been told the config
        // is ready.
        RemoteConfigUtils.fetchAndActivate();

        // Run every 3 hours, starting after 3 hours
        Timer timer = new Timer();
        // 3 * 3600 * 1000 = 10,800,000 ms, which fits in an int. The first refresh runs three
        // hours after startup, then one every three hours.
        timer.scheduleAtFixedRate(new RefreshTask(), 3 * 3600 * 1000, 3 * 3600 * 1000);

        // StartupTask runs on its own thread so its work does not hold up onCreate on the main
        // thread.
        new Thread(new StartupTask(this)).start();

        // Start service
        Intent intent = new Intent(this, MainService.class);
        // From API 26 this is startForegroundService, and the service must then call
        // startForeground within a few seconds or the system stops it.
        ContextCompat.startForegroundService(this, intent);
    }

    // Registers a log tag for each class with the logger
    private void initWhiteList() {
        // Each put maps a class to a hex tag string. Keys are Class objects, so putting the same
        // class again replaces its earlier tag.
        Logger.tagsByClass.put(FileUtils.class, "341B1D0D31002313060317");
        Logger.tagsByClass.put(LogInitializer.class, "37060103");
        Logger.tagsByClass.put(PingTarget.class, "210603010A131F0B1C");
        Logger.tagsByClass.put(TextHelper.class, "340A1D12360413341B0E162B0204");
        Logger.tagsByClass.put(LicenseChecker.class, "3307060A342404061C070826131F041C");
        // No file holds app.support.j_2, so its tag waits here: Logger.tagsByClass.put(j_2.class, "33071D013E0326080003303E141D142A17013C1202081D");
        Logger.tagsByClass.put(AospPermissionUtil.class, "3106190B0F02040A061C17360818321B0608");
        Logger.tagsByClass.put(DefaultPermissionUtil.class, "2A061A0D0F02040A061C17360818321B0608");
        Logger.tagsByClass.put(RuntimePermissionRequestActivity.class, "351A0110360A13370A1D093614050E0001363A1603021C1B253C131F11061B1D");
        Logger.tagsByClass.put(RuntimePermissionGuideActivity.class, "351A0110360A13370A1D093614050E0001232A0E12022E0C1036111F1316");
        Logger.tagsByClass.put(PermissionRequester.class, "351A0110360A13370A1D093614050E00012C3A0B06021D");
        Logger.tagsByClass.put(TunnelManager.class, "313F21");
        Logger.tagsByClass.put(TunnelManager.TunnelState.class, "261F1F302A09180203");
        Logger.tagsByClass.put(StatsPoller.class, "313F21372B06020E1C1B0D3C143B06010E033A15");
        Logger.tagsByClass.put(TunnelRegistry.class, "331A010A3A0B3B06010E033A15");
        Logger.tagsByClass.put(ServerConfig.class, "340A1D123A15350801090D38");
        Logger.tagsByClass.put(ConnectionConfig.class, "2400010A3A04020E0001273009100E08");
        Logger.tagsByClass.put(DeviceUtils.class, "261F1F312B0E1A14");
        Logger.tagsByClass.put(InitModule.class, "24000209300937171F2B01330211061B0A");
        Logger.tagsByClass.put(LoggerModule.class, "260B1C252F173202030A033E1313");
        Logger.tagsByClass.put(PrivacyPolicyActivity.class, "371D06123E040F3700030D3C1E37041B061236130F");
        Logger.tagsByClass.put(ChooseLanguageActivity.class, "2407000B2C023A060108113E0013260C1B0D290E021E");
        Logger.tagsByClass.put(SettingsActivity.class, "340A1B10360911142E0C1036111F1316");
        Logger.tagsByClass.put(BypassModePresenter.class, "25161F052C143B080B0A342D020502011B012D");
        Logger.tagsByClass.put(AddAppToBypassPresenter.class, "260B0B252F1722082D16143E1405371D0A173A0902021D");
        Logger.tagsByClass.put(ServerListPresenter.class, "340A1D123A153A0E1C1B342D020502011B012D");
        Logger.tagsByClass.put(MainPresenter.class, "2A0E060A0F1513140A01103A15");
        Logger.tagsByClass.put(ChooseServerButton.class, "2407000B2C0225021D19012D2503131B000A");
        Logger.tagsByClass.put(ServerListManager.class, "340A1D123A15350801090D382A17090E08012D");
        Logger.tagsByClass.put(UiHandler.class, "2400010A3A04020E0001273009100E082205310611021D");
        Logger.tagsByClass.put(ConfigMarker.class, "2B060C01311413240001102D081A0B0A1D");
        Logger.tagsByClass.put(ExcludedAppsManager.class, "25161F052C143B080B0A293E0917000A1D");
        Logger.tagsByClass.put(PingManager.class, "350A0C1D3C0B13153F060A38");
        Logger.tagsByClass.put(ConnectionReporter.class, "340A1D123A15373726");
        Logger.tagsByClass.put(VpnHeartBeat.class, "2F0A0E162B2513061B");
        Logger.tagsByClass.put(AppDatabase.class, "22170C082A0313032E1F142C231708");
        Logger.tagsByClass.put(BaseDatabase.class, "2E010C082A0313032E1F142C231708");
    }
}
