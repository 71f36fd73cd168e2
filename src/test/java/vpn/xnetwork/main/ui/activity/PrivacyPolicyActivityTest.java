/*
 * Opens the privacy policy screen and checks its title bar: visible, titled, and measured with a
 * height. It checks that the web view loaded a page ending in "/privacy_policy.html" and that the
 * bar's left button finishes the screen.
 */
package vpn.xnetwork.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.welvelix.common.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void opensWithItsTitleBarAndPageAndClosesFromTheBackButton() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        PrivacyPolicyActivity activity = controller.get();

        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, titleBar.viewModeHolder.modeView.getVisibility());
        assertEquals("Privacy Policy", titleBar.viewModeHolder.titleText.getText().toString());
        // A non-zero height exists only after a layout pass, which setup() runs by making the
        // activity visible.
        assertTrue(titleBar.getHeight() > 0);
        // Only the suffix is compared, so the base the page is loaded from does not matter.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("/privacy_policy.html"));

        titleBar.viewModeHolder.leftButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
