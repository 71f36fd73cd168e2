/*
 * Click handler for one item in the title bar's popup menu: it closes the menu, then passes the
 * click with the item and its position to the item's own listener, if it has one.
 */
package app.ui.titlebar;

import android.view.View;

import com.welvelix.common.ui.view.TitleBar;

public class TitleMenuItemClickListener implements View.OnClickListener {

    public final TitleBar titleBar;
    public final TitleBar.ButtonInfo item;
    public final int position;

    public TitleMenuItemClickListener(TitleBar titleBar, TitleBar.ButtonInfo item, int position) {
        this.titleBar = titleBar;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        if (titleBar.popupWindow != null) {
            titleBar.popupWindow.dismiss();
            // Cleared so the title bar holds no reference to a closed menu.
            titleBar.popupWindow = null;
        }

        TitleBar.ButtonClickListener listener = item.listener;
        if (listener != null) {
            listener.onButtonClick(view, item, position);
        }

    }
}
