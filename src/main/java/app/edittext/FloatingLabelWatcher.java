/*
 * After each edit, and only when the o flag is set, starts the animator from MaterialEditText.a
 * when the text goes from empty to non-empty and reverses it when the text becomes empty.
 */
package app.edittext;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialEditText;

public class FloatingLabelWatcher implements TextWatcher {
    public final MaterialEditText editText;

    public FloatingLabelWatcher(MaterialEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (!editText.o) return;

        if (s.length() == 0) {
            // The L flag records the last direction, so start and reverse run once per transition
            // rather than on every keystroke.
            if (editText.L) {
                editText.L = false;
                MaterialEditText.a(editText).reverse();
            }
        } else {
            if (!editText.L) {
                editText.L = true;
                MaterialEditText.a(editText).start(false);
            }
        }
    }
}
