/*
 * Marks the ripple view as highlighted as soon as its animator starts; the reveal animation clears
 * the flag after the grant view has faded in.
 */
package permission.guide.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class HighlightStartListener extends AnimatorListenerAdapter {
    public final PermissionTapGuideView guide;

    public HighlightStartListener(PermissionTapGuideView guide) {
        this.guide = guide;
    }

    @Override public final void onAnimationStart(Animator animation) {
        guide.ripple.highlighted = true;
    }
}
