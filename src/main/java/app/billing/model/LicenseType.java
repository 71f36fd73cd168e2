/*
 * License categories with integer codes; isPro returns true only for ProLifetime and ProSubs.
 */
package app.billing.model;

public enum LicenseType {
    Unknown(-1),
    Free(0),
    ProLifetime(1),
    ProSubs(2),
    Trial(3);

    public int code;

    LicenseType(int code) {
        this.code = code;
    }

    public static boolean isPro(LicenseType type) {
        return type == ProLifetime || type == ProSubs;
    }
}
