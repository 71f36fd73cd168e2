/*
 * Typed reads of remote config values built on RemoteConfigBase: each read builds a ConfigKey,
 * returns the caller's default until the controller is ready, fetches the raw string through
 * getRawString and then converts it. createKey decides whether keys carry language and region
 * postfixes, based on the com_LanguageRegionPostfixDisabled switch. getTime parses durations that
 * end in a unit suffix into milliseconds.
 */
package app.remoteconfig;

import android.text.TextUtils;

import app.common.core.market.util.DensityUtils;

/**
 * These methods cast this to RemoteConfigBase, so subclasses must be that type.
 */
public abstract class ConfigAccessor {

    /**
     * 获取指定Key的布尔值
     *
     * @param singleSetKey - SingleSetKey
     * @param key          - Key
     * @param def          - 默认值
     */
    public boolean getBoolean(String singleSetKey, String key, boolean def) {
        // def is kept when the controller is not ready or when the raw value is null or empty.
        boolean result = def;
        ConfigKey configKey = createPrefixedKey(singleSetKey, key); // 构造一个Key
        RemoteConfigBase controller = (RemoteConfigBase) this;
        if (!controller.ready) {
            RemoteConfigBase.logger.info("getBooleanWithYesOrNo. RemoteConfigBase is not ready, return default. " + "Key: " + configKey + ", defaultValue: " + def);
        } else {
            String value = controller.getRawString(configKey);// 根据参数, 获取StringValue
            if (!TextUtils.isEmpty(value)) {
                result = controller.configSource.getBoolean(value, def);// 将Value解析成布尔值
            }
        }

        return result;
    }

    /**
     * Reports whether a named switch is on; createKey calls it to choose the key form.
     */
    public abstract boolean isEnabled(String key);

    /**
     * With com_LanguageRegionPostfixDisabled on, keys are plain. Otherwise PostfixedKeys adds the
     * current locale language and a region, taken from clientInfo when it is set and from the
     * locale country when it is not.
     */
    public final ConfigKey createKey(String prefix, String[] ssKey) {
        if (this.isEnabled("com_LanguageRegionPostfixDisabled")) {
            return new ConfigKey(prefix, ssKey);
        } else {
            ClientInfo clientInfo = ((RemoteConfigBase) this).clientInfo;
            String region = clientInfo != null ? clientInfo.region : DensityUtils.getLocale().getCountry();
            return new PostfixedKeys(prefix, ssKey, DensityUtils.getLocale().getLanguage(), region);
        }
    }

    public final ConfigKey createSimpleKey(String ssKey) {
        return this.createKey(null, new String[]{ssKey});
    }

    public final ConfigKey createPrefixedKey(String prefix, String ssKey) {
        return this.createKey(prefix, new String[]{ssKey});
    }

    /**
     * Reads a duration such as 30m and returns milliseconds: the last character is the unit s, m,
     * h or d and the rest must parse as a long, so 30m becomes 30 * 1000 * 60 = 1800000. The
     * default is returned when the controller is not ready, when the raw string is empty or
     * accepted by isDefaultValue, or when parsing fails.
     */
    public long getTime(String prefix, String key, long defaultValue) {
        long result;
        ConfigKey configKey = this.createPrefixedKey(prefix, key);
        RemoteConfigBase controller = (RemoteConfigBase) this;
        result = defaultValue;
        if (!controller.ready) {
            RemoteConfigBase.logger.info("getTime. RemoteConfigBase is not ready, return default. Key: " + configKey + ", defaultValue: " + defaultValue);
        } else {
            String time = controller.getRawString(configKey);
            if (!TextUtils.isEmpty(time)) {
                RandomizedConfigValue rcv = controller.configSource;
                if (!rcv.isDefaultValue(time)) {
                    String selectedOption = rcv.resolveOptions(time.trim());
                    long time0 = -1;
                    String error = null;
                    String digitalTime;
                    if (selectedOption == null) {
                        error = "TimeStr is null";
                    } else if (selectedOption.length() < 2) {
                        error = "Wrong format. TimeStr: " + selectedOption;
                    } else {
                        try {
                            digitalTime = selectedOption.substring(0, selectedOption.length() - 1);
                            long result1 = Long.parseLong(digitalTime);
                            if (selectedOption.endsWith("s")) {
                                time0 = result1 * 1000;
                            } else if (selectedOption.endsWith("m")) {
                                time0 = result1 * 1000 * 60;
                            } else if (selectedOption.endsWith("h")) {
                                time0 = result1 * 1000 * 60 * 60;
                            } else if (selectedOption.endsWith("d")) {
                                time0 = result1 * 1000 * 60 * 60 * 24;
                            } else {
                                error = "Unexpected timeStr:" + selectedOption;
                            }
                        } catch (NumberFormatException ex0) {
                            // 数字部分无法解析, time0 保持 -1
                        }
                    }

                    if (error != null) {
                        RandomizedConfigValue.logger.warn(error);
                    }

                    // Any negative outcome falls back to the default, including a parse failure or
                    // a negative number such as -5s.
                    if (time0 < 0) {
                        RandomizedConfigValue.logger.warn("Time string is in wrong format: " + selectedOption + ", return default value");
                    } else {
                        result = time0;
                    }
                }
            }
        }

        return result;
    }
}
