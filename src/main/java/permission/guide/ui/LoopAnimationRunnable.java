/*
 * Starts one cycle of the tap guide: highlight fade-in, hand fade-in, then hand drift, played one
 * after another on the guide's shared animator set. When that set ends, RevealAnimationEndListener
 * plays the reveal and posts this runnable again, so the two classes form a loop that stops once
 * the guide's active flag is false.
 */
package permission.guide.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class LoopAnimationRunnable implements Runnable {
    public final PermissionTapGuideView guide;

    public LoopAnimationRunnable(PermissionTapGuideView guide) {
        this.guide = guide;
    }

    @Override public void run() {
        // Checked on every pass, so clearing active ends the loop before a new cycle starts.
        if (guide.active) {
            // loop animation
            if (guide.animatorSet != null) {
                // stop when not finished
                guide.animatorSet.removeAllListeners();
                // Listeners are removed first so that cancelling does not fire onAnimationEnd and
                // start an extra reveal sequence.
                guide.animatorSet.cancel();
                guide.animatorSet = null;
            }
            // Resets the starting state: intro fully shown and hand hidden until animator1 fades
            // it in.
            guide.introView.setAlpha(1);
            guide.handIcon.setAlpha(0f);
            ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1);
            animator1.setDuration(400);
            animator1.addUpdateListener(new HandAlphaUpdater(guide));
            ValueAnimator animator2 = ValueAnimator.ofInt(0, 255);
            animator2.setDuration(250);
            animator2.addUpdateListener(new HighlightAlphaUpdater(guide));
            animator2.addListener(new HighlightStartListener(guide));
            ValueAnimator animator3 = ValueAnimator.ofFloat(0, 1);
            animator3.setDuration(1000);
            animator3.setInterpolator(new DecelerateInterpolator(2f));
            animator3.addUpdateListener(new HandTranslateUpdater(guide));
            guide.animatorSet = new AnimatorSet();
            // Order is highlight (250 ms), hand fade (400 ms), then hand drift (1000 ms), about
            // 1650 ms in all.
            guide.animatorSet.playSequentially(animator2, animator1, animator3);
            guide.animatorSet.addListener(new RevealAnimationEndListener(guide));
            guide.animatorSet.start();
        }
    }
}
