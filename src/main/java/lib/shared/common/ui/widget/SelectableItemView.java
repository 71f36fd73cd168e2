package lib.shared.common.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * A row of a single-choice list, marked when it is the chosen one.
 */
public class SelectableItemView extends ThinkListItemView {

    public SelectableItemView(Context context, int id, String title) {
        super(context, id, title);
    }

    /**
     * INVISIBLE rather than GONE keeps the mark's space, so titles line up whether a row is
     * checked or not.
     */
    public void setChecked(boolean checked) {
        checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
