package d.i.a.market;

import vpn.flatvpn.proxy.unblock.free.R;

public final class ResIds {
    public static final int[] FIRST_ATTRS = new int[]{R.attr.houseAdId, R.attr.houseAdType};
    public static final int[] SECOND_ATTRS = new int[]{R.attr.ttcIconContentDescription, R.attr.ttcIconView, R.attr.ttcIconViewSquare};
    public static final int[] THIRD_ATTRS = new int[]{R.attr.ttcTitleView, R.attr.ttcDescriptionView, R.attr.ttcRatingBarView, R.attr.ttcTitleTextColor, R.attr.ttcBodyTextColor, R.attr.ttcDomainTextColor, R.attr.ttcRatingBarBackground, R.attr.ttcButtonTextColor};
}
