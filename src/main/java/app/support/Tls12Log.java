/*
 * Holds the shared "OkHttpTls12" logger; reading LOG makes this class initialize.
 */
package app.support;

public class Tls12Log {
    public static final Logger LOG = Logger.create("OkHttpTls12");
}
