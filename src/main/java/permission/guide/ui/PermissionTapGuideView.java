/*
 * Inflates the tap guide layout and holds the views, display density, current animator set and
 * active flag that the listener and runnable classes read and write. It starts no animation
 * itself; posting a LoopAnimationRunnable with it begins the cycle.
 */
package permission.guide.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvelix.common.runtimepermissionguide.ui.view.RippleView;
import com.welvelix.common.runtimepermissionguide.ui.view.ToggleView;

import vpn.flatvpn.proxy.unblock.free.R;

public class PermissionTapGuideView extends RelativeLayout {
    public View introView;
    public View grantView;
    public ToggleView toggle;
    public RippleView ripple;
    public ImageView handIcon;
    /**
     * Pixels per dp, used to scale the hand's translation offsets.
     */
    public float density;
    public AnimatorSet animatorSet;
    /**
     * Starts true; LoopAnimationRunnable starts a new cycle only while it is true.
     */
    public boolean active;

    public PermissionTapGuideView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_permissions_guide_tap_enable, this);
        introView = findViewById(R.id.v_permission_intro);
        grantView = findViewById(R.id.v_grant_permission);
        toggle = findViewById(R.id.toggle_permission);
        ripple = findViewById(R.id.ripple_desc_permission);
        handIcon = findViewById(R.id.iv_hand);
        density = getResources().getDisplayMetrics().density;
        active = true;
    }
}
