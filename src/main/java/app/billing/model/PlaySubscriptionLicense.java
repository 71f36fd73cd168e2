/*
 * Play subscription license built from the order server reply. It adds a token, a product id and a
 * payment-validity flag, none of which equals compares.
 */
package app.billing.model;

public class PlaySubscriptionLicense extends TimedLicense {
    public String purchaseToken;
    public boolean paymentValid;
    public String productId;

    @Override
    public LicenseType getType() {
        return LicenseType.ProSubs;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof PlaySubscriptionLicense;
    }
}
