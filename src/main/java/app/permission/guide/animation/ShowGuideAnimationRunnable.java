/*
 * Starts the first half of the looping permission guide: the setting row is highlighted, the hand
 * fades in, and the hand slides to its start offset. The set is stored in view.guideAnimator so a
 * later run can cancel it. AnimationEndListener continues the loop when this set ends.
 */
package app.permission.guide.animation;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

public class ShowGuideAnimationRunnable implements Runnable {
    public final RuntimePermissionGuideView view;

    public ShowGuideAnimationRunnable(RuntimePermissionGuideView view) {
        this.view = view;
    }

    @Override
    public void run() {
        RuntimePermissionGuideView view = this.view;
        // Nothing starts while the view is not ready, which is also the point where the repeating
        // loop stops.
        if (!view.ready) {
            return;
        }
        if (view.guideAnimator != null) {
            // Listeners are removed before cancel because cancelling an AnimatorSet calls
            // onAnimationEnd, which would otherwise launch AnimationEndListener's follow-up
            // sequence.
            view.guideAnimator.removeAllListeners();
            view.guideAnimator.cancel();
            view.guideAnimator = null;
        }

        // Intro and hand alpha are set before the set starts, so the hand stays hidden through the
        // 250 ms highlight step.
        view.introView.setAlpha(1);
        view.handView.setAlpha(0);

        ValueAnimator handAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        handAlphaAnimator.setDuration(400);
        handAlphaAnimator.addUpdateListener(new AlphaUpdateListener(view));

        ValueAnimator highlightAnimator = ValueAnimator.ofInt(0, 255);
        highlightAnimator.setDuration(250);
        highlightAnimator.addUpdateListener(new HlAlphaUpdateListener(view));
        highlightAnimator.addListener(new AnimationStartListener(view));

        ValueAnimator moveAnimator = ValueAnimator.ofFloat(0, 1);
        moveAnimator.setDuration(1000);
        moveAnimator.setInterpolator(new DecelerateInterpolator(2f));
        moveAnimator.addUpdateListener(new TranslationUpdateListener(view));

        view.guideAnimator = new AnimatorSet();
        // Order: a 250 ms highlight alpha from 0 to 255, a 400 ms hand fade, then a 1000 ms move,
        // 1.65 s in total.
        view.guideAnimator.playSequentially(
                highlightAnimator,
                handAlphaAnimator,
                moveAnimator
        );
        view.guideAnimator.addListener(new AnimationEndListener(view));
        view.guideAnimator.start();
    }
}
