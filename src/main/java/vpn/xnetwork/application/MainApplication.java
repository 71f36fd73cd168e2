package vpn.xnetwork.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import b.r.a_2;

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
import core.app.startup.AppConfig;
import app.startup.AppHolder;
import app.startup.StartupTask;
import app.lifecycle.AppLifecycle;
import app.lifecycle.InitModule;
import app.lifecycle.LoggerModule;
import app.lifecycle.UpgradeModule;
import app.prefs.DeviceUtils;
import app.prefs.PrefStore;
import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.StatsPoller;
import vpn.tunnel.TunnelManager;
import vpn.tunnel.TunnelRegistry;
import core.tunnel.TunnelState;

import d.f.a.c.n.e0;
import d.f.a.c.n.f0;
import d.f.b.x.p;
import app.support.f_2;
import app.support.h_2;
import app.support.i_2;
import app.support.j_2;
import app.remoteconfig.m;
import app.remoteconfig.o;
import app.system.d_2;
import app.system.g_2;
import app.billing.c_2;

import j.b.a.e_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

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

public class MainApplication extends h_2 {
    public static f_2 logger = f_2.b("MainApplication");

    public List<AppLifecycle> modules;
    public c_2 initParamsCallback = new c_2() {
    };

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Set<File> installedApks = a_2.a;
        Log.i("MultiDex", "Installing application");
        multiDex:
        {
            String result;
            // The runtime already loads secondary dex files itself, so installation is skipped and
            // only the result is logged.
            if (a_2.b) {
                result = "VM has multidex support, MultiDex support library is disabled.";
            } else {
                try {
                    ApplicationInfo applicationInfo;
                    try {
                        applicationInfo = getApplicationInfo();
                    } catch (RuntimeException e) {
                        Log.w("MultiDex",
                                "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                                e);
                        applicationInfo = null;
                    }
                    // Without ApplicationInfo there are no APK paths to patch; the break skips the
                    // result log, but initWhiteList still runs.
                    if (applicationInfo == null) {
                        Log.i("MultiDex",
                                "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                        break multiDex;
                    }
                    a_2.c(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir),
                            "secondary-dexes", "", true);
                    result = "install done";
                } catch (Exception e) {
                    Log.e("MultiDex", "MultiDex installation failure", e);
                    // Any install failure aborts application start, so initWhiteList is never
                    // reached on that path.
                    throw new RuntimeException(new StringBuilder("MultiDex installation failed (").append(e.getMessage())
                            .append(").").toString());
                }
            }
            Log.i("MultiDex", result);
        }
        // Runs before onCreate, so the class tags are registered before logging is configured
        // there.
        initWhiteList();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            j.b.a.c_2 defaultBus = j.b.a.c_2.r;
            j.b.a.d_2 busBuilder = new j.b.a.d_2();
            busBuilder.a = false;
            SubscriberIndex subscriberIndex = new SubscriberIndex();
            if (busBuilder.c == null) {
                busBuilder.c = new ArrayList<>();
            }
            busBuilder.c.add(subscriberIndex);
            // The default bus may be set only once and before first use; if one already exists,
            // the catch logs it and startup continues with the existing instance.
            synchronized (j.b.a.c_2.class) {
                if (j.b.a.c_2.r != null) {
                    throw new e_2("Default instance already exists. It may be only set once before it's used the first time to ensure consistent behavior.");
                }
                j.b.a.c_2.r = new j.b.a.c_2(busBuilder);
            }
        } catch (e_2 e) {
            Log.e("MainApplication", "Fail to initWhiteList EventBus", e);
        }

