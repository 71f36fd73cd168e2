/*
 * Passes each frame's integer value to the ripple description view as its highlight alpha. The
 * animator must be created with ofInt, as the 0-to-255 highlight animator is, or the cast fails.
 */
package app.permission.guide.animation;

import android.animation.ValueAnimator;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

public class HlAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RuntimePermissionGuideView view;

    public HlAlphaUpdateListener(RuntimePermissionGuideView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int hlAlpha = (int) animation.getAnimatedValue();
        view.rippleDescView.setHlAlpha(hlAlpha);
    }
}
