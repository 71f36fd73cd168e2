/*
 * A small view that shows a response time as text plus a five-level signal icon; setTimeToResponse
 * picks both from one value in milliseconds.
 */
package vpn.xnetwork.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import vpn.flatvpn.proxy.unblock.free.R;

public class SpeedIndicator extends FrameLayout {

    public ImageView signalIcon;
    public TextView responseTimeText;

    public SpeedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Children are inflated only when the view is built from XML with attributes; with null
        // attrs both fields stay null.
        if (attrs != null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = mLayoutInflater.inflate(R.layout.view_speed_indicator, this);
            signalIcon = (ImageView) rootView.findViewById(R.id.iv_signal);
            responseTimeText = (TextView) rootView.findViewById(R.id.tv_ttr);
        }
    }

    /**
     * 0 < x < 100   use R.drawable.ic_vector_signal5
     *
     * 100 <= x < 200   use R.drawable.ic_vector_signal4
     *
     * 200 <= x < 300   use R.drawable.ic_vector_signal3
     *
     * 300 <= x < 400ms   use R.drawable.ic_vector_signal2
     *
     * x >= 400   use R.drawable.ic_vector_signal1
     *
     * x <= 0   use R.drawable.ic_vector_signal1
     */
    @SuppressLint("SetTextI18n")
    public void setTimeToResponse(long timeToResponse) {
        // Zero or a negative value counts as no measurement: the text shows three dashes and the
        // icon shows the weakest signal.
        if (timeToResponse <= 0) {
            signalIcon.setImageResource(R.drawable.ic_vector_signal1);
            responseTimeText.setText("---");
        } else {
            responseTimeText.setText(timeToResponse + "ms");
            // Each upper bound is exclusive, so 100 ms already falls to signal4; a value of 250
            // passes the 100 and 200 checks, lands on signal3 and shows the text 250ms.
            if (timeToResponse < 100) {
                signalIcon.setImageResource(R.drawable.ic_vector_signal5);
            } else if (timeToResponse < 200) {
                signalIcon.setImageResource(R.drawable.ic_vector_signal4);
            } else if (timeToResponse < 300) {
                signalIcon.setImageResource(R.drawable.ic_vector_signal3);
            } else if (timeToResponse < 400) {
                signalIcon.setImageResource(R.drawable.ic_vector_signal2);
            } else {
                // 400 ms and above share the weakest icon with the no-measurement case.
                signalIcon.setImageResource(R.drawable.ic_vector_signal1);
            }
        }
    }
}
