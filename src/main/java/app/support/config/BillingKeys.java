package app.support.config;

/**
 * The app's Google Play licence key: the base64 X.509 RSA public key that purchase signatures are
 * checked with. Its value is not in this checkout and none is made up, so it is null: billing sets
 * up without a key, and no purchase signature can verify.
 */
public final class BillingKeys {
    /**
     * Callers get null and must handle it before decoding a key.
     */
    public static final String base64PublicKey = null;

    private BillingKeys() {
    }
}
