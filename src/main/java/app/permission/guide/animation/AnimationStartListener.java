/*
 * Turns on the ripple description's highlight flag as soon as the highlight animator starts,
 * before any alpha frames arrive. AnimationEndListener clears the flag again later.
 */
package app.permission.guide.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

public class AnimationStartListener extends AnimatorListenerAdapter {
    public final RuntimePermissionGuideView view;

    public AnimationStartListener(RuntimePermissionGuideView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.rippleDescView.highlighted = true;
    }
}
