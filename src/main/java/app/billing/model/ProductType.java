/*
 * Tells one-time products apart from subscriptions.
 */
package app.billing.model;

public enum ProductType {
    INAPP,
    SUBS
}