        Class<f_2> loggerClass = f_2.class;
        f_2 deviceLog = DeviceUtils.log;
        synchronized (loggerClass) {
            f_2.h = "XNet";
        }
        // If external storage is unavailable, getExternalFilesDir returns null and this resolves
        // to a path relative to the working directory.
        String logDir = new File(getExternalFilesDir(null), ".log").getAbsolutePath();
        synchronized (loggerClass) {
            f_2.l = logDir;
            f_2.m = logDir;
            f_2.f = true;
            f_2.g = false;
            // f is set true just above, so this branch always runs; the k flag keeps the call
            // below to once per process.
            if (f_2.f || f_2.g) {
                // Re-entering the same class monitor is allowed, so this nested lock cannot
                // deadlock.
                synchronized (loggerClass) {
                    if (!f_2.k) {
                        f_2.a(f_2.l, f_2.m);
                        f_2.k = true;
                    }
                }
            }
        }
        // Entries in o are keyed by name, so this replaces any earlier "Common" entry.
        f_2.o.put("Common", new f_2.a_2(true));
        if (PrefStore.isDebugEnabled(this)) {
            f_2.j_3 = 1;
        } else {
            f_2.j_3 = 4;
        }
        // Recreated after the global settings above so this logger reflects them rather than the
        // values at class load.
        logger = f_2.b("MainApplication");
        d.i.a.u.a_2.c().d_5 = this;
        d.i.a.u.a_2.c().a(new d.i.a.u.b.c_2(this));
        String facebookAppId = getString(R.string.facebook_app_id);
        d.i.a.u.a_2.c().a(new d.i.a.u.b.b_2(this, facebookAppId, null));
        d.f.b.m.d_2.a().c(true);

        // Everything below runs only when the package name equals this call's result; otherwise
        // onCreate ends here without the heartbeat, remote config or service start.
        if (!getPackageName().equals(d.i.a.w.a_2.c(this))) {
            return;
        }

        // Double-checked creation keeps one instance even if another thread reaches this point at
        // the same time.
        if (VpnHeartBeat.instance == null) {
            synchronized (VpnHeartBeat.class) {
                if (VpnHeartBeat.instance == null) {
                    VpnHeartBeat.instance = new VpnHeartBeat(this);
                }
            }
        }
        VpnHeartBeat heartBeat = VpnHeartBeat.instance;
        // Relies on the default bus built at the top of onCreate.
        j.b.a.c_2.b().j(heartBeat);

        d.i.c.b.d_2.b(this);
        c_2 callback = initParamsCallback;
        // The field is initialised inline, so this throws only if it was cleared before onCreate.
        if (callback == null) {
            throw new IllegalArgumentException("InitParamsCallback shouldn't be null");
        }
        d.i.c.a_2.a = callback;

        // Called for its side effect of creating the singleton before TunnelManager receives the
        // holder.
        ServerListManager.getInstance();
        TunnelManager.getInstance().tunnelHandle = new ServerListManager.ContextHolder(this, null);
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        UiHandler.getInstance().handler = new Handler();

        //Initialize modules.
        modules = new ArrayList<>();
        modules.add(new InitModule());
        modules.add(new UpgradeModule());
        modules.add(new LoggerModule());
        // Modules are initialised in list order: InitModule, UpgradeModule, then LoggerModule.
        for (AppLifecycle module : modules) {
            module.onInit(this);
        }

        int versionCode = 209;

        SharedPreferences mainPrefs = getSharedPreferences("main", 0);
        // A missing, zero or negative stored version counts as a fresh install.
        if ((mainPrefs == null ? 0 : mainPrefs.getInt("version_code", 0)) <= 0) {
            logger.c("Fresh install");
            deviceLog = DeviceUtils.log;

            for (AppLifecycle module : modules) {
                module.onInstall(this, versionCode);
            }
            // Stored only after every onInstall returns, so a crash in one of them makes the next
            // launch a fresh install again.
            PrefStore.setVersionCode(this, versionCode);
        } else {
            SharedPreferences versionPrefs = getSharedPreferences("main", 0);
            int lastVersionCode = versionPrefs == null ? 0 : versionPrefs.getInt("version_code", 0);
            deviceLog = DeviceUtils.log;
            // Hooks run only on an increase, e.g. stored 205 and current 209 gives
            // onVersionUpgrade(this, 205, 209); an equal or lower stored value runs nothing, and
            // this branch does not update the stored code.
            if (versionCode > lastVersionCode) {
                for (AppLifecycle module : modules) {
                    module.onVersionUpgrade(this, lastVersionCode, versionCode);
                }
            }
        }

