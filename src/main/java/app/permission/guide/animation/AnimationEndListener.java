/*
 * Runs the second half of the looping permission guide once the first guide animation ends. It
 * first shows the grant view and resets the toggle. It then plays four steps in order: the grant
 * view fades in, the hand moves up, the toggle switches on while the hand fades out, and the grant
 * view fades away. When that sequence ends, it posts a fresh ShowGuideAnimationRunnable, so the
 * two halves repeat for as long as the view stays ready.
 */
package app.permission.guide.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

public class AnimationEndListener extends AnimatorListenerAdapter {
    public final RuntimePermissionGuideView view;

    public AnimationEndListener(RuntimePermissionGuideView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The grant view is brought to the front and its vertical offset is cleared, so it draws
        // on top and in place before its alpha is animated up from 0 below.
        view.grantView.setVisibility(View.VISIBLE);
        view.grantView.bringToFront();
        view.grantView.setTranslationY(0);
        view.toggleView.reset();
        view.rippleDescView.rippling = true;

        ValueAnimator handAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        handAlphaAnimator.setDuration(400);
        handAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        // Cross-fades the intro out and the grant view in on the same value: at 0.25 the grant
        // view sits at alpha 0.25 and the intro at 0.75.
        handAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                view.grantView.setAlpha(fraction);
                view.rippleDescView.setFraction(fraction);
                view.introView.setAlpha(1 - fraction);
            }
        });
        handAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The highlight is cleared only after this fade finishes. AnimationStartListener
                // turned it on when the highlight step of the first half began.
                view.rippleDescView.highlighted = false;
            }
        });

        ValueAnimator moveAnimator = ValueAnimator.ofFloat(0, 1);
        moveAnimator.setDuration(1100);
        moveAnimator.setInterpolator(new DecelerateInterpolator(2f));
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Starts where TranslationUpdateListener left the hand, at (-60, -40) times density,
            // and travels (76, -120), ending at (16, -160). At density 2 that is (-120, -80) to
            // (32, -320) pixels.
            public float dX = 76 * view.density, dY = -120 * view.density;
            public float startX = -60 * view.density, startY = -40 * view.density;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                view.handView.setTranslationX(startX + dX * fraction);
                view.handView.setTranslationY(startY + dY * fraction);
            }
        });

        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.setDuration(500);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                view.toggleView.setProgress(fraction);
                view.handView.setAlpha(1 - fraction);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The toggle is set checked with progress 0 before the first frame, so setProgress
                // drives it from off to on while the hand fades out over the same 500 ms.
                view.toggleView.checked = true;
                view.toggleView.progress = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.toggleView.animating = true;
                // Hand offsets go back to zero so the next guide run slides the hand from the
                // origin, which is where TranslationUpdateListener's translation begins.
                view.handView.setTranslationX(0);
                view.handView.setTranslationY(0);
                view.grantView.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator grantFadeOut = ObjectAnimator.ofFloat(view.grantView, View.ALPHA, new float[]{1, 0});
        grantFadeOut.setDuration(500);
        grantFadeOut.setStartDelay(150);

        AnimatorSet finalAnim = new AnimatorSet();
        // Steps run one after another: 400 + 1100 + 500 ms, then a 150 ms delay and a 500 ms fade,
        // about 2.65 s in total.
        finalAnim.playSequentially(handAlphaAnimator, moveAnimator, progressAnimator, grantFadeOut);
        finalAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Posting instead of calling run directly starts the next loop on a later pass of
                // the message queue, after this set has finished dispatching its end callbacks.
                view.post(new ShowGuideAnimationRunnable(view));
            }
        });
        finalAnim.start();
    }
}
