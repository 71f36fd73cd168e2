package app.ui.titlebar;

import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ViewRedrawHelper {

    public View view;

    public int scrollDirection = 0;
    public int extent;

    public Path path;
    public Paint paint;

    public boolean redrawPending = false;
    public boolean enabled = true;
    public boolean visible = true;

    public Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            redrawPending = false;
            if (view != null) {
                view.postInvalidate();
            }
        }
    };
}
