/*
 * Adds an on/off switch to a list row. A click on the row and a click on the switch both go to the
 * same onClick, which asks onBeforeToggleChanged and flips the switch only if it returns true or
 * no listener is set. The row is also the switch's ToggleListener, so the switch's change reaches
 * onToggle, which reports the new state.
 */
package lib.shared.common.ui.widget;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ui.thinklist.ThinkToggleButton;

/**
 * A row with an on/off switch. A click asks the listener first, with the state before the change;
 * when it agrees the switch flips and the listener hears the new state.
 */
public class ToggleItemView extends ThinkListItemView implements ThinkToggleButton.ToggleListener {
    public ToggleButtonClickListener toggleButtonClickListener;

    public interface ToggleButtonClickListener {
        boolean onBeforeToggleChanged(View view, int position, int id, boolean isOn);

        void onToggleChanged(View view, int position, int id, boolean isOn);
    }

    public ToggleItemView(Context context, int id, String title, boolean on) {
        super(context, id, title);
        toggleButton.setVisibility(View.VISIBLE);
        // The starting state is set before this row registers as the switch's listener, so setting
        // it cannot reach onToggleChanged.
        if (on) {
            toggleButton.setOn(false);
        } else {
            toggleButton.setOff(false);
        }
        toggleButton.setThinkToggleButtonListener(this);
        toggleButton.setOnClickListener(this);
    }

    public void setToggleButtonClickListener(ToggleButtonClickListener listener) {
        this.toggleButtonClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // This is the state before the change, and onBeforeToggleChanged receives this old value.
        boolean on = toggleButton.checked;
        if (toggleButtonClickListener != null
                && !toggleButtonClickListener.onBeforeToggleChanged(this, position, id, on)) {
            // Vetoed: the switch keeps its state and nothing more is reported.
            return;
        }
        if (on) {
            toggleButton.setOff(true);
        } else {
            toggleButton.setOn(true);
        }
    }

    @Override
    public void onToggle(ThinkToggleButton button, boolean checked) {
        if (toggleButtonClickListener != null) {
            toggleButtonClickListener.onToggleChanged(this, position, id, checked);
        }
    }
}
