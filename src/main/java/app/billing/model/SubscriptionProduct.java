/*
 * Subscription product carrying its billing period and, when parseProduct finds
 * support_free_trial, a free trial length in days.
 */
package app.billing.model;

public class SubscriptionProduct extends Product {

    public SubscriptionProduct(String productId, SubscriptionPeriod period, double discountPercent) {
        super(productId, discountPercent);
        this.period = period;
    }

    public SubscriptionPeriod period;
    public boolean supportsFreeTrial = false;
    public int freeTrialDays;

    @Override
    public ProductType getType() {
        return ProductType.SUBS;
    }
}
