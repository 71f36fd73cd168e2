/*
 * Popup dismiss callback whose only effect is a non-null check of the title bar, throwing
 * NullPointerException when it is null.
 */
package app.ui.titlebar;

import android.widget.PopupWindow;

import com.welvelix.common.ui.view.TitleBar;

import java.util.Objects;

public class TitleMenuDismissListener implements PopupWindow.OnDismissListener {

    public final TitleBar titleBar;

    public TitleMenuDismissListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onDismiss() {
        Objects.requireNonNull(titleBar);

    }
}
