/*
 * Decides whether to offer an app update and shows the update dialog for it. fetchVersionInfo
 * reads a remote-config JSON object into a VersionInfo, picking locale-specific title and
 * description keys with fallbacks. checkAndShowUpdate compares that VersionInfo with the installed
 * version code and a stored skipped version. It then shows UpdateDialogFragment on a
 * FragmentActivity, or starts UpdateDialogActivity on any other activity. VersionInfo travels to
 * the dialog as a Parcelable, and the singleton's Prefs holds the skipped version and the
 * downloaded-APK keys. The listener must be set before isSkippable runs, or it throws.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.appupdate.UpdateDialogActivity;

import app.support.Logger;
import app.support.Prefs;
import app.remoteconfig.ConfigKey;
import app.remoteconfig.ConfigReader;
import app.remoteconfig.JsonArrayValue;
import app.remoteconfig.JsonConfigValue;
import app.remoteconfig.RandomizedConfigValue;
import app.remoteconfig.RemoteConfigManager;
import app.common.core.market.util.DensityUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class UpdateController {

    /**
     * Shared with UpdateDialogFragment, which logs through this same logger.
     */
    public static final Logger logger = Logger.create(Logger.xorDecode(""));

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    public static volatile UpdateController instance;

    /**
     * isSkippable throws IllegalStateException while this is null, and the dialog takes its
     * context to load the header image.
     */
    public UpdateListener listener;

    /**
     * Preferences store named "UpdateController". It holds the skipped version code and the
     * downloaded-APK keys used by clearDownloadedApk and checkAndShowUpdate.
     */
    public Prefs prefs;

    public UpdateController() {
        prefs = new Prefs("UpdateController");
    }

    /**
     * Lazily creates the one shared controller. The second null check inside the lock stops two
     * racing threads from each creating their own.
     */
    public static UpdateController getInstance() {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }
        return instance;
    }

    public interface UpdateListener {
        Context getContext();
    }

    /**
     * VersionInfo parcels a mode by name() and restores it with valueOf, so the constant names
     * must stay in step on both sides. The label is the string matched case-insensitively against
     * remote config.
     */
    public enum UpdateMode {
        //Just open a url
        OpenUrl("OpenUrl");


        public String label;

        UpdateMode(String label) {
            this.label = label;
        }
    }


    /**
     * Snapshot of the remote update settings. fetchVersionInfo builds it, and it is passed to the
     * dialog through a Bundle argument or an Intent extra.
     */
    public static class VersionInfo implements Parcelable {
        public long versionCode;//Latest app version code
        public String versionName;//Latest app version name
        public String[] descriptions;//Update description list
        public UpdateMode updateMode = null;//Update mode
        public long minAndroidVersionCode = 0;//Minimum Android version code
        public long minSkippableVersionCode = 0;//Installed versions below this code cannot skip the update
        public boolean backKeyExitEnabled;//Whether the back key may close the update dialog
        public String openUrl = null;//open url
        public String title = null;//Update dialog title
        public String imageUrl = null;//App Image url
        public String unskippableMode;//If update mode is unskippable, what mode we will use: "ShowNextTime" or "ForceUpdate"
        public String frequencyMode;//Update frequency mode

        public VersionInfo() {
            minAndroidVersionCode = 0;
            minSkippableVersionCode = 0;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in
         * one without the other shifts every later read. A null mode string leaves updateMode
         * null.
         */
        public VersionInfo(Parcel in) {
            versionCode = in.readLong();
            versionName = in.readString();
            descriptions = in.createStringArray();
            String modeString = in.readString();
            if (modeString != null) {
                updateMode = UpdateMode.valueOf(modeString);
            }
            minSkippableVersionCode = in.readLong();
            openUrl = in.readString();
            title = in.readString();
            imageUrl = in.readString();
            unskippableMode = in.readString();
            frequencyMode = in.readString();
            minAndroidVersionCode = in.readLong();
            // The boolean was written as the int 1 or 0.
            backKeyExitEnabled = 1 == in.readInt();
        }

        public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel in) {
                return new VersionInfo(in);
            }

            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };

        @Override
        public String toString() {
            return "versionCode: " + versionCode
                    + "\nversionName: " + versionName
                    + "\ndescriptions: " + (descriptions == null ? 0 : descriptions.length)
                    + "\nupdateMode: " + updateMode
                    + "\nminSkippableVersionCode: " + minSkippableVersionCode
                    + "\nopenUrl: " + openUrl
                    + "\nimageUrl: " + imageUrl
                    + "\ntitle: " + title
                    + "\nunskippableMode: " + unskippableMode
                    + "\nfrequencyMode: " + frequencyMode + "\n";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor: versionCode, versionName,
            // descriptions, mode, minSkippableVersionCode, openUrl, title, imageUrl,
            // unskippableMode, frequencyMode, minAndroidVersionCode, backKeyExitEnabled.
            dest.writeLong(versionCode);
            dest.writeString(versionName);
            dest.writeStringArray(descriptions);
            // The mode is written by name, and a null mode is written as a null string so it
            // survives the round trip.
            dest.writeString(updateMode == null ? null : updateMode.name());
            dest.writeLong(minSkippableVersionCode);
            dest.writeString(openUrl);
            dest.writeString(title);
            dest.writeString(imageUrl);
            dest.writeString(unskippableMode);
            dest.writeString(frequencyMode);
            dest.writeLong(minAndroidVersionCode);
            dest.writeInt(this.backKeyExitEnabled ? 1 : 0);

        }
    }


    /**
     * Compares the fixed installed code 209 with minSkippableVersionCode. With 0 (unset) it
     * returns true; with 250 it returns false, since 209 < 250. Throws while listener is null.
     */
    public boolean isSkippable(VersionInfo versionInfo) {
        if (listener == null) {
            throw new IllegalStateException("Not inited");
        } else {
            // Version code of the installed app
            int versionCode = 209;
            logger.debug("versionCode: " + versionCode + ", minSkippableVersionCode: " + versionInfo.minSkippableVersionCode);
            return versionCode >= versionInfo.minSkippableVersionCode;
        }
    }

    /**
     * True only when unskippableMode is "ForceUpdate" (ignoring case), a positive minimum is set,
     * and isSkippable fails; for example, a minimum of 250 gives true. The && chain
     * short-circuits, so with another mode or a zero minimum isSkippable is never called and an
     * unset listener does not throw.
     */
    public boolean isForceUpdate(VersionInfo versionInfo) {
        return (UnSkippableUpdate_ForceUpdateMode.equalsIgnoreCase(versionInfo.unskippableMode)
                && versionInfo.minSkippableVersionCode > 0 && !isSkippable(versionInfo));
    }

    /**
     * Keys read inside the remote-config JSON object named by RemoteConfigKey_AppUpdate. The
     * description and title keys may carry a _lang or _lang_COUNTRY suffix.
     */
    public static final String RemoteConfigKey_LatestVersionCode = "LatestVersionCode";
    public static final String RemoteConfigKey_LatestVersionName = "LatestVersionName";
    public static final String RemoteConfigKey_LatestVersionDescription = "LatestVersionDescription";
    public static final String RemoteConfigKey_LatestVersionMinAndroidVersionCode = "LatestVersionMinAndroidVersionCode";
    public static final String RemoteConfigKey_LatestVersionMinSkippableVersionCode = "LatestVersionMinSkippableVersionCode";
    public static final String RemoteConfigKey_LatestVersionUpdateMode = "LatestVersionUpdateMode";
    public static final String RemoteConfigKey_LatestVersionOpenUrl = "LatestVersionOpenUrl";
    public static final String RemoteConfigKey_LatestVersionImageUrl = "LatestVersionImageUrl";
    public static final String RemoteConfigKey_LatestVersionTitle = "LatestVersionTitle";
    public static final String RemoteConfigKey_LatestVersionUnskippableMode = "LatestVersionUnskippableMode";
    public static final String RemoteConfigKey_LatestVersionFrequencyMode = "LatestVersionFrequencyMode";
    public static final String RemoteConfigKey_AppUpdate = "com_AppUpdate";
    public static final String RemoteConfigKey_BackKeyExitEnabled = "BackKeyExitEnabled";

    /**
     * Preference keys for a downloaded APK record, all reset by clearDownloadedApk.
     */
    public static final String RemoteConfigKey_DownloadedApkVersionCode = "DownloadedApkVersionCode";
    public static final String RemoteConfigKey_DownloadedApkVersionName = "DownloadedApkVersionName";
    public static final String RemoteConfigKey_DownloadedApkVersionDescription = "DownloadedApkVersionDescription";
    public static final String RemoteConfigKey_DownloadedApkMinSkippableVersionCode = "DownloadedApkMinSkippableVersionCode";
    public static final String RemoteConfigKey_DownloadedApkFilePath = "DownloadedApkFilePath";

    public static final String UnSkippableUpdate_ForceUpdateMode = "ForceUpdate";


    /**
     * The dialog's skip button writes this key under the same literal string, and
     * checkAndShowUpdate reads it.
     */
    public static final String PrefsKey_SkippedLatestVersionCode = "SkippedLatestVersionCode";

    /**
     * Reset the stored downloaded apk info and delete the downloaded file.
     */
    public static void clearDownloadedApk(Context context, Prefs prefs) {
        // Each key goes through its own editor and apply. When openEditor returns null, that key
        // is left as it is and the remaining keys are still reset.
        SharedPreferences.Editor editor;
        editor = prefs.openEditor(context);
        if (editor != null) {
            editor.putLong(RemoteConfigKey_DownloadedApkVersionCode, 0);
            editor.apply();
        }
        editor = prefs.openEditor(context);
        if (editor != null) {
            editor.putString(RemoteConfigKey_DownloadedApkVersionName, null);
            editor.apply();
        }
        editor = prefs.openEditor(context);
        if (editor != null) {
            editor.putString(RemoteConfigKey_DownloadedApkVersionDescription, null);
            editor.apply();
        }
        editor = prefs.openEditor(context);
        if (editor != null) {
            editor.putLong(RemoteConfigKey_DownloadedApkMinSkippableVersionCode, 0);
            editor.apply();
        }


        // The file path must be read before the path key is cleared below, or the file could no
        // longer be found for deletion. A failed delete is ignored.
        SharedPreferences sharedPreferences =  context.getSharedPreferences(prefs.prefsName, Context.MODE_PRIVATE);
        String downloadedApkFilePath = sharedPreferences == null ? null : sharedPreferences.getString(RemoteConfigKey_DownloadedApkFilePath, null);
        if (downloadedApkFilePath != null) {
            File downloadedApkFile = new File(downloadedApkFilePath);
            if (downloadedApkFile.exists()) {
                downloadedApkFile.delete();
            }
        }

        editor = prefs.openEditor(context);
        if (editor != null) {
            editor.putString(RemoteConfigKey_DownloadedApkFilePath, null);
            editor.apply();
        }

    }

    /**
     * Shows the dialog only when the remote versionCode is above both the passed installed
     * versionCode and the stored skipped code. For example, installed 209, remote 210 and skipped
     * 210 returns with nothing shown, while remote 211 goes on.
     */
    public final void checkAndShowUpdate(Activity activityInst, Context context, int versionCode, VersionInfo versionInfo)
    {
        logger.debug("Version from GTM: " + versionInfo.versionCode);
        if (versionInfo.versionCode <= versionCode) {
            logger.debug("No new version found");
            return;
        }

        long skippedVersionCode = 0;
        // Missing preferences count as skipped code 0, so no version is treated as skipped.
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefs.prefsName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            skippedVersionCode = sharedPreferences.getLong(PrefsKey_SkippedLatestVersionCode, 0);
        }
        if (versionInfo.versionCode <= skippedVersionCode) {
            logger.info("Version is skipped, skipped version code=" + skippedVersionCode);
            return;
        }

        logger.info("Got new version from GTM, " + versionInfo.versionCode + "-" + versionInfo.versionName);

        if (versionInfo.updateMode == UpdateMode.OpenUrl) {
            // Any downloaded APK record and file is dropped before the dialog opens.
            UpdateController.clearDownloadedApk(context, prefs);
            // A FragmentActivity gets the fragment, with the VersionInfo under "versionInfo". Any
            // other activity gets UpdateDialogActivity, with the VersionInfo under the
            // "version_info" extra.
            if (activityInst instanceof FragmentActivity) {
                UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("versionInfo", versionInfo);
                dialogFragment.setArguments(bundle);
                // The dialog cannot be dismissed by back or by touching outside when the back key
                // is disabled or the update is forced.
                if (!versionInfo.backKeyExitEnabled || getInstance().isForceUpdate(versionInfo)) {
                    dialogFragment.setCancelable(false);
                }
                dialogFragment.show(((FragmentActivity) activityInst).getSupportFragmentManager(), "UpdateDialogFragment");
            } else {
                Intent intent = new Intent(activityInst, UpdateDialogActivity.class);
                intent.putExtra("version_info", versionInfo);
                activityInst.startActivity(intent);
            }
        } else {
            logger.warn("Should not be here!");
        }

    }
    /**
     * Returns null when the config manager is not ready or holds no AppUpdate object. Otherwise it
     * builds a VersionInfo with defaults for absent keys: 0 for the codes, "ShowNextTime" and
     * "Daily". With fetchRemoteConfig true it first asks for a server refresh.
     */
    public static VersionInfo fetchVersionInfo(boolean fetchRemoteConfig) {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        if (fetchRemoteConfig) {
            remoteConfigManager.refreshFromServer();
        }
        if (!remoteConfigManager.ready) {
            return null;
        }

        VersionInfo versionInfo = new VersionInfo();

        JsonConfigValue latestVersionData = remoteConfigManager.getRawJSONObject(new ConfigKey(RemoteConfigKey_AppUpdate), null);
        logger.debug("Update data: " + latestVersionData);
        if (latestVersionData == null) {
            return null;
        }


        versionInfo.versionCode = latestVersionData.getLong(RemoteConfigKey_LatestVersionCode, 0);
        versionInfo.versionName = latestVersionData.getString(RemoteConfigKey_LatestVersionName, null);
        versionInfo.minAndroidVersionCode = latestVersionData.getLong(RemoteConfigKey_LatestVersionMinAndroidVersionCode, 0);

        ConfigReader reader = latestVersionData.reader;
        // The back-key flag is read as a raw string and converted through the reader's source,
        // defaulting to false.
        String backKeyExitEnabled = reader.readString(latestVersionData.json, RemoteConfigKey_BackKeyExitEnabled, null);
        versionInfo.backKeyExitEnabled = reader.source.getBoolean(backKeyExitEnabled, false);


        // Descriptions are looked up most specific first. For locale en-US the keys tried are
        // LatestVersionDescription_en_US, then LatestVersionDescription_en, then
        // LatestVersionDescription. The first key that holds a JSON array wins, even an empty one.
        Locale locale = DensityUtils.getLocale();
        if (locale != null) {
            versionInfo.descriptions = readStringArray(latestVersionData, RemoteConfigKey_LatestVersionDescription
                    + "_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());
            if (versionInfo.descriptions == null) {
                versionInfo.descriptions = readStringArray(latestVersionData, RemoteConfigKey_LatestVersionDescription
                        + "_" + locale.getLanguage().toLowerCase());
            }
        }
        if (versionInfo.descriptions == null) {
            versionInfo.descriptions = readStringArray(latestVersionData, RemoteConfigKey_LatestVersionDescription);
        }
        // Each entry is trimmed in place.
        if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
            for (int i = 0; i < versionInfo.descriptions.length; i++) {
                versionInfo.descriptions[i] = versionInfo.descriptions[i].trim();
            }
        }
        String updateModeStr = latestVersionData.getString(RemoteConfigKey_LatestVersionUpdateMode, null);
        if (UpdateMode.OpenUrl.label.equalsIgnoreCase(updateModeStr)) {
            versionInfo.updateMode = UpdateMode.OpenUrl;
        } else {
            versionInfo.updateMode = UpdateMode.OpenUrl;
        }

        versionInfo.openUrl = latestVersionData.getString(RemoteConfigKey_LatestVersionOpenUrl, null);
        // The value may be stored as a number or as a numeric string
        Object minSkippableValue = latestVersionData.reader.readValue(latestVersionData.json, RemoteConfigKey_LatestVersionMinSkippableVersionCode);
        // Integers are taken as they are, while other numbers and numeric strings are truncated to
        // int; for example, "250.7" gives 250. Unparsable or missing values end up as 0.
        Integer minSkippableVersionCode;
        if (minSkippableValue instanceof Integer) {
            minSkippableVersionCode = (Integer) minSkippableValue;
        } else if (minSkippableValue instanceof Number) {
            minSkippableVersionCode = ((Number) minSkippableValue).intValue();
        } else if (minSkippableValue instanceof String) {
            try {
                minSkippableVersionCode = (int) Double.parseDouble((String) minSkippableValue);
            } catch (NumberFormatException e) {
                minSkippableVersionCode = null;
            }
        } else {
            minSkippableVersionCode = null;
        }
        versionInfo.minSkippableVersionCode = minSkippableVersionCode != null ? minSkippableVersionCode : 0;
        versionInfo.unskippableMode = latestVersionData.getString(RemoteConfigKey_LatestVersionUnskippableMode, "ShowNextTime");
        versionInfo.imageUrl = latestVersionData.getString(RemoteConfigKey_LatestVersionImageUrl, null);
        versionInfo.frequencyMode = latestVersionData.getString(RemoteConfigKey_LatestVersionFrequencyMode, "Daily");

        // The title uses the same locale fallback as the descriptions. When every key is absent it
        // stays null, and the dialog shows its version-name title instead.
        if (locale != null) {
            versionInfo.title = latestVersionData.getString(RemoteConfigKey_LatestVersionTitle
                    + "_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase(), null);
            if (versionInfo.title == null) {
                versionInfo.title = latestVersionData.getString(RemoteConfigKey_LatestVersionTitle
                        + "_" + locale.getLanguage().toLowerCase(), null);
            }
        }

        if (versionInfo.title == null) {
            versionInfo.title = latestVersionData.getString(RemoteConfigKey_LatestVersionTitle, null);
        }


        // ForceUpdate without a positive minimum only logs a warning, and isForceUpdate then stays
        // false.
        if (UnSkippableUpdate_ForceUpdateMode.equalsIgnoreCase(versionInfo.unskippableMode)) {
            if (versionInfo.minSkippableVersionCode <= 0) {
                logger.warn("LatestVersionUnskippableMode ForceUpdate can not work without LatestVersionUnskippableMode");
            }
        }
        logger.debug(versionInfo.toString());
        return versionInfo;
    }

    /**
     * Returns null when the key is absent or its value is not a JSON array, so callers can fall
     * back to another key. Each element is read with optString. A value the reader's source treats
     * as default becomes an empty string; any other value is trimmed and passed through
     * resolveOptions.
     */
    public static String[] readStringArray(JsonConfigValue latestVersionData, String key) {
        String[] array = null;
        ConfigReader reader = latestVersionData.reader;
        Object value = reader.readValue(latestVersionData.json, key);
        JSONArray rawArray = value instanceof JSONArray ? (JSONArray) value : null;
        JsonArrayValue jsonArray = rawArray == null ? null : new JsonArrayValue(rawArray, reader);
        if (jsonArray != null) {
            array = new String[jsonArray.array.length()];
            for (int i = 0; i < jsonArray.array.length(); i++)
            {
                String rawString = jsonArray.array.optString(i);
                RandomizedConfigValue randomizedConfigValue = jsonArray.reader.source;
                String result = randomizedConfigValue.isDefaultValue(rawString) ? "" : randomizedConfigValue.resolveOptions(rawString.trim());
                Log.e("", "RawString:" + rawString + ", result: " + result);
                array[i] = result;
            }
        }
        return array;
    }

}
