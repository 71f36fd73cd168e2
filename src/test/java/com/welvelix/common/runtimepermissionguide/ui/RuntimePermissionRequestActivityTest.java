/*
 * Drives RuntimePermissionRequestActivity under Robolectric and reads its outcome from the local
 * broadcasts that setUp collects into results, in arrival order. A denial is remembered in
 * PermissionPrefs, so the next request for the same permission goes to the app's settings page and
 * the guide screen, and coming back with the permission on reports a grant and clears the mark. A
 * cancelled system question counts as a denial. Two tests check how PermissionRequester maps
 * permissions to groups, and the last checks the guide screen's texts and its close on touch.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.core.permission.model.PermissionGroup;
import app.permission.runtime.PermissionPrefs;
import app.permission.runtime.PermissionRequester;
import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimePermissionRequestActivityTest {
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    private Application app;
    /**
     * Filled by the receiver registered in setUp, one intent per result broadcast; index 0 is the
     * first request's answer and index 1 the second's.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through
        // that manager with the action package name + ".RUNTIME_PERMISSION_RESULT" reach it; it
        // lives for the whole test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".RUNTIME_PERMISSION_RESULT"));
    }

    /**
     * These are the same extras that FeedbackActivityTest checks FeedbackActivity sends: one
     * permission, R.string.feedback as the caller, no suggestion dialog and transparent mode.
     */
    private Intent request() {
        Intent intent = new Intent(app, RuntimePermissionRequestActivity.class);
        intent.putExtra("key_permission_groups", new String[]{STORAGE});
        intent.putExtra("key_from_activity", R.string.feedback);
        intent.putExtra("show_suggestion_dialog", false);
        intent.putExtra("transparent_mode", true);
        return intent;
    }

    @Test
    public void aDenialWithoutRationaleIsRememberedSoTheNextRequestOpensSettingsAndTheGuide() {
        // setup() runs create, start and resume, and by then the activity has already asked the
        // system for STORAGE, as the next assertion reads back from the shadow.
        RuntimePermissionRequestActivity first = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, request()).setup().get();
        assertEquals(STORAGE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        // The result is fed by hand with request code 11145 and a single denial; nothing is
        // granted, so the activity must treat this as an answer it will not get again.
        first.onRequestPermissionsResult(11145, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The finish, the broadcast and the preference write are read only after the posted
        // main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(first.isFinishing());
        assertEquals(1, results.size());
        assertFalse(results.get(0).getBooleanExtra("permission_request_result", true));
        assertEquals(Collections.singletonList(STORAGE), results.get(0).getStringArrayListExtra("denied_runtime_permission"));
        // The third argument is passed as false here; with it, the mark for Storage must now read
        // true.
        assertTrue(PermissionPrefs.isChooseAlwaysDenied(app, PermissionGroup.Storage, false));

        // This is a fresh activity built from the same intent: with the mark set, it does not ask
        // the system again and opens the settings page for a result instead.
        RuntimePermissionRequestActivity second = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, request()).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // The guide intent is read only after 500 ms of posted work has run, once the settings
        // intent has been taken from the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(second).getNextStartedActivity();
        assertEquals(RuntimePermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide receives the groups as a serializable list of PermissionGroup values, not as
        // permission strings.
        assertEquals(Collections.singletonList(PermissionGroup.Storage), guide.getSerializableExtra("permission_groups"));

        // back from the settings with the permission on: granted, and the mark is cleared
        shadowOf(app).grantPermissions(STORAGE);
        // The settings page answers RESULT_CANCELED, so a grant can only be seen by checking the
        // permission itself, which is why the grant is set just before.
        shadowOf(second).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 holds the second activity's broadcast, and the default false makes a missing
        // extra fail.
        assertTrue(results.get(1).getBooleanExtra("permission_request_result", false));
        assertFalse(PermissionPrefs.isChooseAlwaysDenied(app, PermissionGroup.Storage, false));
    }

    @Test
    public void aCancelledRequestIsNoGrant() {
        RuntimePermissionRequestActivity activity = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, request()).setup().get();
        // the system cancels the question: both arrays come empty
        activity.onRequestPermissionsResult(11145, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // The default true makes the assertion fail when the extra is missing, so only an explicit
        // false passes.
        assertFalse(results.get(0).getBooleanExtra("permission_request_result", true));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPermissionOutsideEveryGroupIsRefused() {
        // INTERNET belongs to no PermissionGroup, and the lookup throws instead of returning a
        // default.
        PermissionRequester.getPermissionGroup("android.permission.INTERNET");
    }

    @Test
    public void callLogPermissionsJoinTheirOwnGroupFromAndroid9On() {
        // At the runner's SDK level, READ_CALL_LOG maps to CallLog_V9.
        assertEquals(PermissionGroup.CallLog_V9, PermissionRequester.getPermissionGroup("android.permission.READ_CALL_LOG"));
        // SDK_INT is patched through reflection to O_MR1 (API 27) to reach the older mapping,
        // where the same permission falls in Phone_V8.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            assertEquals(PermissionGroup.Phone_V8, PermissionRequester.getPermissionGroup("android.permission.READ_CALL_LOG"));
        } finally {
            // The value is written back in finally, so a failed assertion cannot leave the patched
            // level for the tests that run later in the same JVM.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void theGuideNamesTheGroupAndClosesOnTouch() {
        Intent intent = new Intent(app, RuntimePermissionGuideActivity.class);
        intent.putExtra("permission_groups", new ArrayList<>(Collections.singletonList(PermissionGroup.Storage)));
        // created only: once shown, its guide animation loops for as long as the screen is up
        RuntimePermissionGuideActivity guide = Robolectric.buildActivity(RuntimePermissionGuideActivity.class, intent).create().get();

        TextView desc = guide.guideView.findViewById(R.id.tv_desc);
        TextView permission = guide.guideView.findViewById(R.id.tv_permission);
        // Both texts are formatted with the group's display name, "Storage".
        assertEquals(app.getString(R.string.desc_title_runtime_permission, "Storage"), desc.getText().toString());
        assertEquals(app.getString(R.string.desc_runtime_permission, "Storage"), permission.getText().toString());
        assertTrue(guide.guideView.ready);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10), with no UP after it, is enough to finish the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(guide.isFinishing());
    }
}
