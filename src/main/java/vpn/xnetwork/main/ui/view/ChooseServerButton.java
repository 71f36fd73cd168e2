/*
 * A compound view for the server-choice button: it inflates its own layout into itself and keeps
 * the inflated child views in public fields for other code to fill.
 */
package vpn.xnetwork.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.Logger;

import vpn.flatvpn.proxy.unblock.free.R;

public class ChooseServerButton extends FrameLayout {

    public static final Logger LOGGER = Logger.forClass(ChooseServerButton.class);

    public ImageView smartConnectIcon;
    public TextView countryFlagText;
    public TextView statusText;
    public SpeedIndicator speedIndicator;

    public ChooseServerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation happens only when the view is built from XML with attributes; with null attrs
        // every field stays null.
        if (attrs != null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = mLayoutInflater.inflate(R.layout.view_choose_server_button, this);
            smartConnectIcon = (ImageView) rootView.findViewById(R.id.iv_smart_connect);
            countryFlagText = (TextView) rootView.findViewById(R.id.tv_country_flag);
            statusText = (TextView) rootView.findViewById(R.id.tv_status);
            speedIndicator = (SpeedIndicator) rootView.findViewById(R.id.speedIndicator);

            // The flag text starts hidden, while the other children keep their layout visibility.
            countryFlagText.setVisibility(GONE);
        }
    }
}
