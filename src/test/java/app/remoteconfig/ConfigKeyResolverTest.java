/*
 * Checks that ConfigKeyResolver.resolveKey joins a ConfigKey's segments with underscores and skips
 * the empty ones. It picks the full "app_Trial_Period" over the shorter "app_Trial", although both
 * are in the JSON. The caller's segment array is left as it was.
 */
package app.remoteconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigKeyResolverTest {
    @Test
    public void emptySegmentsAreDroppedAndTheKeysOwnSegmentsStay() throws Exception {
        String[] segments = {"app", "", "", "Trial", "Period"};
        JSONObject json = new JSONObject().put("app_Trial_Period", 1).put("app_Trial", 2);

        assertEquals("app_Trial_Period", ConfigKeyResolver.resolveKey(new ConfigKey(null, segments), new JsonKeyPresence(null, json), false, false));
        assertArrayEquals(new String[]{"app", "", "", "Trial", "Period"}, segments);
    }
}
