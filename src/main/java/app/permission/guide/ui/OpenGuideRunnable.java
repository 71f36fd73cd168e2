/*
 * Launches the permission guide screen from the request activity and passes along the permission
 * groups it was built with. The groups travel as an intent extra under "permission_groups", which
 * the guide activity reads back.
 */
package app.permission.guide.ui;

import android.app.Activity;
import android.content.Intent;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Opens permission guide page.
 */
public class OpenGuideRunnable implements Runnable {
    public final RuntimePermissionRequestActivity activity;
    public final List permissionGroups;

    public OpenGuideRunnable(RuntimePermissionRequestActivity activity, List permissionGroups) {
        this.activity = activity;
        this.permissionGroups = permissionGroups;
    }

    @Override
    public void run() {
        Activity activity = this.activity;
        List permissionGroups = this.permissionGroups;
        Intent intent = new Intent(activity, RuntimePermissionGuideActivity.class);
        // The list is cast to Serializable for putExtra, so the list given to the constructor must
        // implement Serializable, as ArrayList does, or this cast throws.
        intent.putExtra("permission_groups", (Serializable) permissionGroups);
        if (activity instanceof Activity) {
            activity.startActivity(intent);
            // right after the start, where it takes effect: the guide opens without an animation
            activity.overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
