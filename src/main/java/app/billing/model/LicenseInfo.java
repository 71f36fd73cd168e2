/*
 * Plain holder describing a license offer: its kind, an optional price offer and an untyped
 * payload. The subscription period, auto-renew flag, grace days and discount stay at their
 * defaults until set.
 */
package app.billing.model;

public class LicenseInfo {

    public enum LicenseKind {
        ProLifetime,
        ProSubs,
        PlayProKey,
        ProInApp
    }

    public static class Offer {
        public double price;
        public String currency;

        public Offer() {

        }
    }

    public LicenseKind kind;
    public SubscriptionPeriod period;
    public boolean autoRenew = false;

    public int graceDays = 0;
    public double discount = 0;
    public Offer offer;
    public Object payload;

    public LicenseInfo(LicenseKind kind, Offer offer, Object payload) {
        this.kind = kind;
        this.offer = offer;
        this.payload = payload;
    }
}
