/*
 * Switch built from an inflated layout holding a background image and a sliding holder image;
 * setOn and setOff tint both images and move the holder, either in a 150 ms animation or at once.
 * The four colors come from styled attributes with color-resource defaults and are fixed after
 * construction. Both setters share the checked and animating flags. While an animated move runs,
 * further animated requests are dropped. checked changes and the ToggleListener fires only when a
 * move finishes, or straight away in the non-animated path.
 */
package com.welvelix.common.ui.thinklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.common.core.market.util.DensityUtils;
import app.system.AppUtils;

import vpn.flatvpn.proxy.unblock.free.R;

public class ThinkToggleButton extends FrameLayout {
    public boolean checked = false;
    public boolean animating = false;

    public ImageView bgView;
    public ImageView holderView;

    public int holdOffColor;
    public int holdOnColor;
    public int bgOffColor;
    public int bgOnColor;

    public ToggleListener listener;

    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.th_toggle_button, this);
        bgView = findViewById(R.id.v_bg);
        holderView = findViewById(R.id.v_holder);

        // Indices 0 to 3 address entries of the ThinkToggleButton styleable array; recycle in
        // finally releases the TypedArray even if a color lookup throws.
        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ThinkToggleButton,
                0, 0);

        try {
            holdOnColor = a.getColor(3,
                    ContextCompat.getColor(getContext(), R.color.th_toggle_button_hold_on));
            holdOffColor = a.getColor(2,
                    ContextCompat.getColor(getContext(), R.color.th_toggle_button_hold_off));
            bgOnColor = a.getColor(1,
                    ContextCompat.getColor(getContext(), R.color.th_toggle_button_bg_on));
            bgOffColor = a.getColor(0,
                    ContextCompat.getColor(getContext(), R.color.th_toggle_button_bg_off));
        } finally {
            a.recycle();
        }
    }

    /**
     * The two positions are mirrored for right-to-left layouts: in left-to-right, getOnPosition is
     * 0 and getOffPosition is 20 dp converted to pixels, and RTL swaps them. setOn moves the
     * holder to getOffPosition and setOff to getOnPosition, so in left-to-right the on state puts
     * the holder 20 dp from the left edge.
     */
    public final float getOnPosition() {
        if (AppUtils.isRtlLayout(getContext())) {
            return DensityUtils.dpToPx(getContext(), 20);
        }
        return 0;
    }

    public final float getOffPosition() {
        if (AppUtils.isRtlLayout(getContext())) {
            return 0;
        }
        return DensityUtils.dpToPx(getContext(), 20);
    }

    public void setOff(boolean animated) {
        if (animated) {
            // A second animated call during a running move is ignored rather than queued, so only
            // the first of two quick taps takes effect.
            if (animating) {
                return;
            }

            holderView.setColorFilter(holdOffColor);
            bgView.setColorFilter(bgOffColor);

            holderView.animate().x(getOnPosition())
                    .setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    checked = false;
                    if (listener != null) {
                        listener.onToggle(ThinkToggleButton.this, checked);
                    }
                }
            }).start();
        } else {
            holderView.setColorFilter(holdOffColor);
            bgView.setColorFilter(bgOffColor);

            // Cancelling any running move and clearing animating lets the instant jump override an
            // animation in progress; the listener is then told even if the button was already off.
            holderView.animate().cancel();
            animating = false;
            holderView.setX(getOnPosition());

            checked = false;
            if (listener != null) {
                listener.onToggle(ThinkToggleButton.this, checked);
            }
        }
    }

    public void setOn(boolean animated) {
        if (animated) {
            if (animating) {
                return;
            }

            holderView.setColorFilter(holdOnColor);
            bgView.setColorFilter(bgOnColor);

            holderView.animate().x(getOffPosition())
                    .setDuration(150).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    checked = true;
                    if (listener != null) {
                        listener.onToggle(ThinkToggleButton.this, checked);
                    }
                }
            }).start();
        } else {
            holderView.setColorFilter(holdOnColor);
            bgView.setColorFilter(bgOnColor);

            holderView.animate().cancel();
            animating = false;
            holderView.setX(getOffPosition());

            // As in setOff, the listener fires on every call here, whether or not the state
            // actually changed.
            checked = true;
            if (listener != null) {
                listener.onToggle(ThinkToggleButton.this, checked);
            }
        }
    }

    public void setThinkToggleButtonListener(ToggleListener listener) {
        this.listener = listener;
    }

    public interface ToggleListener {
        void onToggle(ThinkToggleButton button, boolean checked);
    }
}
