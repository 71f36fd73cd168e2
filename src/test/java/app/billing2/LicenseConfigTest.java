/*
 * Tests LicenseConfig.verifyPurchase with RSA key pairs made fresh for each run, and formatPrice
 * for each kind of subscription period. The helpers build the inputs verifyPurchase takes. The
 * public key is Base64 of its standard X.509 encoding, from getEncoded. The signature is a
 * SHA1withRSA signature over the UTF-8 bytes of the purchase JSON. Both are encoded with NO_WRAP,
 * so the text has no line breaks.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import app.billing.model.SubscriptionPeriod;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseConfigTest {

    /**
     * Each call makes a new 1024-bit pair, so owner and other never share a key.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String publicKey(KeyPair pair) {
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static String sign(KeyPair pair, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void aPurchaseVerifiesOnlyWithTheSignatureOfTheKeysOwner() throws Exception {
        KeyPair owner = keyPair();
        KeyPair other = keyPair();
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"pro\",\"purchaseToken\":\"t\"}";

        // Only the owner's key, the unchanged data and the owner's signature together verify.
        // replace alters every "pro", in the productId name as well as its value, so the data no
        // longer matches its signature. A null key, an empty signature and a non-Base64 signature
        // each give false rather than an exception.
        assertTrue(LicenseConfig.verifyPurchase(publicKey(owner), purchase, sign(owner, purchase)));
        assertFalse(LicenseConfig.verifyPurchase(publicKey(owner), purchase, sign(other, purchase)));
        assertFalse(LicenseConfig.verifyPurchase(publicKey(owner), purchase.replace("pro", "prp"), sign(owner, purchase)));
        assertFalse(LicenseConfig.verifyPurchase(null, purchase, sign(owner, purchase)));
        assertFalse(LicenseConfig.verifyPurchase(publicKey(owner), purchase, ""));
        assertFalse(LicenseConfig.verifyPurchase(publicKey(owner), purchase, "not base64 at all!"));
    }

    @Test(expected = IOException.class)
    public void aMalformedKeyIsAnError() throws Exception {
        // The Base64 decodes, but the three bytes are no key encoding, and this gives IOException.
        // A null key gives false instead.
        LicenseConfig.verifyPurchase(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), "{}", "c2ln");
    }

    @Test
    public void pricesReadForTheirPeriod() {
        Context context = RuntimeEnvironment.getApplication();
        // A count of one shows the unit alone, as "month", and a count above one puts the number
        // before the plural, as "6 months". LIFETIME shows "Lifetime" and leaves out the price. A
        // null period shows the price alone.
        assertEquals("$4.99 / month", LicenseConfig.formatPrice(context, new SubscriptionPeriod(SubscriptionPeriod.PeriodUnit.MONTH, 1), "$4.99"));
        assertEquals("$19.99 / 6 months", LicenseConfig.formatPrice(context, new SubscriptionPeriod(SubscriptionPeriod.PeriodUnit.MONTH, 6), "$19.99"));
        assertEquals("$1.99 / week", LicenseConfig.formatPrice(context, new SubscriptionPeriod(SubscriptionPeriod.PeriodUnit.WEEK, 1), "$1.99"));
        assertEquals("Lifetime", LicenseConfig.formatPrice(context, new SubscriptionPeriod(SubscriptionPeriod.PeriodUnit.LIFETIME, 0), "$9.99"));
        assertEquals("$9.99", LicenseConfig.formatPrice(context, null, "$9.99"));
    }
}
