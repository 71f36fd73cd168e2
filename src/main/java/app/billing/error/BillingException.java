/*
 * Checked exception for order-server failures, either wrapping a parse error or carrying the
 * server's error message.
 */
package app.billing.error;

public class BillingException extends Exception {

    public BillingException(Exception e) {
        super(e);
    }

    private static final long serialVersionUID = 475022994858770424L;

    public BillingException(String detailMessage, int errorCode) {
        super(detailMessage);
    }

}
