/*
 * Star-rating prompt. On open it records in preferences that the prompt has been shown, and plays
 * a two-pass star animation. The submit button routes by the rounded rating: no stars replays the
 * animation with a toast, five stars opens the app market, and one to four opens the feedback
 * screen. animationRunning links the animation listener and onClick, so submit is ignored while
 * the stars animate.
 */
package vpn.xnetwork.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

import app.support.Logger;
import d.i.a.market.MarketUtils;

import app.prefs.PrefStore;
import app.ui.base.StoppableBaseFragment;
import app.ui.listener.RateStarResetRunnable;
import app.ui.listener.RatingAnimationListener;

import vpn.flatvpn.proxy.unblock.free.R;

public class RateStarActivity extends StoppableBaseFragment implements View.OnClickListener {
    public Logger logger = Logger.create("RateStarActivity");
    public RatingBar ratingBar;
    public TextView ratingContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_stars);

        ImageView imageView = findViewById(R.id.cancel_rating_btn);
        imageView.setOnClickListener(this);
        Button button = findViewById(R.id.submit_btn);
        button.setOnClickListener(this);
        ratingContent = findViewById(R.id.rating_content);
        ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);

        TextView tvRateTitle = findViewById(R.id.tv_rate_title);
        tvRateTitle.setText(getString(R.string.th_dialog_title_rate_stars, getString(R.string.app_name)));
        startRatingAnimation(1);

        // openEditor may return null, and then the shown flag is not saved.
        SharedPreferences.Editor editor = PrefStore.store.openEditor(this);
        if (editor != null) {
            editor.putBoolean("has_ever_show_rate_star_prompt", true);
            editor.apply();
        }
    }

    /**
     * Set true by the animation start callback; onClick ignores submit taps while it is true.
     */
    public boolean animationRunning = false;

    /**
     * count is the repeat count, so the animation plays count + 1 times: onCreate passes 1 for two
     * 1000 ms sweeps from 1 to 5, and an unrated submit passes 0 for one sweep.
     */
    public final void startRatingAnimation(int count) {
        ValueAnimator anim = ValueAnimator.ofInt(1, 5);
        anim.setDuration(1000);
        anim.addUpdateListener(new RatingAnimationListener(this));
        // Inside this anonymous subclass `this` is the listener, not the activity, so that is what
        // RateStarResetRunnable receives.
        anim.addListener(new ResetRatingListener(this) {
            @Override
            public void onAnimationStart(Animator animation) {
                animationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd fires once after all repeats, so the reset runs 1000 ms after the
                // last sweep.
                new Handler().postDelayed(new RateStarResetRunnable(this), 1000);
            }
        });

        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(count);
        anim.start();
    }

    /**
     * The stars' animation listener; RateStarResetRunnable reaches the screen through its activity.
     */
    public static class ResetRatingListener extends AnimatorListenerAdapter {
        public final RateStarActivity activity;

        public ResetRatingListener(RateStarActivity activity) {
            this.activity = activity;
        }
    }

    public RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar bar, float rating, boolean user) {
            // Only changes the user makes update the message, so ratings set by the animation
            // leave it alone; e.g. 4.5 rounds to 5 and shows the five-star text, while 4.4 rounds
            // to 4.
            int ratingInt = Math.round(rating);
            if (user) {
                if (ratingInt < 5) {
                    ratingContent.setText(getString(R.string.th_dialog_msg_rate_stars));
                } else {
                    ratingContent.setText(getString(R.string.th_dialog_msg_rate_stars_5_stars));
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_rating_btn:
                finish();
                break;
            case R.id.submit_btn:
                if (animationRunning) {
                    return;
                }
                // Rounding matches the change listener; a rating of 0.4 rounds to 0 and counts as
                // not rated.
                int ratingInt = Math.round(ratingBar.getRating());
                if (ratingInt <= 0) {
                    startRatingAnimation(0);
                    Toast.makeText(this, R.string.th_toast_rate_stars_not_rated, Toast.LENGTH_SHORT).show();
                } else if (ratingInt >= 5) {
                    // A market failure is only logged; the screen still finishes.
                    try {
                        MarketUtils.openMarket(this);
                    } catch (MarketUtils.MarketException e) {
                        logger.errorThrowable(e);
                    }
                    finish();
                } else {
                    startActivity(new Intent(this, FeedbackActivity.class));
                    finish();
                }
                break;
        }
    }
}
