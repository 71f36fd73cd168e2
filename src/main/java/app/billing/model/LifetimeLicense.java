/*
 * Permanent pro license; two are equal when their License fields match and both are
 * LifetimeLicense.
 */
package app.billing.model;

public class LifetimeLicense extends License {
    @Override
    public LicenseType getType() {
        return LicenseType.ProLifetime;
    }


    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof LifetimeLicense;
    }
}
