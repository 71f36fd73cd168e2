/*
 * Draws two optional effects beneath its children: a circle that grows and fades as `fraction`
 * goes from 0 to 1, and a stroked outline of the whole view whose alpha comes from
 * `highlightAlpha`. Both take their RGB from the theme primary color resolved in the constructor.
 * Callers turn an effect on with `rippling` or `highlighted` and then drive it through setFraction
 * or setHlAlpha, each of which schedules a redraw.
 */
package com.welvelix.common.runtimepermissionguide.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import vpn.flatvpn.proxy.unblock.free.R;

import d.i.a.market.AttrResolver;

public class RippleView extends LinearLayout {

    public boolean highlighted;
    // alpha of stroke
    public int highlightAlpha;
    //画笔
    public Paint strokePaint = new Paint();
    /**
     * Its own color is saved and restored around each ripple draw, so the per-frame color never
     * sticks.
     */
    public Paint ripplePaint = new Paint();
    /**
     * Expected range 0 to 1: at 0 the circle has full alpha and zero radius, at 1 it is fully
     * transparent at full radius.
     */
    public float fraction;
    public int primaryColor;
    public boolean rippling;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(20);
        Resources resources = getResources();
        // The id returned for colorPrimary (with th_primary passed along) is read as a color,
        // which also supplies the ripple's base alpha.
        int attribute = AttrResolver.resolveResourceId(context, R.attr.colorPrimary, vpn.flatvpn.proxy.unblock.free.R.color.th_primary);
        primaryColor = resources.getColor(attribute);
        strokePaint.setColor(primaryColor);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (rippling) {
            // Centre sits at two thirds of the width and half the height, and the radius is the
            // larger of the two: a 300x120 view gives x=200, y=60, r=200.
            float x = getWidth() << 1, y = getHeight();
            x /= 3;
            y /= 2;
            float r = Math.max(x, y);
            // Fades from the primary color's own alpha: with alpha 255 and fraction 0.4 the ripple
            // is drawn at round(0.6*255)=153.
            int origin = primaryColor >>> 24;
            int alpha = Math.round((1 - fraction) * origin);
            int color = ripplePaint.getColor();
            ripplePaint.setColor(alpha << 24 | (primaryColor & 0x00ffffff));
            canvas.drawCircle(x, y, r * fraction, ripplePaint);
            ripplePaint.setColor(color);
        }
        if (highlighted) {
            int color = strokePaint.getColor();
            // Only 0 to 255 fits the alpha byte; the stroke's RGB is kept and its color is put
            // back after drawing.
            strokePaint.setColor(highlightAlpha << 24 | (color & 0x00ffffff));
            canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
            strokePaint.setColor(color);
        }
        // Children are drawn last so they sit on top of the ripple and outline.
        super.dispatchDraw(canvas);
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        postInvalidate();
    }

    public void setHlAlpha(int alpha) {
        this.highlightAlpha = alpha;
        postInvalidate();
    }

}
