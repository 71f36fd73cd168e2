/*
 * Slides the hand view from its resting position toward an offset of (-60, -40) scaled by density,
 * in proportion to the interpolated fraction. At density 3 the end point is (-180, -120) pixels.
 */
package app.permission.guide.animation;

import android.animation.ValueAnimator;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

public class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RuntimePermissionGuideView view;
    public float startX, startY;

    public TranslationUpdateListener(RuntimePermissionGuideView view) {
        this.view = view;
        startX = -60 * view.density;
        startY = -40 * view.density;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        view.handView.setTranslationX(startX * fraction);
        view.handView.setTranslationY(startY * fraction);
    }
}
