package d.i.a.market;

import vpn.flatvpn.proxy.unblock.free.R;

public final class ResIds {
    public static final int[] FIRST_ATTRS = R.styleable.AspectRatioImageView;
    public static final int[] SECOND_ATTRS = R.styleable.CircularProgressBar;
    public static final int[] THIRD_ATTRS = R.styleable.TitleBar;
}
