/*
 * Vertical LinearLayout that builds one child view per adapter item when an adapter is set,
 * instead of recycling views, and measures its height unbounded so every item is laid out at full
 * size. Calling setAdapter again throws away all existing children and rebuilds them from the new
 * adapter's items list.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import lib.shared.common.ui.widget.ThinkListAdapter;
import lib.shared.common.ui.widget.ThinkListItemView;

import java.util.Objects;

public class ThinkList extends LinearLayout {
    public ThinkListAdapter adapter;

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height spec of MeasureSpec.UNSPECIFIED (0) lets the list grow to fit all of its items
        super.onMeasure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
    }

    public ThinkListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ThinkListAdapter adapter) {
        this.adapter = adapter;

        Objects.requireNonNull(this.adapter);

        // Clear previous view
        removeAllViewsInLayout();

        // An empty items list adds no child, and removeAllViewsInLayout does not request a layout
        // itself, so the else branch requests one to collapse the list.
        int count = this.adapter.items.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ThinkListItemView view = this.adapter.createItemView(i, null, this);
                view.setPosition(i);
                addView(view, i);
            }
        } else {
            requestLayout();
        }
    }
}
