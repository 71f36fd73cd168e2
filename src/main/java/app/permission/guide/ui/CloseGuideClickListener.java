/*
 * Click handler that closes the permission request screen by finishing the activity passed to its
 * constructor, which it holds for its whole lifetime.
 */
package app.permission.guide.ui;

import android.view.View;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

public class CloseGuideClickListener implements View.OnClickListener {
    public final RuntimePermissionRequestActivity activity;

    public CloseGuideClickListener(RuntimePermissionRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
