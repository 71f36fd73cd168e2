/*
 * Displays a short guide naming the permission groups the user must enable. onCreate reads the
 * serialized PermissionGroup list from the intent, turns the group names into two text blocks,
 * fills the guide view and posts its show animation. Any touch-down closes the screen, and
 * onDestroy stops the view's animator so it does not outlive the activity.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

import app.support.Logger;
import app.activity.BaseActivity;
import app.common.core.permission.model.PermissionGroup;
import app.permission.guide.animation.ShowGuideAnimationRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vpn.flatvpn.proxy.unblock.free.R;

public class RuntimePermissionGuideActivity extends BaseActivity {
    public static final Logger LOG = Logger.forClass(RuntimePermissionGuideActivity.class);
    public RuntimePermissionGuideView guideView;

    public List<PermissionGroup> permissionGroups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission_guide);
        permissionGroups = (List<PermissionGroup>) getIntent().getSerializableExtra("permission_groups");
        // A missing or empty list would leave permissions.get(0) below with nothing to read, so
        // the screen closes before any view lookup.
        if (permissionGroups == null || permissionGroups.isEmpty()) {
            LOG.warn("Permission Group is Empty!! Do Not show Guide");
            finish();
            return;
        }

        guideView = (RuntimePermissionGuideView) findViewById(R.id.v_guide_view);

        StringBuilder permissionStr = new StringBuilder();

        // Names go through a HashSet so groups sharing a name appear once; a set keeps no order,
        // so which name counts as first is not fixed. For example, names A, B, A give two entries.
        Set<String> localPermissionsSet = new HashSet<>();
        for (int i = 0; i < permissionGroups.size(); i++) {
            localPermissionsSet.add(getString(permissionGroups.get(i).nameResId));
        }
        List<String> permissions = new ArrayList<>(localPermissionsSet);

        // The first name fills both the description and the title line; each further name appends
        // another description-formatted line to the title text.
        String desc = getString(R.string.desc_runtime_permission, permissions.get(0));
        permissionStr.append(getString(R.string.desc_title_runtime_permission, permissions.get(0)));

        if (permissions.size() != 1) {
            for (int n = 1; n < permissions.size(); n++) {
                permissionStr.append(getString(R.string.desc_runtime_permission, permissions.get(n)));
            }
        }

        Pair<String, String> content = Pair.create(permissionStr.toString(), desc);

        TextView descView = (TextView) guideView.findViewById(R.id.tv_desc);
        TextView permissionView = (TextView) guideView.findViewById(R.id.tv_permission);
        descView.setText(content.first);
        permissionView.setText(content.second);
        guideView.post(new ShowGuideAnimationRunnable(guideView));
    }

    @Override
    public void onDestroy() {
        if (guideView != null) {
            // ready is cleared and listeners are removed before cancel, so cancelling runs no end
            // or cancel callbacks against a destroyed screen.
            guideView.ready = false;
            AnimatorSet animatorSet = guideView.guideAnimator;
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                guideView.guideAnimator.cancel();
                guideView.guideAnimator = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down closes the guide, and the event is still passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }
}
