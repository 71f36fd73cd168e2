/*
 * Trial license, equal to another only if both are TrialLicense objects with matching timed
 * fields.
 */
package app.billing.model;

public class TrialLicense extends TimedLicense {

    @Override
    public LicenseType getType() {
        return LicenseType.Trial;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof TrialLicense;
    }
}
