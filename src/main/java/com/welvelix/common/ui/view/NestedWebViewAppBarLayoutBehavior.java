/*
 * AppBarLayout behavior that acts before each nested scroll coming from a NestedScrollWebView. It
 * tells that web view whether its top has reached the bottom of the app bar's header, then lets
 * the standard behavior handle the scroll. The header is the first Toolbar found depth-first
 * inside the app bar, or else its first child, looked up once and kept.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.titlebar.NestedScrollWebView;

import com.google.android.material.appbar.AppBarLayout;

public class NestedWebViewAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private View mHeaderView;

    public NestedWebViewAppBarLayoutBehavior() {
        super();
    }
    public NestedWebViewAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depth-first: a Toolbar nested in an earlier child is returned before a later top-level one;
     * null when none exists.
     */
    private Toolbar findToolbar(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); ++i) {
            View v = root.getChildAt(i);
            if (v instanceof Toolbar) {
                return (Toolbar)v;
            } else if (v instanceof ViewGroup) {
                Toolbar toolbar = findToolbar((ViewGroup)v);
                // a container without one: the search goes on with the next sibling
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }

        return null;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (target instanceof NestedScrollWebView) {
            if (mHeaderView == null) {
                mHeaderView = findToolbar(child);
                if (mHeaderView == null) {
                    if (child.getChildCount() > 0) {
                        mHeaderView = child.getChildAt(0);
                    }
                    // With no Toolbar and no children there is no header, and the method returns
                    // before super, so the app bar does not take part in this scroll.
                    if (mHeaderView == null) {
                        return;
                    }
                }
            }

            int[] headerLoc = new int[2];
            mHeaderView.getLocationOnScreen(headerLoc);

            int[] webViewLoc = new int[2];
            target.getLocationOnScreen(webViewLoc);

            int headerY = headerLoc[1] + mHeaderView.getHeight();
            int[] appBarLoc = new int[2];
            int webViewY = webViewLoc[1];

            child.getLocationOnScreen(appBarLoc);

            NestedScrollWebView nestedScrollWebView = (NestedScrollWebView) target;
            // Header bottom at screen y 100 + 56 = 156 and a web view top at 156 or above passes
            // true; a top at 200 passes false.
            if (webViewY <= headerY) {
                nestedScrollWebView.updateOverscrollState(true, dy);
            } else {
                nestedScrollWebView.updateOverscrollState(false, dy);
            }
        }

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
