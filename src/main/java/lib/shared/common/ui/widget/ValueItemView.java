package lib.shared.common.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * A row that shows a value at its end: clickable, or only for reading when built with its value.
 */
public class ValueItemView extends ThinkListItemView {

    public ValueItemView(Context context, int id, String title) {
        super(context, id, title);
    }

    public ValueItemView(Context context, int id, String title, String value) {
        this(context, id, title);
        setValue(value);
        // The super constructor's setOnClickListener made the row clickable. This has to come
        // after it to leave the row read-only.
        setClickable(false);
    }

    public void setValue(String value) {
        valueView.setText(value);
        // A null or empty value hides the value view.
        valueView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
