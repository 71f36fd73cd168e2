/*
 * Free license whose equality adds the enabled flag to the purchase source and payment state that
 * License compares.
 */
package app.billing.model;

public class FreeLicense extends License {

    public boolean enabled;

    @Override
    public LicenseType getType() {
        return LicenseType.Free;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        return o instanceof FreeLicense
                && ((FreeLicense) o).enabled == enabled;
    }
}
