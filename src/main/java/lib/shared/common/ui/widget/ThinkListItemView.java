/*
 * Builds one list row by inflating the th_thinklist_item layout into itself and keeping handles to
 * its title, comment, value, toggle and check views for subclasses to show or use; only the title
 * and comment are filled in here. The row is its own click listener and passes each click to the
 * ClickListener, with the id fixed at construction and the position last given to setPosition.
 */
package lib.shared.common.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * A row of a ThinkList: a title with an optional comment below it; a click reports the row's
 * position and id to its listener.
 */
public class ThinkListItemView extends LinearLayout implements View.OnClickListener {
    public final int id;
    /**
     * Stays 0 until setPosition is called, and onClick reports whatever value it holds.
     */
    public int position;
    public ClickListener clickListener;
    public TextView titleView;
    public TextView commentView;
    public TextView valueView;
    public ThinkToggleButton toggleButton;
    public ImageView checkView;

    /**
     * Told which row was clicked: its view, its position in the list and its id.
     */
    public interface ClickListener {
        void onItemClick(View view, int position, int id);
    }

    public ThinkListItemView(Context context, int id, String title) {
        super(context);
        this.id = id;
        LayoutInflater.from(context).inflate(R.layout.th_thinklist_item, this);
        titleView = findViewById(R.id.th_tv_list_item_text);
        commentView = findViewById(R.id.th_tv_list_item_comment);
        valueView = findViewById(R.id.th_tv_list_item_value);
        toggleButton = findViewById(R.id.th_tb_list_item_toggle);
        checkView = findViewById(R.id.th_iv_list_item_check);
        titleView.setText(title);
        // Because the row listens to itself, a subclass that overrides onClick changes what a row
        // click does.
        setOnClickListener(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setComment(String comment) {
        commentView.setText(comment);
        // A null or empty comment hides the view, so the title stands alone.
        commentView.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
    }

    public void setThinkItemClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a click does nothing.
        if (clickListener != null) {
            clickListener.onItemClick(this, position, id);
        }
    }
}
