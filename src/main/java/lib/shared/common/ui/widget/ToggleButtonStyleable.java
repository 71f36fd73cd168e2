package lib.shared.common.ui.widget;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * The attributes of ThinkToggleButton: background off, background on, holder off, holder on.
 */
public final class ToggleButtonStyleable {
    public static final int[] ATTRS = R.styleable.ThinkToggleButton;
}
