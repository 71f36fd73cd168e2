/*
 * Drives the bypass screens through Robolectric as a user would. It covers the main bypass screen,
 * the add screen it launches, and the "excluded_apps" table behind them. setUp clears the
 * ExcludedAppsManager and DatabaseHelper static instances and registers two launcher packages
 * whose icons are single-color bitmaps. The activities load apps and icons on worker threads, so
 * each check goes through waitFor, which pumps the main looper until a condition holds. rows()
 * reads the table directly, apart from any in-memory cache, so tests can compare what the screens
 * show with what was stored.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.database.AppDatabase;
import app.database.DatabaseHelper;
import app.model.AppInfo;
import app.network.server.ExcludedAppsManager;
import app.prefs.PrefStore;
import app.support.BaseApplication;
import vpn.flatvpn.proxy.unblock.free.R;

/**
 * The bypass screens as a user drives them, with two launcher apps installed besides this one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BypassModeActivityTest {

    /**
     * Robolectric's application context, used for the package manager, preferences and the
     * database.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing both static instances keeps a test from reusing what an earlier test left
        // behind; the restart test repeats this to act like a new process.
        ExcludedAppsManager.instance = null;
        DatabaseHelper.instance = null;
        // Installed in reverse alphabetical order, so the tests expecting Atlas Maps before Zebra
        // Notes show that list order is not install order.
        install("org.example.zebra", "Zebra Notes", Color.RED);
        install("org.example.atlas", "Atlas Maps", Color.BLUE);
    }

    @After
    public void tearDown() {
        // Resets Glide's global instance so icon loads from one test do not carry into the next.
        Glide.tearDown();
        // A test that never touched the database leaves the helper null, hence the check before
        // closing.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
        }
    }

    @Test
    public void toggleTurnsBypassModeOnAndShowsTheList() {
        BypassModeActivity activity = Robolectric.buildActivity(BypassModeActivity.class).setup().get();
        // Before the toggle is touched, only the disabled-state view is expected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_bypass_mode_disabled).getVisibility());

        activity.findViewById(R.id.tb_per_app_proxy).performClick();
        // The click's effect arrives asynchronously, so the toggle's checked flag is awaited
        // before preferences and views are read.
        waitFor(() -> activity.toggleButton.checked);

        assertTrue(PrefStore.isAppModeEnabled(context));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_bypass_mode_enabled).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_bypass_mode_disabled).getVisibility());
        // Nothing has been added yet, so the enabled list shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty_view).getVisibility());
    }

    @Test
    public void addScreenListsTheOtherLauncherAppsByNameWithTheirIcons() {
        AddAppToBypassActivity add = openAddScreen(Robolectric.buildActivity(BypassModeActivity.class).setup().get());

        assertEquals(List.of("Atlas Maps", "Zebra Notes"), names(add.appListAdapter.apps));
        RecyclerView list = add.findViewById(R.id.rv_apps);
        // Icons load asynchronously and iconColor returns 0 until a bitmap is in place. Opaque red
        // and blue are never 0, so waiting for non-zero colors on both rows skips any placeholder.
        waitFor(() -> list.getChildCount() == 2 && iconColor(list.getChildAt(0)) != 0 && iconColor(list.getChildAt(1)) != 0);
        // Row 0 is Atlas Maps, installed with Color.BLUE; row 1 is Zebra Notes with Color.RED.
        assertEquals(Color.BLUE, iconColor(list.getChildAt(0)));
        assertEquals(Color.RED, iconColor(list.getChildAt(1)));
    }

    @Test
    public void addingMovesTheAppToTheBypassListAndMainDbKeepsItAcrossARestart() {
        ActivityController<BypassModeActivity> bypass = Robolectric.buildActivity(BypassModeActivity.class).setup();
        AddAppToBypassActivity add = openAddScreen(bypass.get());

        // Row 0 is Atlas Maps, so adding it leaves only Zebra Notes on the add screen and writes
        // org.example.atlas to the table.
        clickRow(add, 0, R.id.iv_add);
        waitFor(() -> add.appListAdapter.apps.size() == 1);
        assertEquals(List.of("Zebra Notes"), names(add.appListAdapter.apps));
        assertEquals(List.of("org.example.atlas"), rows());

        // Cycling the bypass screen through stop and restart is how it gets back to the
        // foreground; the one-item list is then awaited.
        bypass.pause().stop().restart().start().resume();
        waitFor(() -> bypass.get().appListAdapter.getItemCount() == 1);
        assertEquals(View.GONE, bypass.get().findViewById(R.id.v_empty_view).getVisibility());

        // a new process: nothing cached, the list comes from main.db
        ExcludedAppsManager.instance = null;
        // Closed before the reference is dropped, so the old connection is not left open when a
        // new helper opens the same database.
        DatabaseHelper.instance.close();
        DatabaseHelper.instance = null;
        // With both instances gone, this screen can only find Atlas Maps by reading the table.
        BypassModeActivity again = Robolectric.buildActivity(BypassModeActivity.class).setup().get();
        waitFor(() -> again.appListAdapter.getItemCount() == 1);
        assertEquals(List.of("Atlas Maps"), names(again.appListAdapter.apps));
    }

    @Test
    public void searchFiltersEachListByName() {
        BypassModeActivity bypass = Robolectric.buildActivity(BypassModeActivity.class).setup().get();
        AddAppToBypassActivity add = openAddScreen(bypass);

        ((EditText) add.findViewById(R.id.et_search)).setText("zeb");
        assertEquals(List.of("Zebra Notes"), names(add.appListAdapter.apps));
        ((EditText) add.findViewById(R.id.et_search)).setText("");
        // An empty query brings back both apps.
        assertEquals(2, add.appListAdapter.getItemCount());

        clickRow(add, 0, R.id.iv_add);
        // allApps is the unfiltered list and apps the filtered one shown; the wait is on allApps
        // so the check does not depend on any filter.
        waitFor(() -> bypass.appListAdapter.allApps.size() == 1);
        ((EditText) bypass.findViewById(R.id.et_search)).setText("ATL");
        assertEquals(List.of("Atlas Maps"), names(bypass.appListAdapter.apps));
        ((EditText) bypass.findViewById(R.id.et_search)).setText("zeb");
        // Zebra Notes was never added, so "zeb" leaves the bypass list empty.
        assertEquals(0, bypass.appListAdapter.getItemCount());
    }

    @Test
    public void removeTakesTheAppOffTheListAndOutOfMainDb() {
        ActivityController<BypassModeActivity> controller = Robolectric.buildActivity(BypassModeActivity.class).setup();
        BypassModeActivity bypass = controller.get();
        // Turns bypass mode on first so the list, rather than the disabled view, is on screen.
        bypass.findViewById(R.id.tb_per_app_proxy).performClick();
        AddAppToBypassActivity add = openAddScreen(bypass);
        // Row 1 is Zebra Notes, so after this the table holds org.example.zebra alone.
        clickRow(add, 1, R.id.iv_add);
        waitFor(() -> rows().size() == 1);
        // Bringing the bypass screen back to the foreground makes it show the newly added app
        // before its remove button is clicked.
        controller.pause().stop().restart().start().resume();

        clickRow(bypass, 0, R.id.iv_remove);
        waitFor(() -> bypass.appListAdapter.getItemCount() == 0
                && bypass.findViewById(R.id.v_empty_view).getVisibility() == View.VISIBLE);

        assertTrue(rows().isEmpty());
        // Checks the manager's in-memory set as well as the table, so both must drop the app.
        assertFalse(ExcludedAppsManager.getInstance().cachedAppSet.contains(new AppInfo("org.example.zebra")));
        assertEquals(View.VISIBLE, bypass.findViewById(R.id.v_empty_view).getVisibility());
    }

    private AddAppToBypassActivity openAddScreen(BypassModeActivity bypass) {
        // Robolectric records the started intent instead of opening the screen, so the add screen
        // is built by hand from that same intent.
        bypass.findViewById(R.id.btn_add_app).performClick();
        Intent intent = shadowOf(bypass).getNextStartedActivity();
        assertEquals(AddAppToBypassActivity.class.getName(), intent.getComponent().getClassName());
        AddAppToBypassActivity add = Robolectric.buildActivity(AddAppToBypassActivity.class, intent).setup().get();
        // apps stays null until loading finishes; after that the progress bar must be hidden.
        waitFor(() -> add.appListAdapter.apps != null);
        assertEquals(View.GONE, add.findViewById(R.id.pb_loading).getVisibility());
        return add;
    }

    private void clickRow(android.app.Activity activity, int position, int buttonId) {
        RecyclerView list = activity.findViewById(R.id.rv_apps);
        // Rows appear only after layout runs on the main looper, so the row at this child index is
        // awaited before its button is clicked.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(buttonId).performClick();
    }

    /**
     * Registers a package with a main activity carrying a MAIN/LAUNCHER intent filter, so launcher
     * queries find it, plus an icon.
     */
    private void install(String packageName, String label, int color) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // A 48x48 bitmap filled with one color, so any pixel read back, even after scaling, is
        // that color.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        pm.setApplicationIcon(packageName, new BitmapDrawable(context.getResources(), icon));
    }

    private List<String> rows() {
        List<String> packages = new ArrayList<>();
        // A separate AppDatabase reads the table as stored; try-with-resources closes the cursor
        // even if a read fails.
        try (Cursor cursor = new AppDatabase(context).database.getReadableDatabase()
                .query("excluded_apps", new String[]{"package_name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }

    /**
     * Keeps the adapter's order, so list comparisons also check order.
     */
    private static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.appName);
        }
        return names;
    }

    /**
     * Returns 0 while the row shows no BitmapDrawable; otherwise returns the color of the center
     * pixel.
     */
    private static int iconColor(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.iv_app_icon)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Runs the main looper until the worker threads' results have come back, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) {
        // Deadline 10,000 ms from now; the condition is checked after each idle and before the
        // deadline, so a result that arrives in the last round still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The real sleep gives worker threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
