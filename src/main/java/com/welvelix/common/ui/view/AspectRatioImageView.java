/*
 * When both ratio attributes are positive, the view replaces its incoming measure specs with
 * EXACTLY specs that fit the ratio into the available size; otherwise it measures like a plain
 * AppCompatImageView.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * Image view that sizes itself to the width:height ratio given in its attributes.
 */
public class AspectRatioImageView extends AppCompatImageView {
    public int ratioWidth = 0;
    public int ratioHeight = 0;
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            ratioWidth = a.getInteger(1, 0);
            ratioHeight = a.getInteger(0, 0);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs;

        // Passing the specs through unchanged covers a missing or zero ratio, which also keeps the
        // divisions below away from zero.
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            specs = new int[]{ widthMeasureSpec, heightMeasureSpec };
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSize <= 0 && heightSize <= 0) {
                specs = new int[]{widthMeasureSpec, heightMeasureSpec};
            } else {
                int measuredWidth;
                int measuredHeight;

                // Width wins unless it is zero or the derived height exceeds a non-zero height;
                // the spec mode is not consulted. For a 16:9 ratio and 300 x 400 available, h =
                // 300 * 9 / 16 = 168 (integer division), giving 300 x 168; with only 100 in
                // height, 168 > 100, so width becomes 100 * 16 / 9 = 177 and the result is 177 x
                // 100.
                int h = widthSize * ratioHeight / ratioWidth;
                if ((widthSize <= 0) || ((heightSize > 0) && (h > heightSize))) {
                    measuredWidth = heightSize * ratioWidth / ratioHeight;
                    measuredHeight = heightSize;
                } else {
                    measuredWidth = widthSize;
                    measuredHeight = h;
                }

                specs = new int[]{
                        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                };
            }
        }

        super.onMeasure(specs[0], specs[1]);
    }
}
