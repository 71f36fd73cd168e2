/*
 * Base of the license kinds, holding where a license was bought and its payment state. equals
 * compares only those two fields, and subclasses extend it.
 */
package app.billing.model;

public abstract class License {

    public PurchaseSource purchaseSource;
    public PaymentState paymentState;

    public abstract LicenseType getType();

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (!(o instanceof License)) { // also covers null
            return false;
        }

        return ((License) o).purchaseSource == purchaseSource && ((License) o).paymentState == paymentState;
    }
}
