/*
 * Click handler that always switches the title bar to View mode, whatever mode it is in.
 */
package app.ui.titlebar;

import android.view.View;

import com.welvelix.common.ui.view.TitleBar;

public class TitleBarViewModeClickListener implements View.OnClickListener {

    public final TitleBar titleBar;

    public TitleBarViewModeClickListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View view) {
        titleBar.setTitleMode(TitleBar.TitleMode.View);
    }
}
