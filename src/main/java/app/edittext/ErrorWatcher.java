/*
 * Watches text edits for a MaterialEditText: after each change it calls d(), clears the error when
 * the S flag is false, then posts a redraw through postInvalidate; the other two callbacks do
 * nothing.
 */
package app.edittext;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialEditText;

public class ErrorWatcher implements TextWatcher {
    public final MaterialEditText editText;

    public ErrorWatcher(MaterialEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        editText.d();
        if (!editText.S) {
            editText.setError(null);
        }
        editText.postInvalidate();
    }
}
