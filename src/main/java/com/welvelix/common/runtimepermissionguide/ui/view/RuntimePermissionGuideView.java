/*
 * Inflates the permission guide layout into itself and keeps references to its intro and grant
 * sections, the toggle, the ripple description row and the hand image so outside code can show and
 * animate them. `density` caches the display density for dp-to-pixel work, and `ready` is set only
 * once every lookup has run.
 */
package com.welvelix.common.runtimepermissionguide.ui.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vpn.flatvpn.proxy.unblock.free.R;

public class RuntimePermissionGuideView extends RelativeLayout {

    public View introView;
    public View grantView;
    public float density;

    public AnimatorSet guideAnimator;
    public boolean ready;

    public ToggleView toggleView;
    public RippleView rippleDescView;
    public ImageView handView;


    public RuntimePermissionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_runtime_permissions_guide, this);
        introView = findViewById(R.id.v_permission_intro);
        grantView = findViewById(R.id.v_grant_permission);

        // These lookups are typed by their fields, so the layout must use ToggleView, RippleView
        // and ImageView under these ids or the assignment fails with a ClassCastException.
        toggleView = findViewById(R.id.toggle_permission);
        rippleDescView = findViewById(R.id.ripple_desc_permission);
        handView = findViewById(R.id.iv_hand);

        Resources resources = getResources();
        density = resources.getDisplayMetrics().density;
        // Set last so a true value means every view reference above has been looked up.
        ready = true;
    }

}
