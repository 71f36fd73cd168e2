/*
 * State holder for redrawing a view; flashRunnable clears the waiting flag and asks the view, if
 * set, to redraw through postInvalidate, which may be called from any thread.
 */
package app.ui.titlebar;

import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ViewRedrawHelper {

    public View view;

    public int offset = 0;
    public int extent;

    public Path path;
    public Paint paint;

    public boolean waiting = false;
    public boolean flashEnabled = true;
    public boolean needsDelay = true;

    public Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            waiting = false;
            if (view != null) {
                view.postInvalidate();
            }
        }
    };
}
