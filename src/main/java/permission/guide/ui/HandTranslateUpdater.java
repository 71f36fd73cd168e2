/*
 * Moves the guide's hand icon from its layout position out to a fixed offset up and to the left,
 * in proportion to the animator's fraction.
 */
package permission.guide.ui;

import android.animation.ValueAnimator;

public class HandTranslateUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final PermissionTapGuideView guide;
    public float startTranslationX;
    public float startTranslationY;

    public HandTranslateUpdater(PermissionTapGuideView guide) {
        this.guide = guide;
        // Offsets are dp times density: at density 2 the hand reaches (-120, -80) px at fraction
        // 1, the point where the reveal sequence's hand move begins.
        startTranslationX = -60 * guide.density;
        startTranslationY = -40 * guide.density;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        guide.handIcon.setTranslationX(startTranslationX * fraction);
        guide.handIcon.setTranslationY(startTranslationY * fraction);
    }
}
