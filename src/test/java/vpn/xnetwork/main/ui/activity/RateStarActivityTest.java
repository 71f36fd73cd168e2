/*
 * Checks the rating prompt: opening it records in "main" preferences that the prompt has been
 * shown, and it starts a hint animation on the stars. Once the animation ends, five stars open the
 * market page, two stars open feedback, and zero stars show a toast and replay the animation. A
 * submit during that replay is ignored, and the close button leaves without launching anything.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welvelix.feedback.ui.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RateStarActivityTest {

    /** Opens the prompt and lets the stars' hint animation play out. */
    private static RateStarActivity open() {
        RateStarActivity activity = Robolectric.buildActivity(RateStarActivity.class).setup().get();
        assertTrue(activity.animationRunning);
        // Runs 4 seconds of main-looper time so the hint animation can finish.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.animationRunning);
        // The hint animation leaves no rating behind.
        assertEquals(0f, activity.ratingBar.getRating(), 0f);
        return activity;
    }

    private static void rate(RateStarActivity activity, int stars) {
        // Sets the rating directly rather than by touch, then submits.
        activity.ratingBar.setRating(stars);
        activity.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void fiveStarsOpenTheMarketPage() {
        RateStarActivity activity = open();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("has_ever_show_rate_star_prompt", false));
        assertEquals("Enjoying VPN?", ((TextView) activity.findViewById(R.id.tv_rate_title)).getText().toString());

        rate(activity, 5);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // A market details URI for this app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoStarsOpenFeedback() {
        RateStarActivity activity = open();
        rate(activity, 2);
        // Two stars lead to the feedback screen, and the prompt closes.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noStarReplaysTheStarsWithAToastAndSubmitWaitsForThem() {
        RateStarActivity activity = open();
        rate(activity, 0);
        assertEquals(activity.getString(R.string.th_toast_rate_stars_not_rated), ShadowToast.getTextOfLatestToast());
        // With no stars, the animation starts again.
        assertTrue(activity.animationRunning);

        // a tap while the stars play is ignored
        rate(activity, 3);
        // Neither started anything nor finished, so the 3-star submit had no effect.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCloseButtonLeavesWithoutRating() {
        RateStarActivity activity = open();
        activity.findViewById(R.id.cancel_rating_btn).performClick();
        assertTrue(activity.isFinishing());
        // Closing starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
