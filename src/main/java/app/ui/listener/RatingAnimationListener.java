/*
 * Copies each animated value into the rating bar, so the stars follow the animation frame by
 * frame.
 */
package app.ui.listener;

import android.animation.ValueAnimator;

import vpn.xnetwork.main.ui.activity.RateStarActivity;

public final class RatingAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final RateStarActivity activity;

    public RatingAnimationListener(final RateStarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        // The cast needs an animator that produces Integer values, as ValueAnimator.ofInt does. A
        // Float value would throw ClassCastException.
        activity.ratingBar.setRating((int) animation.getAnimatedValue());
    }
}
