/*
 * One-time product that adds nothing to Product except reporting the INAPP type.
 */
package app.billing.model;

public class InAppProduct extends Product {
    public InAppProduct(String productId, double discountPercent) {
        super(productId, discountPercent);
    }

    @Override
    public ProductType getType() {
        return ProductType.INAPP;
    }
}
