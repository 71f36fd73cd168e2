/*
 * Draws a switch-like indicator: a track with rounded ends, a shadowed thumb that slides from left
 * to right as `progress` goes from 0 to 1, and, while checked and not animating, a halo that grows
 * from the centre and fades as progress rises. Paints start grey; onDraw switches them to the
 * styled thumb and track colors once `checked` is set, and only reset() brings the grey back.
 * Animation code moves the thumb through setProgress, which schedules a redraw.
 */
package com.welvelix.common.runtimepermissionguide.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import d.i.a.tip.ToggleViewAttrs;

public class ToggleView extends View {

    public Paint thumbPaint = new Paint();
    public int thumbColor;
    public int trackColor;
    public Paint trackPaint;
    public float density;
    public Paint haloPaint;
    public int haloColor;
    public float progress;
    public boolean checked;
    public boolean animating;

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Index 1 is read as the thumb color and index 0 as the track color, so the order of
        // COLOR_ATTRS decides which is which; both default to greens.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ToggleViewAttrs.COLOR_ATTRS, 0, 0);
        try {
            thumbColor = typedArray.getColor(1, 0xff87d065);
            trackColor = typedArray.getColor(0, 0xff5ba547);
        } finally {
            typedArray.recycle();
        }
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(0xffb0b0b0);
        float radius = 5;
        thumbPaint.setShadowLayer(radius, 3, 3, 0x80000000);
        // A shadow layer on shapes only renders in software on hardware-accelerated views before
        // API 28, hence the software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);

        trackPaint = new Paint();
        trackPaint.setColor(0xff868686);

        haloPaint = new Paint();
        haloPaint.setColor(0x7787d065);
        // The halo's color and alpha come from this field, not from haloPaint's initial color,
        // which onDraw overwrites.
        haloColor = 0xffb0b0b0;

        Resources resources = getResources();
        density = resources.getDisplayMetrics().density;
    }

    public final void reset(){
        checked = false;
        animating = false;
        progress = 0;
        thumbPaint.setColor(0xffb0b0b0);
        trackPaint.setColor(0xff868686);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        // Once applied, these colors stay on the paints even if `checked` later turns false, until
        // reset() runs.
        if (checked) {
            trackPaint.setColor(trackColor);
            thumbPaint.setColor(thumbColor);
        }
        float padding = 10 * density;
        float padding2 = 5 * density;
        // With density 2 on a 100x60 view: padding=20, padding2=10, offsetY=20, offsetX=30, so the
        // track runs from x 30 to 70 between y 20 and 40 with radius-10 end caps.
        float offsetY = (h - padding) / 2;
        float offsetX = (w - density * 20) / 2;
        float cy = h / 2;
        canvas.drawCircle(offsetX, cy, padding2, trackPaint); //起始点的圆
        float x = w - offsetX;
        canvas.drawCircle(x, cy, padding2, trackPaint); //结束点的圆
        canvas.drawRect(offsetX, offsetY, x, h - offsetY, trackPaint);
        // Thumb moves linearly between the two end caps; in the example above progress 0.5 puts it
        // at (100-60)*0.5+30=50, with radius 20/1.2≈16.7.
        float translateX = (w - 2 * offsetX) * progress + offsetX;
        //绘制小球球
        canvas.drawCircle(translateX, cy, padding / 1.2f, thumbPaint);
        if (checked && !animating) {
            int origin = haloColor >>> 24;
            // Alpha falls from the halo color's 255 to 0 as progress reaches 1, while the radius
            // grows to padding*2, 40 pixels in the example.
            int alpha = Math.round((1 - progress) * origin);
            haloPaint.setColor(alpha << 24 | (haloColor & 0x00ffffff));
            canvas.drawCircle(w / 2, cy, padding * 2 * progress, haloPaint);
        }
    }

    public void setProgress(float val) {
        this.progress = val;
        postInvalidate();
    }


}
