package app.remoteconfig;

import android.annotation.SuppressLint;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.support.Logger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Utility class for working with Frc.
 */
public class RemoteConfigUtils {
    public static final Logger logger = Logger.create(Logger.xorDecode(""));
    public static boolean developerMode;
    @SuppressLint({"StaticFieldLeak"})
    public static FirebaseRemoteConfig frc;
    public static volatile boolean ready = false;
    // Notified when fetched settings change.
    public static UpdateListener listener;
    // Last fetch time.
    public static volatile long lastFetchTime = 0;
    // Parsed testKeys.
    public static HashSet<String> testKeys = null;

    // Fetches configurations and activates them on success.
    public static void fetchAndActivate() {
        frc.fetchAndActivate().addOnCompleteListener(FetchCompleteListener.INSTANCE);
    }

    public static boolean isReady() {
        return frc != null && ready;
    }

    public interface UpdateListener {
    }

    // Returns a long value. Returns 0 if Frc is not ready or key doesn't exist.
    public static long getLong(String key) {
        if (!isReady()) {
            logger.info("Frc is not ready. Key:" + key);
            return 0;
        }
        // Maps test key.
        key = mapTestKey(key);
        return frc.getLong(key);
    }

    // Maps test key.
    public static String mapTestKey(String key) {
        if (developerMode) {
            if (testKeys == null) {
                testKeys = new HashSet<>();
                JSONArray keys = getJsonArray("com_TestKeys");
                if (keys == null) {
                    keys = getJsonArray("");
                }
                if (keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        testKeys.add(keys.optString(i));
                    }
                }
            }
            if (testKeys != null && testKeys.contains(key)) {
                key = "test_" + key;
            }
        }
        return key;
    }

    // Returns a Json array. Returns null if Frc is not ready or the value is not a valid array.
    public static JSONArray getJsonArray(String key) {
        if (!isReady()) {
            logger.info("Frc is not ready. Key:" + key);
            return null;
        }
        // Maps test key.
        key = mapTestKey(key);
        String value = frc.getString(key);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(value);
        } catch (JSONException jsonException) {
            logger.errorThrowable(jsonException);
        }
        return jsonArray;
    }

    // Returns a trimmed String. Returns null if Frc is not ready.
    public static String getStringValue(String key) {
        if (!isReady()) {
            logger.info("Frc is not ready. Key:" + key);
            return null;
        }
        // Maps test key.
        key = mapTestKey(key);
        return frc.getString(key).trim();
    }
}
