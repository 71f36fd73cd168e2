/*
 * Base of sellable products, holding the id and discount percent, with each subclass giving its
 * ProductType.
 */
package app.billing.model;

public abstract class Product {

    public String productId;
    public double discountPercent;

    public abstract ProductType getType();

    public Product(String productId, double discountPercent) {
        this.productId = productId;
        this.discountPercent = discountPercent;
    }
}
