/*
 * Payment states of a license, each with an integer code.
 */
package app.billing.model;

public enum PaymentState {
    OK(1),
    PENDING(2);

    public int code;
    PaymentState(int code) {
        this.code = code;
    }
}
