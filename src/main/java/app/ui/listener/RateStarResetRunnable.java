/*
 * Resets the rate screen's rating bar to zero stars and clears its animation-running flag. It
 * reaches the activity through the reset listener.
 */
package app.ui.listener;

import vpn.xnetwork.main.ui.activity.RateStarActivity;

public final class RateStarResetRunnable implements Runnable {

    public final RateStarActivity.ResetRatingListener listener;

    public RateStarResetRunnable(final RateStarActivity.ResetRatingListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.ratingBar.setRating(0);
        listener.activity.animationRunning = false;
    }
}
