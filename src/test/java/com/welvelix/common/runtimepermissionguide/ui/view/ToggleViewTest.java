package com.welvelix.common.runtimepermissionguide.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToggleViewTest {

    @Test
    public void readsItsColoursThroughTheNumberedAttrIds() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.toggleTrackColor, "#ff112233")
                .addAttribute(R.attr.toggleThumbColor, "#ff445566")
                .build();
        ToggleView view = new ToggleView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(0xff112233, view.trackColor);
        assertEquals(0xff445566, view.thumbColor);
    }
}
