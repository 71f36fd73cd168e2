/*
 * Checks that LicenseManager.parseLicense picks the License subclass from a stored licence
 * object's "type" and fills its fields, and that it refuses an unknown type or status with
 * IllegalArgumentException. It also checks which LicenseType values isPro accepts. setUp rebuilds
 * the manager before each test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.billing.model.FreeLicense;
import app.billing.model.License;
import app.billing.model.LicenseType;
import app.billing.model.LifetimeLicense;
import app.billing.model.PlaySubscriptionLicense;
import app.billing.model.PurchaseSource;
import app.billing.model.TrialLicense;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseManagerTest {

    private LicenseManager manager;

    @Before
    public void setUp() {
        // The static singleton is cleared so that getInstance builds a new manager for this test's
        // application, not one left from an earlier test.
        LicenseManager.instance = null;
        manager = LicenseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onlyLifetimeAndSubscriptionLicencesArePro() {
        // Only ProLifetime and ProSubs count as Pro. Trial, Free and Unknown all do not.
        assertTrue(LicenseType.isPro(LicenseType.ProLifetime));
        assertTrue(LicenseType.isPro(LicenseType.ProSubs));
        assertFalse(LicenseType.isPro(LicenseType.Trial));
        assertFalse(LicenseType.isPro(LicenseType.Free));
        assertFalse(LicenseType.isPro(LicenseType.Unknown));
    }

    @Test
    public void readsEachStoredLicenceType() throws Exception {
        // In these inputs, "type" 1 gives a lifetime licence, 2 a Play subscription, 3 a trial and
        // 0 a free licence. A "license_source_type" of 3 reads as PLAY_PRO_IAB.
        License lifetime = manager.parseLicense(new JSONObject("{\"type\":1,\"license_source_type\":3,\"status\":1}"));
        assertTrue(lifetime instanceof LifetimeLicense);
        assertEquals(PurchaseSource.PLAY_PRO_IAB, lifetime.purchaseSource);

        PlaySubscriptionLicense subs = (PlaySubscriptionLicense) manager.parseLicense(new JSONObject("{\"type\":2,"
                + "\"license_source_type\":3,\"status\":1,\"begin_date\":\"2024-01-01 00:00:00\",\"end_date\":\"2024-02-01 00:00:00\","
                + "\"purchase_token\":\"token\",\"purchase_state_valid\":true,\"subscription_product_id\":\"sub_1m\"}"));
        assertEquals(LicenseType.ProSubs, subs.getType());
        assertEquals("token", subs.purchaseToken);
        assertEquals("sub_1m", subs.productId);
        assertTrue(subs.paymentValid);
        // The begin and end dates are one calendar month apart in January, which is 31 × 24 × 3600
        // × 1000 = 2,678,400,000 ms. An exact match shows that both dates are read with the same
        // offset.
        assertEquals(31L * 24 * 3600 * 1000, subs.expiryTimeMillis - subs.startTimeMillis);

        License trial = manager.parseLicense(new JSONObject("{\"type\":3,\"license_source_type\":0,\"status\":1,"
                + "\"begin_date\":\"2024-01-01 00:00:00\",\"end_date\":\"2024-01-04 00:00:00\"}"));
        assertTrue(trial instanceof TrialLicense);
        assertFalse(LicenseType.isPro(trial.getType()));

        // With status 1 and is_trial_license_created true, the free licence reads as enabled, and
        // it is still not Pro.
        FreeLicense free = (FreeLicense) manager.parseLicense(new JSONObject("{\"type\":0,\"license_source_type\":0,\"status\":1,"
                + "\"is_trial_license_created\":true}"));
        assertTrue(free.enabled);
        assertFalse(LicenseType.isPro(free.getType()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownLicenceType() throws Exception {
        // A type of 7 is refused with an exception rather than read as an Unknown licence.
        manager.parseLicense(new JSONObject("{\"type\":7,\"license_source_type\":0,\"status\":1}"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownPaymentStatus() throws Exception {
        // Status 0 is refused even with a valid lifetime type; every accepted input above uses
        // status 1.
        manager.parseLicense(new JSONObject("{\"type\":1,\"license_source_type\":3,\"status\":0}"));
    }
}
