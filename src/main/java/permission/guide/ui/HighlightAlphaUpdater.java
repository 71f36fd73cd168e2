/*
 * Feeds each frame's animated int to the ripple view's highlight alpha; the loop's animator drives
 * it from 0 to 255.
 */
package permission.guide.ui;

import android.animation.ValueAnimator;

public class HighlightAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final PermissionTapGuideView guide;

    public HighlightAlphaUpdater(PermissionTapGuideView guide) {
        this.guide = guide;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        guide.ripple.setHlAlpha(alpha);
    }
}
