/*
 * Adds a payment code and start and expiry times in epoch milliseconds to License. Equality
 * requires all three to match as well as the base fields.
 */
package app.billing.model;

/**
 * Base class of the time based licenses (trial and Play subscription)
 */
public abstract class TimedLicense extends License {

    public int paymentCode;
    public long startTimeMillis;
    public long expiryTimeMillis;

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        return o instanceof TimedLicense
                && ((TimedLicense) o).paymentCode == paymentCode
                && ((TimedLicense) o).startTimeMillis == startTimeMillis
                && ((TimedLicense) o).expiryTimeMillis == expiryTimeMillis;
    }
}
