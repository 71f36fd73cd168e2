package com.welvelix.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketUrlRedirectActivityTest {

    /**
     * Passes the two extras the activity reads, then idles the main looper so the dialog fragment
     * is committed and the first load has been issued before any assertion.
     */
    private static MarketUrlRedirectActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketUrlRedirectActivity.class)
                .putExtra("OriginalUrl", url).putExtra("AppName", "Some App");
        MarketUrlRedirectActivity activity = Robolectric.buildActivity(MarketUrlRedirectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void followsTheUrlUntilItReachesTheMarketAndOpensThatThere() {
        MarketUrlRedirectActivity activity = open("https://redirect.example/app");
        assertEquals("https://redirect.example/app", shadowOf(activity.webView).getLastLoadedUrl());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UrlRedirectingDialogFragment");
        assertTrue(dialog.getDialog().isShowing());

        // An https redirect only keeps the activity waiting: nothing is started yet.
        activity.webViewClient.onPageStarted(activity.webView, "https://redirect.example/next", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.webViewClient.onPageStarted(activity.webView, "market://details?id=app.example", null);

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=app.example", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUrlThatStopsOutsideTheMarketOpensInTheBrowserAfterFourSeconds() {
        MarketUrlRedirectActivity activity = open("https://redirect.example/app");
        activity.webViewClient.onPageStarted(activity.webView, "https://landing.example/", null);
        // Three seconds pass with no new page start, which is still short of the timeout, so the
        // activity is still open.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());

        // The fourth second reaches the timeout; the page opened is the last one started, not the
        // URL the activity was launched with.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("https://landing.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
