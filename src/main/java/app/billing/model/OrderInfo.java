/*
 * Plain holder for an order's title, id and token.
 */
package app.billing.model;

public class OrderInfo {
    public String title;

    public String id;

    public String token;
}
