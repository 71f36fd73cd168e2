/*
 * Shows feedback types as a vertical list of radio-button rows inside an inflated container and
 * tracks which one is checked. setOptions rebuilds the rows from a list and a preselected index,
 * storing each row's position as its tag. onClick reads that tag to move the check mark, update
 * selectedIndex and notify the OptionSelectedListener. getSelectedFeedbackTypeInfo turns
 * selectedIndex back into its KeyValue and returns null when the index is out of range.
 */
package com.welvelix.feedback.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.support.Logger;
import app.logs.KeyValue;

import java.util.ArrayList;
import java.util.List;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * Render options list for user to select the feedback type(s).
 */
public class FeedbackTypeOptionsList extends FrameLayout implements View.OnClickListener {

    public LinearLayout optionsContainer;

    public List<KeyValue> feedbackTypeInfos = new ArrayList<>();

    /**
     * -1 means no option is checked. setOptions sets it and onClick updates it.
     */
    public int selectedIndex = -1;

    public List<View> optionViews = new ArrayList<>();

    /**
     * The row whose radio button is checked, or null. onClick compares against it to ignore
     * repeated taps on the same row.
     */
    public View selectedView;

    public OptionSelectedListener optionSelectedListener;

    static {
        Logger.create("FeedbackTypeOptionsList");
    }

    public FeedbackTypeOptionsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.view_feedback_type_options_list, this);

        // If the layout lacks this container, optionsContainer stays null and setOptions only
        // stores its arguments.
        LinearLayout ll = contentView.findViewById(R.id.ll_feedback_type_options);
        if (ll != null) {
            optionsContainer = ll;
        }
    }

    public void setOptions(List<KeyValue> feedbackTypeInfos, int selectedIndex) {
        // Both fields are stored before any check. A null list or an out-of-range index is
        // therefore kept and later makes getSelectedFeedbackTypeInfo return null.
        this.feedbackTypeInfos = feedbackTypeInfos;
        this.selectedIndex = selectedIndex;

        if (optionsContainer == null || feedbackTypeInfos == null) {
            return;
        }

        int infosSize = feedbackTypeInfos.size();
        // The list is shown only with two or more options. With zero or one option the container
        // is hidden, and any earlier rows stay inside it.
        if (infosSize > 1) {

            optionsContainer.removeAllViews();
            selectedView = null;
            optionViews = new ArrayList<>();

            List<KeyValue> infos = this.feedbackTypeInfos;
            if (infos == null || infos.size() == 0) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int index = 0, size = infos.size(); index < size; index++) {
                KeyValue infoItem = infos.get(index);
                View optionView = inflater.inflate(R.layout.view_feedback_type_item, optionsContainer, false);

                TextView tvInfoName = optionView.findViewById(R.id.tv_feedback_type_name);
                tvInfoName.setText(infoItem.value);

                // The row's position is stored as a boxed Integer and read back in onClick to find
                // its KeyValue.
                optionView.setTag(index);
                optionView.setOnClickListener(this);

                if (index == size - 1) { // The last option hide bottom line
                    optionView.findViewById(R.id.tv_feedback_type_bottom_line).setVisibility(GONE);
                }

                optionsContainer.addView(optionView);
                optionViews.add(optionView);

                // An index of -1, or one past the end, checks no row. For example, selectedIndex 3
                // with three options leaves every row unchecked.
                if (index == selectedIndex) {
                    setOptionItemSelected(optionView);
                    selectedView = optionView;
                } else {
                    setOptionItemAsUnselected(optionView);
                }
            }
            optionsContainer.setVisibility(VISIBLE);
        } else {
            optionsContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (selectedView == v) {
            return; // Option already selected
        }

        // Unselected the previously selected option
        if (selectedView != null) {
            setOptionItemAsUnselected(selectedView);
        }

        // Select the new option
        selectedView = v;
        setOptionItemSelected(selectedView);

        // Unboxes the Integer tag set in setOptions, so it only works for rows built there.
        int selectedItemIndex = (int) selectedView.getTag();
        List<KeyValue> infos = this.feedbackTypeInfos;
        if (infos == null || selectedItemIndex < 0
                || selectedItemIndex >= infos.size()) {
            return;
        }

        KeyValue selectedItem = infos.get(selectedItemIndex);

        // selectedIndex follows the checked option whether or not a listener is set.
        selectedIndex = selectedItemIndex;
        // The listener receives the row index and its KeyValue. With no listener set, the new
        // choice can still be read through getSelectedFeedbackTypeInfo.
        if (optionSelectedListener != null) {
            optionSelectedListener.onOptionSelected(selectedItemIndex, selectedItem);
        }
    }

    private void setOptionItemAsUnselected(View optionView) {
        // Each row inflated from view_feedback_type_item is expected to contain this radio button.
        // The two helpers differ only in the checked state they set.
        RadioButton rbOption = optionView.findViewById(R.id.rb_selected_feedback_type);
        rbOption.setChecked(false);
    }

    private void setOptionItemSelected(View optionView) {
        RadioButton rbOption = optionView.findViewById(R.id.rb_selected_feedback_type);
        rbOption.setChecked(true);
    }

    public List<KeyValue> getFeedbackTypeInfos() {
        return feedbackTypeInfos;
    }

    public KeyValue getSelectedFeedbackTypeInfo() {
        List<KeyValue> infos = this.feedbackTypeInfos;
        if (infos != null && selectedIndex >= 0 && selectedIndex < infos.size()) {
            return infos.get(selectedIndex);
        } else {
            return null;
        }
    }

    // ------------------------------------------ Listener interface and setters ----------------------------------------

    public interface OptionSelectedListener {
        void onOptionSelected(int index, KeyValue selected);
    }


    /**
     * Passing null stops notifications, but selection tracking in onClick continues.
     */
    public void setOptionSelectedListener(OptionSelectedListener listener) {
        optionSelectedListener = listener;
    }

}
