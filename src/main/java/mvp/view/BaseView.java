package mvp.view;

import android.content.Context;

/**
 * The view side of a screen, as its presenter sees it.
 */
public interface BaseView {
    /**
     * MvpActivity returns itself, so this is the screen's activity.
     */
    Context getContext();
}
