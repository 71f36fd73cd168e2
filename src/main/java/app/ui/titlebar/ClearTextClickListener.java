/*
 * Click handler that empties the search field in the given holder; the title bar is only checked
 * for null, throwing NullPointerException when it is null.
 */
package app.ui.titlebar;

import android.view.View;

import com.welvelix.common.ui.view.TitleBar;

import java.util.Objects;

public class ClearTextClickListener implements View.OnClickListener {

    public final TitleBar titleBar;
    public final TitleBar.SearchModeHolder holder;

    public ClearTextClickListener(TitleBar titleBar, TitleBar.SearchModeHolder holder) {
        this.titleBar = titleBar;
        this.holder = holder;
    }


    @Override
    public void onClick(View view) {

        holder.searchEditText.setText(null);
        Objects.requireNonNull(titleBar);
    }
}