        d.i.a.r.j_2 configHelper = new d.i.a.r.j_2(AppConfig.remoteConfig);
        d.i.a.r.u clientInfo = new d.i.a.r.u(PrefStore.getUserRandomNumber(this), DeviceUtils.getCountryCode(this), null, null);
        d.i.a.r.d_2 manager = d.i.a.r.d_2.l();
        AppHolder holder = new AppHolder(this);
        SharedPreferences remoteConfigPrefs = getSharedPreferences("app_remote_config", 0);
        d.i.a.r.l_2.f = remoteConfigPrefs == null ? false : remoteConfigPrefs.getBoolean("test_enabled", false);
        SharedPreferences refreshPrefs = getSharedPreferences("app_remote_config", 0);
        if (refreshPrefs != null) {
            refreshPrefs.getBoolean("force_refresh_enabled", false);
        }
        f_2 remoteConfigLog = d.i.a.r.l_2.a;
        d.i.a.r.c_2 configCallback = new d.i.a.r.c_2(manager, clientInfo, holder);
        d.i.a.r.l_2.d_5 = new d.i.a.r.i_2(configHelper, configCallback);

        d.f.b.c_2 firebaseApp = d.f.b.c_2.b();
        firebaseApp.a();
        if ((d.i.a.r.l_2.e = firebaseApp.d_5.a(p.class).b("firebase")) != null) {
            d.f.b.x.l_2.b_2 settingsBuilder = new d.f.b.x.l_2.b_2();
            settingsBuilder.c(1L);
            settingsBuilder.b(10L);
            d.f.b.x.l_2 settings = settingsBuilder.a();
            d.f.b.x.g_2 remoteConfig = d.i.a.r.l_2.e;
            d.f.a.c.d.a_2.b(remoteConfig.c, new d.f.b.x.e_2(remoteConfig, settings));
        }
        d.f.b.x.l_2.b_2 settingsBuilder = new d.f.b.x.l_2.b_2();
        settingsBuilder.c(1L);
        settingsBuilder.b(10L);
        d.f.b.x.l_2 settings = settingsBuilder.a();
        d.f.b.x.g_2 remoteConfig = d.i.a.r.l_2.e;
        // Combined with defaultsTask below; the completion listener is attached to the pair.
        d.f.a.c.n.i_2 settingsTask = d.f.a.c.d.a_2.b(remoteConfig.c, new d.f.b.x.e_2(remoteConfig, settings));

