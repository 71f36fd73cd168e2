/*
 * Editor-action handler for the title bar's search field that, on submit, drops focus from the
 * field and hides the soft keyboard.
 */
package app.ui.titlebar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welvelix.common.ui.view.TitleBar;

import java.util.Objects;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final TitleBar titleBar;
    public final TitleBar.SearchModeHolder holder;

    public SearchEditorActionListener(TitleBar titleBar, TitleBar.SearchModeHolder holder) {
        this.titleBar = titleBar;
        this.holder = holder;
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // Fires on the IME search action or on any key event whose code is Enter, down or up
        // alike.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            holder.searchEditText.clearFocus();
            Objects.requireNonNull(titleBar);
            InputMethodManager im = (InputMethodManager) titleBar.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                // Hiding uses the title bar's window token; the action counts as handled only when
                // the input method service exists, otherwise false lets default editor handling
                // run.
                im.hideSoftInputFromWindow(titleBar.getApplicationWindowToken(), 0);
                handled = true;
            }
        }
        return handled;
    }
}
