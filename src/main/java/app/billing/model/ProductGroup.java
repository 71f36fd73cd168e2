/*
 * Groups a list of products with a total count, a hasMore flag and a shared period unit, all
 * stored as passed to the constructor.
 */
package app.billing.model;

import java.util.List;

public class ProductGroup {

    public List<Product> products;
    public int total;
    public boolean hasMore;
    public SubscriptionPeriod.PeriodUnit unit;

    public ProductGroup(List<Product> products, int total, boolean hasMore, SubscriptionPeriod.PeriodUnit unit) {
        this.products = products;
        this.total = total;
        this.hasMore = hasMore;
        this.unit = unit;
    }
}
