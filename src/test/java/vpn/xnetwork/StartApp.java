package vpn.xnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.util.Log;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import app.billing.OrderEndpoints;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import app.network.api.endpoint.ApiEndpoints;
import app.network.server.ServerListManager;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import app.remoteconfig.RemoteConfigUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.support.FreshdeskClient;
import app.support.Logger;
import standin.api.ApiServer;
import standin.order.OrderServer;
import standin.ticket.TicketServer;
import vpn.xnetwork.main.ui.activity.LandingActivity;

/**
 * The README's start command: starts the stand-in servers of stubs/, points the app's settings at
 * them, starts the app as the launcher does and shows what is in front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static ApiServer api;
    static TicketServer tickets;
    static OrderServer orders;

    @BeforeClass
    public static void startServers() throws Exception {
        api = new ApiServer(Paths.get("stubs/servers.json"));
        api.start();
        System.setProperty(ApiEndpoints.PROPERTY, api.getBaseUrl());
        // Started first so the property holds a real port, then stopped, so requests reach a port
        // nothing listens on.
        if (Boolean.getBoolean("api_stopped")) {
            // -Dapi_stopped=true: the API stand-in stops at once, so the app's requests to it fail
            api.stop();
        }
        tickets = new TicketServer();
        tickets.start();
        System.setProperty(FreshdeskClient.PROPERTY, tickets.getBaseUrl());
        orders = new OrderServer();
        orders.start();
        System.setProperty(OrderEndpoints.PROPERTY, orders.getBaseUrl());
        System.out.println("Stand-ins: API " + api.getBaseUrl() + ", tickets " + tickets.getBaseUrl() + ", orders " + orders.getBaseUrl());
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        tickets.stop();
        orders.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Never closed: its daemon thread keeps the clock moving until the JVM ends.
        new RealClock();
        // frames come as that clock passes, as on a device, so that a looping animation (the permission guide's) leaves the looper idle between them
        ShadowChoreographer.setPaused(true);
        if (Boolean.getBoolean("logcat")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            Logger.level = Log.VERBOSE;
        }
        // the services that MainApplication started, created as Android creates them
        services(app);
        // -Ddeveloper_door_opened=true: the flag the developer door keeps once its password was given
        if (Boolean.getBoolean("developer_door_opened")) {
            // commit writes at once, before the app is launched and reads the flag.
            app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("developer_door_opened", true).commit();
        }
        // -Dgrant=permission,...: the runtime permissions the user allows when asked
        String grant = System.getProperty("grant", "");
        if (!grant.isEmpty()) {
            shadowOf(app).grantPermissions(grant.split(","));
        }
        // -Dinstall=package:Label,...: launcher apps installed beside this one, each with a plain icon of its own colour
        String install = System.getProperty("install", "");
        for (String entry : install.isEmpty() ? new String[0] : install.split(",")) {
            // "package:Label"; without a label the package name is shown.
            String[] parts = entry.split(":");
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = parts[0];
            info.nonLocalizedLabel = parts.length > 1 ? parts[1] : parts[0];
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = parts[0];
            packageInfo.applicationInfo = info;
            ShadowPackageManager packages = shadowOf(app.getPackageManager());
            packages.installPackage(packageInfo);
            // A main activity with a MAIN/LAUNCHER filter, so the app finds the package among
            // launcher apps.
            ComponentName main = new ComponentName(parts[0], parts[0] + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // Forced opaque, the low 24 bits of the name's hash give the colour: a hash of
            // 0x12345678 gives 0xff345678.
            icon.eraseColor(0xff000000 | parts[0].hashCode());
            packages.setApplicationIcon(parts[0], new BitmapDrawable(app.getResources(), icon));
        }
        // -Drc.KEY=VALUE: a remote config value, fetched and activated as the app's refresh does
        Map<String, String> remote = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("rc.")) {
                // The "rc." prefix is dropped: -Drc.KEY=VALUE gives the key KEY.
                remote.put(name.substring(3), System.getProperty(name));
            }
        }
        if (!remote.isEmpty()) {
            FirebaseRemoteConfig.getInstance().setFetchedValues(remote);
            RemoteConfigUtils.fetchAndActivate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // -Dproducts=sku:price,...: the subscriptions the store sells, in US dollars (it never answers a purchase as paid)
        List<SkuDetails> products = new ArrayList<>();
        // "".split(",") gives one empty string, which the check below skips.
        for (String product : System.getProperty("products", "").split(",")) {
            if (!product.isEmpty()) {
                String[] parts = product.split(":");
                // Price in micros, rounded to the nearest one: 4.99 gives 4990000.
                products.add(new SkuDetails("{\"productId\":\"" + parts[0] + "\",\"type\":\"subs\",\"price_amount_micros\":"
                        + Math.round(Double.parseDouble(parts[1]) * 1000000) + ",\"price_currency_code\":\"USD\"}"));
            }
        }
        BillingClient.setKnownProducts(products);
        ActivityController<?> front = launch(app);
        // 30 rounds of 100 ms, about 3 s, for the first screen's background work.
        waitForBackground(30);
        show(app, front);

        // -Dtaps=id[:n],... taps the n-th view (from 0) with that id on the screen in front, one after the other
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("Tap: " + tap);
            if (tap.startsWith("menu:")) {
                // an item of the navigation drawer's menu
                NavigationView navigation = front.get().findViewById(app.getResources().getIdentifier("nav", "id", app.getPackageName()));
                navigation.getMenu().performIdentifierAction(app.getResources().getIdentifier(tap.substring(5), "id", app.getPackageName()), 0);
            } else if (tap.startsWith("text:")) {
                // the clickable view that shows this text
                View view = front.get().getWindow().getDecorView();
                // A dialog's views are searched first, so its text wins over the same text on the
                // screen behind; text found nowhere throws.
                Dialog dialog = ShadowDialog.getLatestDialog();
                ArrayList<View> shown = new ArrayList<>();
                if (dialog != null && dialog.isShowing()) {
                    dialog.getWindow().getDecorView().findViewsWithText(shown, tap.substring(5), View.FIND_VIEWS_WITH_TEXT);
                }
                view.findViewsWithText(shown, tap.substring(5), View.FIND_VIEWS_WITH_TEXT);
                view = shown.get(0);
                // Climbs to the nearest clickable parent, but stops below a list, whose items take
                // a click through the list.
                while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (view.getParent() instanceof AdapterView) {
                    // an item of a list, such as a dialog's
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    if (enabled(view, tap)) {
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    }
                } else if (enabled(view, tap)) {
                    view.performClick();
                }
            } else if (tap.startsWith("type:")) {
                // type text into the field with that id, or into the first field: type:id=text, type:=text
                String[] field = tap.substring(5).split("=", 2);
                List<View> views = views(app, front, field[0]);
                views.removeIf(view -> !(view instanceof EditText));
                ((TextView) views.get(0)).setText(field[1]);
            } else if (tap.startsWith("long:")) {
                views(app, front, tap.substring(5)).get(0).performLongClick();
            } else if (tap.startsWith("rate:")) {
                // The first visible RatingBar, set to a whole number of stars.
                List<View> bars = views(app, front, "");
                bars.removeIf(view -> !(view instanceof RatingBar));
                ((RatingBar) bars.get(0)).setRating(Integer.parseInt(tap.substring(5)));
            } else if (tap.startsWith("wait:")) {
                // N seconds of the real clock pass while the main looper runs, as between taps
                waitForBackground(Integer.parseInt(tap.substring(5)) * 10);
            } else if (tap.equals("allow") || tap.equals("deny")) {
                // the system's question for the runtime permissions the screen asked, answered as its dialog does
                answered = shadowOf(front.get()).getLastRequestedPermission();
                int[] results = new int[answered.requestedPermissions.length];
                Arrays.fill(results, tap.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (tap.equals("allow")) {
                    shadowOf(app).grantPermissions(answered.requestedPermissions);
                }
                // The screen gets the answer under the code it asked with, as after the system
                // dialog.
                front.get().onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
            } else if (tap.equals("back")) {
                front.get().onBackPressed();
            } else if (tap.equals("restart")) {
                // closes every screen, forgets the server list as a new process does, and launches the app again
                for (stack.push(front); !stack.isEmpty(); ) {
                    stack.pop().pause().stop().destroy();
                }
                ServerListManager.instance = null;
                front = launch(app);
            } else {
                tapById(app, front, tap);
            }
            // a screen that finished itself is destroyed, even if it asked to be recreated first
            boolean finished = front.get().isFinishing();
            waitForBackground(30);
            // each screen that opens in turn, such as a guide that a screen opens after another one
            for (ActivityController<?> started = next(app, front); started != null; started = next(app, front)) {
                if (finished || front.get().isFinishing()) {
                    front.pause().stop().destroy();
                } else {
                    stack.push(front);
                }
                front = started;
                finished = false;
                waitForBackground(30);
            }
            // Going back to the screen below: it is restarted and resumed as it comes in front
            // again.
            if ((finished || front.get().isFinishing()) && !stack.isEmpty()) {
                front.pause().stop().destroy();
                front = stack.pop();
                front.restart().resume();
            }
            waitForBackground(30);
            // Services started or stopped by this tap are created or destroyed before the screen
            // is shown.
            services(app);
            show(app, front);
        }
    }

    /**
     * One controller per service class name, shared across taps.
     */
    static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** Creates the services the app started and destroys those it stopped, as Android does. */
    static void services(Application app) throws Exception {
        // Stops are handled before starts.
        for (Intent service = shadowOf(app).getNextStoppedService(); service != null; service = shadowOf(app).getNextStoppedService()) {
            if (service.getComponent() != null && running.containsKey(service.getComponent().getClassName())) {
                running.remove(service.getComponent().getClassName()).destroy();
            }
        }
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (service.getComponent() == null) {
                continue;
            }
            String name = service.getComponent().getClassName();
            if (!running.containsKey(name)) {
                // Created only the first time; every start then reaches onStartCommand with flags
                // 0 and start id 1.
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
            }
            running.get(name).withIntent(service).startCommand(0, 1);
        }
    }

    /** Launches the app from its MAIN/LAUNCHER intent as Android does, and returns the screen it opens. */
    static ActivityController<?> launch(Application app) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class, launcher).setup();
        // Three seconds of looper time for the landing screen to start the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ActivityController<?> main = next(app, null);
        // it finished itself when it opened the main screen: Android destroys it
        landing.pause().stop().destroy();
        return main;
    }

    /** The visible views with that id name (every view for ""), the dialog in front's first. */
    static List<View> views(Application app, ActivityController<?> front, String name) {
        List<View> views = new ArrayList<>();
        // Id 0 matches every view, which is what "" asks for.
        int id = name.isEmpty() ? 0 : app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0 && !name.isEmpty()) {
            // a dialog's own buttons: button1 (positive), button2 (negative)
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), id, views);
        }
        find(front.get().getWindow().getDecorView(), id, views);
        return views;
    }

    static void tapById(Application app, ActivityController<?> front, String tap) {
        String[] parts = tap.split(":");
        List<View> views = views(app, front, parts[0]);
        // "id:n" picks the n-th visible match, counting from 0; without ":n" the first.
        View view = views.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        // A group that takes no click hands the tap to its last child, down to a clickable view or
        // a leaf.
        while (!view.isClickable() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        if (enabled(view, tap)) {
            view.performClick();
        }
    }

    /** A view that is not enabled takes no tap, as on a device: it is only said. */
    static boolean enabled(View view, String tap) {
        if (!view.isEnabled()) {
            System.out.println("Not enabled: " + tap);
        }
        return view.isEnabled();
    }

    /** The runtime permission question answered last, which is not asked again. */
    static ShadowActivity.PermissionsRequest answered;

    /**
     * The screens behind the one in front, most recent on top.
     */
    final Deque<ActivityController<?>> stack = new ArrayDeque<>();

    /** The activity that the one in front started, built as Android builds it, or null. */
    static ActivityController<?> next(Application app, ActivityController<?> from) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Skipped here and answered later by the allow and deny taps; the next queued start is
        // taken instead.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // the system's permission question: show() prints it, and the taps allow and deny answer it
            return next(app, from);
        }
        // An implicit intent: only printed, and with -Dpick a file picker is answered.
        if (next.getComponent() == null && next.getAction() != null) {
            System.out.println("Opens outside the app: " + next + " " + next.getData());
            String pick = System.getProperty("pick");
            if (Intent.ACTION_GET_CONTENT.equals(next.getAction()) && pick != null) {
                // -Dpick=file: the picker answers with this file, as a user would choose it
                System.out.println("Picked: " + pick);
                shadowOf(from.get()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick))));
            }
            return next(app, from);
        }
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
            // the system's VPN consent: granted, as a user would, and remembered as Android does
            System.out.println("VPN consent asked: granted");
            // With a null prepare result VpnService.prepare reports consent as already given, so
            // it is not asked again.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(from.get()).receiveResult(next, Activity.RESULT_OK, null);
            return next(app, from);
        }
        if (from != null) {
            // The screen it leaves goes behind, paused and stopped.
            from.pause().stop();
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** Runs the main looper while the app's worker threads answer, n times 100 ms of the real clock. */
    static void waitForBackground(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Real time passes for the worker threads and the real clock, then the main looper
            // runs what they posted.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints what is on the screen, dialog, toast, notifications, requests, tickets and up
     * tunnels, then saves a picture named after the screen's class, which replaces an earlier one
     * of the same class.
     */
    static void show(Application app, ActivityController<?> controller) throws Exception {
        Activity front = controller.get();
        System.out.println("In front: " + front.getClass().getName());
        System.out.println("On its screen: " + texts(front.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
        // Compared by reference with the last answered question, so that one is not printed again.
        if (asked != null && asked != answered) {
            System.out.println("Permission asked: " + Arrays.toString(asked.requestedPermissions));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so each toast is printed only once.
            ShadowToast.reset();
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            View view = notification.contentView.apply(app, null);
            System.out.println("Notification (channel " + notification.getChannelId() + "): " + texts(view));
        }
        System.out.println("Requests to the API stand-in: " + paths());
        // Walks a copy of the list taken at this point.
        for (TicketServer.Ticket ticket : new ArrayList<>(tickets.tickets)) {
            List<String> files = new ArrayList<>();
            for (TicketServer.Attachment attachment : ticket.attachments) {
                files.add(attachment.fileName);
            }
            System.out.println("Ticket: " + ticket.fields.get("subject") + ", " + ticket.fields.get("email") + ", attachments " + files);
        }
        for (Map.Entry<String, Config> tunnel : GoBackend.configs.entrySet()) {
            // Only tunnels that are up are printed.
            if (GoBackend.states.get(tunnel.getKey()) == Tunnel.State.UP) {
                System.out.println("Tunnel " + tunnel.getKey() + " up, DNS " + tunnel.getValue().getInterface().getDnsServers()
                        + ", excluded applications " + tunnel.getValue().getInterface().getExcludedApplications());
            }
        }

        View decor = front.getWindow().getDecorView();
        // The picture has the size of the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + front.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getPath());
    }

    static void find(View view, int id, List<View> found) {
        // Only visible views are kept, but the children of a hidden group are still searched.
        if ((id == 0 || view.getId() == id) && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ApiServer.Request request : new ArrayList<>(api.received)) {
            paths.add(request.path);
        }
        return paths;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree from the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            texts.add("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ThinkToggleButton) {
            texts.add(((ThinkToggleButton) view).checked ? "[on]" : "[off]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