        // Read the default remote config values from XML
        d.f.b.x.g_2 defaultsConfig = d.i.a.r.l_2.e;
        Context configContext = defaultsConfig.a;
        HashMap<String, String> defaults = new HashMap<>();
        parseDefaults:
        {
            Exception parseError;
            try {
                Resources resources = configContext.getResources();
                // Without resources the defaults map stays empty and startup continues with it.
                if (resources == null) {
                    Log.e("FirebaseRemoteConfig",
                            "Could not find the resources of the current context while trying to set defaults from an XML.");
                    break parseDefaults;
                }
                XmlResourceParser xml = resources.getXml(R.xml.firebase_remote_config_default);
                int eventType = xml.getEventType();
                String tag = null;
                String key = null;
                String value = null;
                // A pair is stored only at </entry> when both key and value were seen; a missing
                // part is logged and dropped, and a repeated key keeps the last value.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // tag is cleared on every end tag, so whitespace text between elements is
                        // not read as a key or value.
                        tag = null;
                    } else if (eventType == XmlPullParser.TEXT && tag != null) {
                        if (tag.equals("key")) {
                            key = xml.getText();
                        } else if (tag.equals("value")) {
                            value = xml.getText();
                        } else {
                            Log.w("FirebaseRemoteConfig",
                                    "Encountered an unexpected tag while parsing the defaults XML.");
                        }
                    }
                }
                // Reached only on success, so the break skips the parse-error log below.
                break parseDefaults;
            } catch (XmlPullParserException e) {
                parseError = e;
            } catch (IOException e) {
                parseError = e;
            }
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", parseError);
        }

        d.f.a.c.n.i_2 defaultsTask;
        setDefaults:
        {
            d.f.b.x.r.f_2 container;
            try {
                Date firstFetchTime = d.f.b.x.r.f_2.f;
                new JSONObject();
                Date fetchTime = d.f.b.x.r.f_2.f;
                JSONArray abtExperiments = new JSONArray();
                JSONObject personalization = new JSONObject();
                JSONObject configs = new JSONObject(defaults);
                container = new d.f.b.x.r.f_2(configs, fetchTime, abtExperiments, personalization);
            } catch (JSONException e) {
                Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
                // defaultsTask must be set on every path because it is combined with settingsTask
                // below.
                defaultsTask = d.f.a.c.d.a_2.A(null);
                break setDefaults;
            }
            defaultsTask = defaultsConfig.f.c(container).m(d.f.b.x.f_2.a);
        }

        // Captured just before combining so the listener receives the start time of the wait.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        d.f.a.c.n.i_2 combinedTask = d.f.a.c.d.a_2.P(settingsTask, defaultsTask);
        d.i.a.r.b_2 completeListener = new d.i.a.r.b_2(elapsedRealtime);
        e0 taskImpl = (e0) combinedTask;
        Executor executor = d.f.a.c.n.k_2.a;
        d.f.a.c.n.b0 listenerQueue = taskImpl.b;
        int queueMarker = f0.a;
        listenerQueue.b(new d.f.a.c.n.t<>(executor, completeListener));
        taskImpl.s();

        // Set before the ready listener runs, so code invoked from it sees the flag already
        // raised.
        d.i.a.r.l_2.b = true;
        d.i.a.r.l_2.a_2 readyListener = d.i.a.r.l_2.d_5;
        // Assigned earlier in this method, so in this path the block always runs.
        if (readyListener != null) {
            d.i.a.r.i_2 readyHandler = (d.i.a.r.i_2) readyListener;
            d.i.a.r.j_2.a.c("FRC onReady");
            d.i.a.r.v configSource = readyHandler.a;
            m configValues = new m();
            d.i.a.r.c_2 readyCallback = (d.i.a.r.c_2) configSource;
            d.i.a.r.w configReader = new d.i.a.r.w(readyCallback.a.a, "");
            d.i.a.r.g_2 configManager = d.i.a.r.d_2.l();
            d.i.a.r.u readyClientInfo = readyCallback.a;
            configManager.g = readyClientInfo;
            configManager.a = configValues;
            configManager.b = configReader;
            d.i.a.r.t.a_2 keyResolver = configManager.j;
            configManager.c = new d.i.a.r.t(keyResolver);
            configManager.d_5 = new o(readyClientInfo);
            // d_5 must be assigned first because this writes into it.
            configManager.d_5.b = new d.i.a.r.h_2(configManager);
            d.i.a.r.w reader = configManager.b;
            // Reads configManager.b, so it must follow the assignment of b above.
            configManager.f = new d.i.a.r.b0(reader, readyClientInfo);
            // Set last, so anything checking e finds g, a, b, c, d_5 and f already populated.
            configManager.e = true;
            AppHolder readyHolder = (AppHolder) readyCallback.b;
            // Requires modules to be built, so this must stay after module initialisation.
            for (AppLifecycle module : readyHolder.application.modules) {
                module.onRemoteConfigReady(readyHolder.application);
            }
        }
        d.i.a.r.l_2.a();

        // Run every 3 hours, starting after 3 hours
        Timer timer = new Timer();
        // 3 * 3600 * 1000 = 10,800,000 ms, well within int range; the first run is also delayed by
        // that amount.
        timer.scheduleAtFixedRate(new d.i.a.r.k_2(), 3 * 3600 * 1000, 3 * 3600 * 1000);

        // Runs off the main thread so this work does not block onCreate.
        new Thread(new StartupTask(this)).start();

        // Start service
        Intent intent = new Intent(this, MainService.class);
        Object compatLock = b.g.c.a_2.a;
        // From API 26, starting a service while in the background requires startForegroundService,
        // and the service must then call startForeground within a few seconds or the system stops
        // it.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    // Registers a log tag for each class with the logger
    private void initWhiteList() {
        // Keyed by class, so registering the same class again replaces its earlier tag.
        f_2.p.put(d.i.a.w.h_2.class, "341B1D0D31002313060317");
        f_2.p.put(d.i.a.w.f_2.class, "37060103");
        f_2.p.put(d_2.class, "210603010A131F0B1C");
        f_2.p.put(g_2.class, "340A1D12360413341B0E162B0204");
        f_2.p.put(i_2.class, "3307060A342404061C070826131F041C");
        f_2.p.put(j_2.class, "33071D013E0326080003303E141D142A17013C1202081D");
        f_2.p.put(d.i.a.q.h.h_2.class, "3106190B0F02040A061C17360818321B0608");
        f_2.p.put(d.i.a.q.h.c_2.class, "2A061A0D0F02040A061C17360818321B0608");
        f_2.p.put(RuntimePermissionRequestActivity.class, "351A0110360A13370A1D093614050E0001363A1603021C1B253C131F11061B1D");
        f_2.p.put(RuntimePermissionGuideActivity.class, "351A0110360A13370A1D093614050E0001232A0E12022E0C1036111F1316");
        f_2.p.put(d.i.a.s.a.b_2.class, "351A0110360A13370A1D093614050E00012C3A0B06021D");
        f_2.p.put(TunnelManager.class, "313F21");
        f_2.p.put(TunnelState.class, "261F1F302A09180203");
        f_2.p.put(StatsPoller.class, "313F21372B06020E1C1B0D3C143B06010E033A15");
        f_2.p.put(TunnelRegistry.class, "331A010A3A0B3B06010E033A15");
        f_2.p.put(ServerConfig.class, "340A1D123A15350801090D38");
        f_2.p.put(ConnectionConfig.class, "2400010A3A04020E0001273009100E08");
        f_2.p.put(DeviceUtils.class, "261F1F312B0E1A14");
        f_2.p.put(InitModule.class, "24000209300937171F2B01330211061B0A");
        f_2.p.put(LoggerModule.class, "260B1C252F173202030A033E1313");
        f_2.p.put(PrivacyPolicyActivity.class, "371D06123E040F3700030D3C1E37041B061236130F");
        f_2.p.put(ChooseLanguageActivity.class, "2407000B2C023A060108113E0013260C1B0D290E021E");
        f_2.p.put(SettingsActivity.class, "340A1B10360911142E0C1036111F1316");
        f_2.p.put(BypassModePresenter.class, "25161F052C143B080B0A342D020502011B012D");
        f_2.p.put(AddAppToBypassPresenter.class, "260B0B252F1722082D16143E1405371D0A173A0902021D");
        f_2.p.put(ServerListPresenter.class, "340A1D123A153A0E1C1B342D020502011B012D");
        f_2.p.put(MainPresenter.class, "2A0E060A0F1513140A01103A15");
        f_2.p.put(ChooseServerButton.class, "2407000B2C0225021D19012D2503131B000A");
        f_2.p.put(ServerListManager.class, "340A1D123A15350801090D382A17090E08012D");
        f_2.p.put(UiHandler.class, "2400010A3A04020E0001273009100E082205310611021D");
        f_2.p.put(ConfigMarker.class, "2B060C01311413240001102D081A0B0A1D");
        f_2.p.put(ExcludedAppsManager.class, "25161F052C143B080B0A293E0917000A1D");
        f_2.p.put(PingManager.class, "350A0C1D3C0B13153F060A38");
        f_2.p.put(ConnectionReporter.class, "340A1D123A15373726");
        f_2.p.put(VpnHeartBeat.class, "2F0A0E162B2513061B");
        f_2.p.put(AppDatabase.class, "22170C082A0313032E1F142C231708");
        f_2.p.put(BaseDatabase.class, "2E010C082A0313032E1F142C231708");
    }
}
