/*
 * Button that repeatedly sweeps a wide diagonal light band across itself, driving the animation
 * from onDraw with a ViewRedrawHelper that holds the band's Paint, Path, x offset and step. Each
 * drawn frame moves the band by the step and calls postInvalidate for the next frame. After the
 * band leaves the right edge, or when a delay is pending, onDraw sets waiting and posts the
 * helper's flashRunnable 2 s later, and nothing is drawn while waiting stays set. Disabling the
 * button or the flash stops the loop because onDraw then posts nothing.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.titlebar.ViewRedrawHelper;
import app.common.core.market.util.DensityUtils;

public class FlashButton extends AppCompatButton {
    public ViewRedrawHelper flashHelper;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        flashHelper = new ViewRedrawHelper();
        flashHelper.view = this;

        flashHelper.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        flashHelper.paint.setStyle(Paint.Style.STROKE);
        flashHelper.paint.setColor(Color.WHITE);
        // The 100 px stroke turns the single line into a wide band; the step is 8 dp converted to
        // pixels per frame.
        flashHelper.paint.setStrokeWidth(100);

        flashHelper.path = new Path();

        flashHelper.extent = DensityUtils.dpToPx(context, 8);
    }

    @Override
    public void onDetachedFromWindow() {
        View view = flashHelper.view;
        if (view != null) {
            view.removeCallbacks(flashHelper.flashRunnable);
            // the removed wait would have ended it: once attached again the flash goes on
            flashHelper.waiting = false;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ViewRedrawHelper helper = flashHelper;
        if (helper.view.isEnabled() && helper.flashEnabled && !helper.waiting) {
            int width = helper.view.getWidth();
            int height = helper.view.getHeight();
            if (helper.needsDelay) {
                helper.needsDelay = false;
                helper.offset = -height;
                helper.waiting = true;
                helper.view.postDelayed(helper.flashRunnable, 2000L);
            } else {
                helper.path.reset();
                // A 45-degree segment that overshoots the button by 50 px at both ends, its lower
                // end starting at the current offset.
                helper.path.moveTo(helper.offset - 50, height + 50);
                helper.path.lineTo(helper.offset + height + 50, -50.0F);
                helper.path.close();

                // Fade the flash in and then out as it moves across the button
                double heightValue = height;
                double fadeOutStart = (height * 2 + width) * 0.3 - heightValue;
                int offset = helper.offset;
                double position = offset;
                // Alpha rises linearly from 0.1 to 0.3 of full as the band travels from -height to
                // fadeOutStart, then falls. For width 200 and height 40, fadeOutStart = (80 + 200)
                // * 0.3 - 40 = 44, so offset -40 gives alpha 25 and offset 44 gives 76.
                double alphaRatio = position < fadeOutStart
                        ? (offset + height) / (fadeOutStart + heightValue) * 0.19999999999999998 + 0.1
                        : 0.3 - (position - fadeOutStart) / (width - fadeOutStart + heightValue) * 0.19999999999999998;
                helper.paint.setAlpha((int) (alphaRatio * 255.0));
                canvas.drawPath(helper.path, helper.paint);

                if ((helper.offset += helper.extent) >= width + height + 50) {
                    helper.offset = -height;
                    helper.waiting = true;
                    helper.view.postDelayed(helper.flashRunnable, 2000L);
                } else {
                    helper.view.postInvalidate();
                }
            }
        }
    }

    public void setFlashColor(int color) {
        flashHelper.paint.setColor(color);
    }

    public void setFlashEnabled(boolean enabled) {
        ViewRedrawHelper helper = flashHelper;
        helper.flashEnabled = enabled;
        View view = helper.view;
        if (view != null) {
            view.invalidate();
        }
    }
}
