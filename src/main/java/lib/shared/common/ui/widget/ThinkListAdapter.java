package lib.shared.common.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows that a ThinkList shows, in order.
 */
public class ThinkListAdapter {
    public final List<ThinkListItemView> items;

    public ThinkListAdapter(List<? extends ThinkListItemView> items) {
        // Copied, so later changes to the caller's list don't change the rows shown.
        this.items = new ArrayList<>(items);
    }

    /**
     * For a list of selectable rows: the row at checkedIndex shows as the chosen one.
     */
    public ThinkListAdapter(List<? extends ThinkListItemView> items, int checkedIndex) {
        this(items);
        // Every row must be a SelectableItemView or the cast throws. An index outside the list
        // leaves every row unchecked.
        for (int i = 0; i < this.items.size(); i++) {
            ((SelectableItemView) this.items.get(i)).setChecked(i == checkedIndex);
        }
    }

    /**
     * Always the row held at that position. convertView is never used, so each position keeps one
     * view for its whole life.
     */
    public ThinkListItemView createItemView(int position, View convertView, ViewGroup parent) {
        return items.get(position);
    }
}
