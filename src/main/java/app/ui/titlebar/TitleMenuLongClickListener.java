/*
 * Long-press handler for a title bar menu button that shows the given message as a short toast
 * placed under the pressed view, then vibrates briefly.
 */
package app.ui.titlebar;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.welvelix.common.ui.view.TitleBar;

import java.util.Objects;

import vpn.flatvpn.proxy.unblock.free.R;

public class TitleMenuLongClickListener implements View.OnLongClickListener {

    public final TitleBar titleBar;
    public final CharSequence message;

    public TitleMenuLongClickListener(TitleBar titleBar, CharSequence message) {
        this.titleBar = titleBar;
        this.message = message;
    }



    @Override
    public boolean onLongClick(View v) {
        Objects.requireNonNull(titleBar);
        // Show the message as a toast just below the long-pressed view
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0] - titleBar.getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_x);
        // The toast sits left of the view by th_menu_toast_offset_x, clamped at the screen edge:
        // view x 20 with a 40-pixel offset gives -20, shown at 0.
        if (x < 0) {
            x = 0;
        }
        int y = titleBar.getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_y) + v.getHeight() + location[1];
        Toast toast = Toast.makeText(titleBar.getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();

        Vibrator vibrator = (Vibrator) titleBar.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 50 ms pulse; the call needs the VIBRATE permission.
            vibrator.vibrate(50);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
