/*
 * FrameLayout that paints a progress ring over its children, or in indeterminate mode hides the
 * ring and spins a tinted drawable child instead. The constructor reads colors and stroke width,
 * prepares the shared Paint, and sets up the hidden ImageView and its endless rotation animator.
 * onMeasure then derives the ring bounds and dispatchDraw paints from max and progress.
 * setIndeterminate switches modes by toggling the child's visibility and starting or cancelling
 * the animator.
 */
package com.welvelix.common.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vpn.flatvpn.proxy.unblock.free.R;

public class CircularProgressBar extends FrameLayout {
    public RectF bounds;

    public Paint paint;

    public int progressColor;
    public int backgroundColor;

    public int max = 100;
    public int progress = 0;

    public int strokeWidth;

    public boolean indeterminate = false;
    public ImageView indeterminateView;
    public ObjectAnimator rotateAnimator;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CircularProgressBar,
                    0, 0);

            try {
                progressColor = a.getColor(
                        1,
                        0xFF3A82BA);
                // Without an explicit background color the track reuses the progress color's RGB
                // at alpha 0x30, so a custom progress color gets a matching faint track.
                if (a.hasValue(0)) {
                    backgroundColor = a.getColor(0, 0x6451B0F9);
                } else {
                    backgroundColor = Color.argb(
                            0x30,
                            Color.red(progressColor),
                            Color.green(progressColor),
                            Color.blue(progressColor));
                }

                // Indices 0 to 2 address entries of the CircularProgressBar styleable array; the
                // stroke width falls back to 6 pixels, not dp.
                strokeWidth =
                        a.getDimensionPixelSize(2, 6);
            } finally {
                a.recycle();
            }
        } else {
            progressColor = 0xFF3A82BA;
            backgroundColor = 0x6451B0F9;

            strokeWidth = 6;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        bounds = new RectF();

        indeterminateView = new ImageView(context);
        indeterminateView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(indeterminateView);

        indeterminateView.setImageResource(R.drawable.th_bg_progress_indeterminate_bar);
        indeterminateView.setColorFilter(progressColor);
        indeterminateView.setVisibility(View.GONE);

        // A hardware layer lets each rotation frame reuse the rendered drawable instead of
        // redrawing it.
        indeterminateView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        rotateAnimator = ObjectAnimator.ofFloat(indeterminateView, View.ROTATION, 0.0f, 360.0f);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDetachedFromWindow() {
        // the endless rotation would keep the view and its screen once they are gone
        rotateAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The ring is painted after the children, so it sits on top of them.
        super.dispatchDraw(canvas);

        if (!indeterminate) {
            // Draw background
            paint.setColor(backgroundColor);
            canvas.drawOval(bounds, paint);

            // Draw ring
            paint.setColor(progressColor);
            // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 of max 100
            // gives 25 * 360 / 100 = 90 degrees, a quarter ring.
            canvas.drawArc(bounds,
                    -90,
                    progress * 360.0f / max,
                    false,
                    paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Insetting by half the stroke keeps the whole stroke inside the view: a 6 px stroke on a
        // 100 x 100 view gives bounds 3, 3, 97, 97.
        this.bounds.set(strokeWidth / 2,
                strokeWidth / 2,
                getMeasuredWidth() - strokeWidth / 2,
                getMeasuredHeight() - strokeWidth / 2);
    }

    public synchronized void setIndeterminate(boolean indeterminate) {
        if (indeterminate != this.indeterminate) {
            this.indeterminate = indeterminate;

            if (this.indeterminate) {
                indeterminateView.setVisibility(View.VISIBLE);
                rotateAnimator.start();
            } else {
                indeterminateView.setVisibility(View.GONE);
                rotateAnimator.cancel();
            }

            invalidate();
        }
    }

    public void setMax(int max) {
        if (this.max != max) {
            // max is kept at 1 or more so the sweep division in dispatchDraw never divides by
            // zero.
            this.max = Math.max(1, max);

            invalidate();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Progress is clamped to 0..max; the equality test compares the raw argument, so
            // repeating an out-of-range value still reassigns and redraws.
            this.progress = Math.min(Math.max(0, progress), max);

            invalidate();
        }
    }

    public void setProgressColor(int color) {
        progressColor = color;
        indeterminateView.setColorFilter(progressColor);
        invalidate();
    }
}
