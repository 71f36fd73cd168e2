/*
 * On a focus change, starts the animator from MaterialEditText.b on gain and reverses it on loss
 * when both the o and p flags are set, then forwards the event to the v0 listener if present.
 */
package app.edittext;

import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.animator.LabelAnimator;

public class FocusListener implements View.OnFocusChangeListener {
    public final MaterialEditText editText;

    public FocusListener(MaterialEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (editText.o && editText.p) {
            LabelAnimator animator = MaterialEditText.b(editText);
            if (hasFocus) {
                animator.start(false);
            } else {
                animator.reverse();
            }
        }

        if (editText.v0 != null) {
            editText.v0.onFocusChange(v, hasFocus);
        }
    }

}
