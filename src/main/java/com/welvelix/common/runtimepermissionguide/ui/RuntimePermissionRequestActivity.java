/*
 * Requests a set of runtime permissions and reports the outcome through a local broadcast.
 * onCreate reads the permission array from the intent and reports success at once if all are held;
 * otherwise it sets up the screen and either shows a suggestion dialog or calls
 * requestRuntimePermissions directly. That method opens the system permission prompt, or, when any
 * group is flagged always-denied, the app's settings page plus a guide screen. Both routes use
 * request code 11145, and their callbacks end in sendResult, which broadcasts and finishes.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import app.permission.runtime.PermissionPrefs;
import app.permission.runtime.PermissionRequester;
import app.common.core.permission.model.PermissionGroup;
import app.permission.guide.ui.CloseGuideClickListener;
import app.permission.guide.ui.OpenGuideRunnable;
import d.i.a.market.ui.BaseThemedActivity;
import app.ui.dialog.AlertDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vpn.flatvpn.proxy.unblock.free.R;

public class RuntimePermissionRequestActivity extends BaseThemedActivity {
    public static final Logger LOG = Logger.forClass(RuntimePermissionRequestActivity.class);

    /**
     * Permission names from the intent, read by requestRuntimePermissions, both result callbacks
     * and sendResult.
     */
    public String[] permissionGroups;
    /**
     * Filled by onRequestPermissionsResult or the all-held shortcut in onCreate. Both lists are
     * created as ArrayList, so the casts in sendResult hold.
     */
    public List<String> grantedPermissions;
    public List<String> deniedPermissions;
    /**
     * A string resource id, used as the title bar text and passed to the suggestion dialog; 0 when
     * the extra is absent.
     */
    public int fromActivity;


    /**
     * The action is this package's name plus a fixed suffix, and the intent is limited to this
     * package. Local receivers registered for that action get the granted and denied lists and the
     * overall flag. The activity finishes in every case.
     */
    public final void sendResult(boolean isPermissionGranted) {
        Intent intent = new Intent(getPackageName() + ".RUNTIME_PERMISSION_RESULT");
        intent.setPackage(getPackageName());
        intent.putStringArrayListExtra("granted_runtime_permission", (ArrayList<String>) grantedPermissions);
        intent.putStringArrayListExtra("denied_runtime_permission", (ArrayList<String>) deniedPermissions);
        intent.putExtra("permission_request_result", isPermissionGranted);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (isPermissionGranted) {
            // Clear the always-denied mark of every requested permission
            for (String permission : permissionGroups) {
                PermissionPrefs.setChooseAlwaysDenied(this, PermissionRequester.getPermissionGroup(permission), false);
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        permissionGroups = intent.getStringArrayExtra("key_permission_groups");
        fromActivity = intent.getIntExtra("key_from_activity", 0);
        // Without the permission array the method stops here, before the lists are created or any
        // content is set.
        if (permissionGroups == null) {
            return;
        }

        grantedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();


        // If every permission is already held, the request is reported as granted without showing
        // anything.
        if (permissionsAreGranted(this, permissionGroups)) {
            grantedPermissions.addAll(Arrays.asList(permissionGroups));
            sendResult(true);
            return;
        }

        boolean transparentMode = intent.getBooleanExtra("transparent_mode", false);
        // setTheme must run before setContentView so the light theme applies to the inflated
        // layout.
        if (!transparentMode) {
            setTheme(R.style.RuntimePermissionGuideTheme_Light);
        }

        setContentView(R.layout.activity_runtime_permission);
        // A value of 0 means no colour was given, so the layout keeps its own background.
        int backgroundColor = intent.getIntExtra("background_color", 0);
        if (backgroundColor != 0) {
            findViewById(R.id.content).setBackgroundColor(backgroundColor);
        }

        if (!transparentMode) {
            ArrayList<TitleBar.ButtonInfo> leftButtonInfos = new ArrayList<>();
            TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
            TitleBar.Configure configure = titleBar.getConfigure();
            configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(fromActivity));
            configure.setLeftButton(new CloseGuideClickListener(this));
            titleBar.titleButtonItems = leftButtonInfos;
            titleBar.elevation = 0.0F;
            configure.build();
        } else {
            // Transparent mode hides the title bar and clears the background, leaving only the
            // dialog or system prompt visible.
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            findViewById(R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }

        // Defaults to true, so the rationale dialog appears unless the caller opts out; its grant
        // button leads to requestRuntimePermissions.
        boolean suggestDialog = getIntent().getBooleanExtra("show_suggestion_dialog", true);
        if (suggestDialog) {
            SuggestGrantDialogFragment suggestGrantDialogFragment = new SuggestGrantDialogFragment();
            Bundle args = new Bundle();
            args.putInt("arg_key_title", fromActivity);
            suggestGrantDialogFragment.setArguments(args);
            suggestGrantDialogFragment.setCancelable(false);
            suggestGrantDialogFragment.showInHost(this, "SuggestGrantRuntimePermissionDialogFragment");
        } else {
            requestRuntimePermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LOG.debug("==> onRequestPermissionsResult");
        switch (requestCode) {
            case 11145:
                // Each result is matched by index to its permission name; for example, [CAMERA,
                // RECORD_AUDIO] with [GRANTED, DENIED] gives granted [CAMERA] and denied
                // [RECORD_AUDIO].
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(permissions[i]);
                    } else {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                // Empty results are a cancelled request: nothing was granted.
                if (grantResults.length > 0 && (deniedPermissions == null || deniedPermissions.isEmpty())) {
                    LOG.debug("All perms granted");
                    sendResult(true);
                } else {
                    for (String deniedPermission : deniedPermissions) {
                        // After a denial, a false rationale answer means the user chose not to be
                        // asked again, so that permission's group is stored as always-denied.
                        boolean isAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission);
                        if (isAskAgain) {
                            LOG.debug("Perms denied");
                        } else {
                            LOG.debug("Choose Don't Ask Again");
                            PermissionPrefs.setChooseAlwaysDenied(this, PermissionRequester.getPermissionGroup(deniedPermission), true);
                        }
                    }
                    sendResult(false);
                }

        }
    }


    public final void requestRuntimePermissions() {
        // If any one group is flagged always-denied, the whole request goes to the settings page,
        // because the system prompt no longer appears for such a permission.
        boolean askedBefore = false;
        for (String permission : permissionGroups) {
            PermissionGroup permissionGroup = PermissionRequester.getPermissionGroup(permission);
            // The flag is read directly from preferences under "choose_always_denied_" plus the
            // group's keySuffix, defaulting to false.
            if (PermissionPrefs.preferences.getBoolean(this, "choose_always_denied_" + permissionGroup.keySuffix, false)) {
                askedBefore = true;
                break;
            }
        }

        if (askedBefore) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // This uses the same request code 11145, so onActivityResult handles the return from
            // settings.
            startActivityForResult(intent, 11145);

            // This local list shadows the field, so the loop reads the field through
            // this.permissionGroups.
            List<PermissionGroup> permissionGroups = new ArrayList<>();
            for (String perm : this.permissionGroups) {
                permissionGroups.add(PermissionRequester.getPermissionGroup(perm));
            }

            // The guide is opened 500 ms after the settings screen is launched and receives the
            // groups to show.
            new Handler().postDelayed(new OpenGuideRunnable(this, permissionGroups), 500);
        } else {
            ActivityCompat.requestPermissions(this, permissionGroups, 11145);
        }
    }

    /**
     * Returns true only if every name is held; an empty array gives true.
     */
    private static boolean permissionsAreGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11145) {
            // Settings returns no per-permission results, so the outcome is a fresh check of all
            // requested permissions. The granted and denied lists are sent as they stand.
            sendResult(permissionsAreGranted(this, permissionGroups));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public static class SuggestGrantDialogFragment extends AlertDialogFragment<RuntimePermissionRequestActivity> {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The title argument is a string resource id, inserted into the rationale message.
            final int fromActivity = args.getInt("arg_key_title");

            Builder builder = new Builder(getActivity());
            builder.setTitle(R.string.grant_permission);
            builder.message = getString(R.string.rationale_runtime_permission,  getString(fromActivity));

            builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RuntimePermissionRequestActivity activity = (RuntimePermissionRequestActivity) getActivity();
                    if (activity.isFinishing()) {
                        return;
                    }

                    activity.requestRuntimePermissions();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RuntimePermissionRequestActivity activity = (RuntimePermissionRequestActivity) getActivity();
                    if (activity.isFinishing())  {
                        return;
                    }

                    // The dialog is found by the tag used in onCreate and dismissed only while its
                    // state is not yet saved. A denial is then reported, which also finishes the
                    // activity.
                    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SuggestGrantRuntimePermissionDialogFragment");
                    if (fragment != null && !fragment.isStateSaved()) {
                        fragment.dismissAllowingStateLoss();
                    }
                    activity.sendResult(false);
                }
            });
            return builder.create();
        }
    }
}
