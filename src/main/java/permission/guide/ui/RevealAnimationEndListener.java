/*
 * After the loop's first set ends, plays the reveal: the grant view fades in over the intro, the
 * hand moves onto the toggle, the toggle switches while the hand fades, then the grant view fades
 * out. The four animators run one after another, and when the whole set ends a
 * LoopAnimationRunnable is posted to the guide so the cycle repeats.
 */
package permission.guide.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class RevealAnimationEndListener extends AnimatorListenerAdapter {
    public final PermissionTapGuideView guide;

    public RevealAnimationEndListener(PermissionTapGuideView guide) {
        this.guide = guide;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        // Made visible and brought to the front before its alpha animates, with translation
        // cleared so it fades in at its layout position.
        guide.grantView.setVisibility(View.VISIBLE);
        guide.grantView.bringToFront();
        guide.grantView.setTranslationY(0f);
        // Reset before each reveal so every cycle animates the toggle from the same state.
        guide.toggle.reset();
        guide.ripple.rippling = true;
        final float density = guide.density;

        // animation 1: 400ms reveal of the grant view
        ValueAnimator revealAnimator = ValueAnimator.ofFloat(0f, 1f);
        revealAnimator.setDuration(400);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                guide.grantView.setAlpha(fraction);
                // One value drives a crossfade: at 0.25 the grant view alpha is 0.25, the intro
                // alpha 0.75 and the ripple fraction 0.25.
                guide.ripple.setFraction(fraction);
                guide.introView.setAlpha(1f - fraction);
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The highlight set by HighlightStartListener ends once the grant view is fully
                // shown.
                guide.ripple.highlighted = false;
            }
        });

        // animation 2: 1100ms hand move towards the toggle
        ValueAnimator handTranslateAnimator = ValueAnimator.ofFloat(0f, 1f);
        handTranslateAnimator.setDuration(1100);
        handTranslateAnimator.setInterpolator(new DecelerateInterpolator(2f));
        handTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Offsets equal HandTranslateUpdater's end point, so the hand continues from where the
            // loop left it; at fraction 1 it sits at (16, -160) dp from its layout position.
            float slopeX = 76 * density;
            float slopeY = -120 * density;
            float offsetX = -60 * density;
            float offsetY = -40 * density;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                guide.handIcon.setTranslationX(offsetX + fraction * slopeX);
                guide.handIcon.setTranslationY(offsetY + fraction * slopeY);
            }
        });

        // animation 3: 500ms toggle switch while the hand fades out
        ValueAnimator silentAnimator = ValueAnimator.ofFloat(0f, 1f);
        silentAnimator.setDuration(500);
        silentAnimator.setInterpolator(new AccelerateInterpolator());
        silentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The same fraction drives toggle progress and hand alpha, so the hand is fully
                // faded exactly when the toggle finishes.
                guide.toggle.setProgress(fraction);
                guide.handIcon.setAlpha(1f - fraction);
            }
        });
        silentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                // Set before the first update, so progress runs from 0 with checked already true.
                guide.toggle.checked = true;
                guide.toggle.progress = 0.0f;
            }
            @Override public void onAnimationEnd(Animator animation) {
                guide.toggle.animating = true;
                // The hand returns to its layout position, matching the zero translation at which
                // HandTranslateUpdater's next run starts.
                guide.handIcon.setTranslationX(0f);
                guide.handIcon.setTranslationY(0f);
                guide.grantView.setVisibility(View.VISIBLE);
            }
        });

        // animation 4: 150ms delay, grant view fade out
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(guide.grantView, View.ALPHA, 1f, 0f);
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.setStartDelay(150);

        AnimatorSet grantViewFadeAnimatorSet = new AnimatorSet();
        // Total is about 400 + 1100 + 500 + 150 + 500 = 2650 ms before the loop is posted.
        grantViewFadeAnimatorSet.playSequentially(revealAnimator, handTranslateAnimator, silentAnimator, fadeOutAnimator);
        grantViewFadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Posted rather than run directly, so the next cycle starts on a later
                // message-loop pass outside this end callback; it still checks the active flag.
                guide.post(new LoopAnimationRunnable(guide));
            }
        });

        grantViewFadeAnimatorSet.start();
    }
}
