/*
 * Click handler that returns the title bar to the mode recorded as previous, or to View mode when
 * none is recorded; the title bar reference must not be null.
 */
package app.ui.titlebar;

import android.view.View;

import com.welvelix.common.ui.view.TitleBar;

import java.util.Objects;

public class TitleBarModeClickListener implements View.OnClickListener {

    public final TitleBar titleBar;

    public TitleBarModeClickListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View view) {

        TitleBar.TitleMode mode = titleBar.previousTitleMode != null ?
                titleBar.previousTitleMode : TitleBar.TitleMode.View;

        titleBar.setTitleMode(mode);

        Objects.requireNonNull(titleBar);
    }
}
