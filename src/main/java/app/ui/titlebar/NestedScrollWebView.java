/*
 * WebView subclass that follows vertical touch movement and keeps an overscroll state worked out
 * from its scroll offset and the scroll direction. onInterceptTouchEvent and onTouchEvent share
 * lastTouchY and dragging, while updateOverscrollState sets scrollable, which decides whether move
 * events reach the WebView's own scrolling or are swallowed.
 */
package app.ui.titlebar;

import android.view.MotionEvent;

import androidx.core.view.NestedScrollingChild;

import com.welvelix.common.ui.view.ThWebView;

public class NestedScrollWebView extends ThWebView implements NestedScrollingChild {
    /**
     * Last touch Y in view pixels, truncated to int; set on every down and, during interception,
     * on each move that changed it.
     */
    public int lastTouchY;
    public int overscrollState;
    /**
     * Defaults to false, so move events are consumed without scrolling until updateOverscrollState
     * passes true.
     */
    public boolean scrollable;
    public boolean dragging;

    /**
     * State 1: at the top and either not scrollable or not moving down (dy <= 0); state 2:
     * scrollable and either moving up below the top or moving down at the top; otherwise 0. With
     * getScrollY() 0, scrollable true and dy 5 the result is 2; with getScrollY() 100 and dy 5 it
     * is 0.
     */
    public void updateOverscrollState(boolean scrollable, int dy) {
        this.scrollable = scrollable;
        // At top if current scroll offset is 0
        boolean topmost = getScrollY() == 0;
        boolean scrollingDown = dy > 0;

        if (topmost && (!scrollable || !scrollingDown)) {
            overscrollState = 1;
        } else if (scrollable && ((!scrollingDown && !topmost) ||
                (scrollingDown && topmost))) {
            overscrollState = 2;
        } else {
            overscrollState = 0;
        }
    }

    @Override
    public boolean dispatchNestedFling(float v, float v1, boolean b) {
        throw null;
    }

    @Override
    public boolean dispatchNestedPreFling(float v, float v1) {
        throw null;
    }

    @Override
    public boolean dispatchNestedPreScroll(int i, int i1, int[] ints, int[] ints1) {
        throw null;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        throw null;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        throw null;
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        throw null;
    }

    @Override
    public void setNestedScrollingEnabled(boolean b) {
        throw null;
    }

    public boolean startNestedScroll(int i) {
        throw null;
    }

    public void stopNestedScroll() {
        throw null;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {


        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                startNestedScroll(SCROLL_AXIS_VERTICAL);

                dragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                int deltaY = Math.abs(y - lastTouchY);

                if (deltaY > 0) {
                    lastTouchY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;

            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);


    }

    public boolean onTouchEvent(MotionEvent event) {

        boolean returnValue = false;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getY();
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                // Positive dy means the finger moved up; lastTouchY is not updated here, so dy is
                // measured from the last down or intercepted move.
                int dy = lastTouchY - y;
                if (dispatchNestedPreScroll(0, dy, null, null)) {
                    throw null;
                }
                if (dragging) {
                    throw null;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                stopNestedScroll();
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                stopNestedScroll();
                break;

            default:
                break;
        }


        switch(action) {

            case MotionEvent.ACTION_MOVE:
                // A move while not scrollable returns true, claiming the gesture without letting
                // the WebView scroll; every other action gets the base handling.
                if ( scrollable ) {
                    returnValue = super.onTouchEvent(event);
                } else {
                    returnValue = true;
                }
                break;

            // this should be last: if no touch movement action then fallback to base touch event
            default:
                returnValue = super.onTouchEvent(event);
                break;
        }
        return returnValue;



    }

    protected NestedScrollWebView() {
        super(null);
    }

}
