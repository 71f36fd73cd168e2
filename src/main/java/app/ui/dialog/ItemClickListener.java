/*
 * Passes a tap on a dialog list row to the builder's neutralListener, using the row position as
 * the which argument, then dismisses the dialog; when no neutralListener is set, taps do nothing.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialogFragment.Builder builder;
    public final Dialog dialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.builder.neutralListener != null) {
            this.builder.neutralListener.onClick(this.dialog, position);
            this.dialog.dismiss();
        }

    }

    public ItemClickListener(AlertDialogFragment.Builder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
}
