/*
 * Per-frame listener that copies the animator's current value onto the hand view's alpha. The
 * animator must produce float values, such as the 0-to-1 hand fade that ShowGuideAnimationRunnable
 * builds.
 */
package app.permission.guide.animation;

import android.animation.ValueAnimator;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RuntimePermissionGuideView view;

    public AlphaUpdateListener(RuntimePermissionGuideView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        view.handView.setAlpha(fraction);
    }
}
