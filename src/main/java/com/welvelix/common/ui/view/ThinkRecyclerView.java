/*
 * RecyclerView that keeps an optional empty view's visibility in step with its data and can ignore
 * all touches. updateEmptyView alone decides the empty view's visibility. It runs when an adapter
 * or empty view is set, when the registered observer sees a full change, insert or remove, and
 * when the list itself is shown again.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ThinkRecyclerView extends RecyclerView {

    public boolean interactive = true;
    /**
     * -1 when the columnWidth attribute is absent; the setter only stores the value and does not
     * trigger a new layout.
     */
    public int columnWidth;

    // Data related
    public View emptyView;
    public EmptyChecker emptyChecker;

    public void setAutoFitGridLayoutColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With splitting off, all pointers of one gesture go to the same child.
        setMotionEventSplittingEnabled(false);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.columnWidth,
            });

            columnWidth = a.getDimensionPixelSize(0, -1);

            a.recycle();
        } else {
            columnWidth = -1;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so changes in an adapter no
        // longer shown cannot toggle the empty view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();
    }

    // Data check-related
    public final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    /**
     * Set the {@link View} that should be shown when data is loaded but of zero-size.
     */
    public void setEmptyView(View emptyView) {
        // Setting an empty view clears any custom checker, which has to be assigned again
        // afterwards to take effect.
        emptyChecker = null;
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public final void updateEmptyView() {
        if (emptyView == null)
            return;

        int emptyVisibility = View.VISIBLE;
        if (emptyChecker != null) { // Custom empty checker
            if (!emptyChecker.isEmpty()) {
                emptyVisibility = View.GONE;
            }
            emptyView.setVisibility(emptyVisibility);
        } else { // Default value is: Adapter is empty if the item count is 0
            // Without a checker: no adapter hides the empty view, a positive item count hides it,
            // and zero items shows it.
            Adapter adapter = getAdapter();
            if (adapter == null) {
                emptyView.setVisibility(View.GONE);
                return;
            }
            if (adapter.getItemCount() > 0) {
                emptyVisibility = View.GONE;
            }
            emptyView.setVisibility(emptyVisibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When not interactive, every event is reported as handled without reaching the children,
        // so taps and scrolls are swallowed.
        return !interactive || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setIsInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (emptyView != null) {
            // Hiding the list hides the empty view too; making it visible recomputes emptiness
            // instead of forcing the empty view on.
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                emptyView.setVisibility(View.GONE);
            } else {
                updateEmptyView();
            }
        }
    }

    public interface EmptyChecker {
        boolean isEmpty();
    }
}
