/*
 * Copies each frame's animated float onto the guide's hand icon alpha, so the icon fades over
 * whatever range the driving animator uses.
 */
package permission.guide.ui;

import android.animation.ValueAnimator;

public class HandAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final PermissionTapGuideView guide;

    public HandAlphaUpdater(PermissionTapGuideView guide) {
        this.guide = guide;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        guide.handIcon.setAlpha((float) animation.getAnimatedValue());
    }
}
