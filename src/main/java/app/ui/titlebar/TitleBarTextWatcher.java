/*
 * Text watcher bound to a title bar; of its three callbacks only onTextChanged does anything, a
 * non-null check of the title bar reference that throws NullPointerException when it is null.
 */
package app.ui.titlebar;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvelix.common.ui.view.TitleBar;

import java.util.Objects;

public class TitleBarTextWatcher implements TextWatcher {

    public final TitleBar titleBar;

    public TitleBarTextWatcher(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Objects.requireNonNull(titleBar);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
