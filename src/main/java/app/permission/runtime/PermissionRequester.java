/*
 * Maps a runtime permission to its permission group for the running Android version. It also holds
 * a broadcast receiver that reacts to the permission request result. When the result reports a
 * grant, the receiver opens the feedback image picker from the activity of its listener, which
 * must be an ActivityListener.
 */
package app.permission.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

import app.support.Logger;
import app.common.core.permission.model.PermissionGroup;
import feedback.ui.listener.ActivityListener;

import java.util.Arrays;
import java.util.Objects;

public class PermissionRequester {

    public static final Logger logger = Logger.forClass(PermissionRequester.class);

    public Context context;
    public Listener listener;
    public int requestCode;
    public boolean requested = false;

    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("mPermissionsResultBroadcastReceiver onReceive");
            // Without a listener there is no activity to open the picker from, so the broadcast is
            // ignored.
            if (listener == null || intent == null) {
                return;
            }

            // A missing extra reads as false, so the picker opens only on an explicit grant.
            boolean grantResult = intent.getBooleanExtra("permission_request_result", false);
            intent.getStringArrayListExtra("granted_runtime_permission");
            intent.getStringArrayListExtra("denied_runtime_permission");

            ActivityListener activityListener = (ActivityListener) listener;
            Objects.requireNonNull(activityListener);
            if (grantResult) {
                FeedbackActivity.openImagePicker(activityListener.activity);
            }
        }
    };

    public PermissionRequester(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    public static PermissionGroup getPermissionGroup(String permission) {
        PermissionGroup[] permissionGroups;
        // API levels above 27 (Android 9 and later) use the V9 phone group plus a separate call
        // log group. Older versions use only the V8 phone group.
        if (Build.VERSION.SDK_INT > 27) {
            permissionGroups = new PermissionGroup[]{PermissionGroup.Calendar, PermissionGroup.Camera, PermissionGroup.Contacts,
                    PermissionGroup.Location, PermissionGroup.Microphone, PermissionGroup.Message, PermissionGroup.Storage,
                    PermissionGroup.Phone_V9, PermissionGroup.CallLog_V9};
        } else {
            permissionGroups = new PermissionGroup[]{PermissionGroup.Calendar, PermissionGroup.Camera, PermissionGroup.Contacts,
                    PermissionGroup.Location, PermissionGroup.Microphone, PermissionGroup.Message, PermissionGroup.Storage,
                    PermissionGroup.Phone_V8};
        }
        // Groups are tried in array order, and the first whose completePermissions contains the
        // permission wins. If two groups listed the same permission, the earlier one would be
        // returned.
        for (PermissionGroup permissionGroup : permissionGroups) {
            if (Arrays.asList(permissionGroup.completePermissions).contains(permission)) {
                return permissionGroup;
            }
        }

        // A permission found in no group ends in this exception rather than a null return, so
        // callers must pass only permissions that one of these groups covers.
        throw new IllegalArgumentException("No permission group found for this permission: " + permission);
    }

    /**
     * Marker type with no methods. The receiver casts it to ActivityListener to reach an activity.
     */
    public interface Listener {
    }
}
