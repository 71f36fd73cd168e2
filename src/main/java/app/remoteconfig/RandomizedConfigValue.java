package app.remoteconfig;

import android.text.TextUtils;

import app.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A {@link RandomizedConfigValue} wraps standard config value which may contains randomized strings or ranges.
 *
 * 'string-range': string-range format uses a pipe to separate multiple values and
 * uses [,] to indicate a range. For example, 500ms[0,499]|1000ms[500,999] means:
 *   1) if the fixed random number is between 0 and 499, the config value
 *      will be 500ms.
 *   2) if the number is between 500 and 999, the config value will be 1000ms.
 * A value without a range is treated as the range [0,0]. If no range hits the
 * fixed random number, the resolved value is null.
 *
 * 'string-weight': string-weight uses a pipe to separate multiple values and
 * uses {} to indicate the relative weight of this value. For example:
 *   'A{1}|B{3}' means the probability of 'A' is 1/4 and 'B' is 3/4.
 *   A value without a weight has the weight 1.
 */
public class RandomizedConfigValue {

    public static final Logger logger = Logger.create(Logger.xorDecode(""));

    // Fixed random number of the user, negative if not initialized
    public int mFixedRandomNumber;
    public String mDefaultValue;

    /**
     * @param fixedRandomNumber fixed random number of the user
     * @param defaultValue value that is treated as not set
     */
    public RandomizedConfigValue(int fixedRandomNumber, String defaultValue) {
        this.mFixedRandomNumber = fixedRandomNumber;
        this.mDefaultValue = defaultValue;
    }

    public boolean getBoolean(String originalValue, boolean defaultValue) {
        if (isDefaultValue(originalValue)) {
            return defaultValue;
        }
        originalValue = originalValue.trim();
        originalValue = resolveOptions(originalValue);
        if (originalValue != null) {
            if (originalValue.equalsIgnoreCase("YES")) {
                return true;
            } else if (originalValue.equalsIgnoreCase("")) {
                return false;
            } else {
                logger.warn("Boolean string " + originalValue + ", return default value");
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public final String resolveOptions(String originalValue) {
        String result = null;
        if (originalValue.contains("|")) {
            if (originalValue.contains("[")) {
                if (originalValue.contains("|")) {
                    String[] strings = originalValue.split("\\|");
                    List<RangeOption> optionList = new ArrayList<>();
                    for (String s : strings) {
                        // part is value[min, max]
                        s = s.trim();
                        int min = 0;
                        int max = 0;
                        if (s.contains("[")) {
                            try {
                                String rangeString = s.substring(s.indexOf("[") + 1, s.indexOf("]"));
                                String[] range = rangeString.trim().split(",");
                                if (range.length == 2) {
                                    min = Integer.parseInt(range[0].trim());
                                    max = Integer.parseInt(range[1].trim());
                                    s = s.substring(0, s.indexOf("["));
                                } else {
                                    logger.warn("Cannot get range from " + rangeString);
                                    continue;
                                }
                            } catch (Exception e) {
                                logger.errorThrowable(e);
                                continue;
                            }
                        }
                        RangeOption option = new RangeOption(s, min, max);
                        optionList.add(option);
                    }

                    if (mFixedRandomNumber >= 0) {
                        // find the option in range of random number
                        logger.debug("mFixedRandomNumber: " + mFixedRandomNumber);
                        for (RangeOption option : optionList) {
                            if (mFixedRandomNumber >= option.min && mFixedRandomNumber <= option.max) {
                                result = option.value;
                                logger.debug("Choose " + result);
                                break;
                            }
                        }
                    } else {
                        logger.warn("mFixedRandomNumber not initialized");
                    }
                }
            } else if (originalValue.contains("|")) {
                String[] strings = originalValue.split("\\|");
                List<WeightOption> optionList = new ArrayList<>();
                for (String s : strings) {
                    // part is value{weight}
                    s = s.trim();
                    int weight = 1;
                    if (s.contains("{")) {
                        try {
                            String weightString = s.substring(s.indexOf("{") + 1, s.indexOf("}"));
                            weight = Integer.parseInt(weightString);
                            s = s.substring(0, s.indexOf("{"));
                        } catch (Exception e) {
                            logger.errorThrowable(e);
                            continue;
                        }
                    }
                    WeightOption option = new WeightOption(s, weight);
                    optionList.add(option);
                }

                // calculate total weight
                int totalWeight = 0;
                for (WeightOption option : optionList) {
                    totalWeight += option.weight;
                }
                logger.debug("Total weight: " + totalWeight);

                int randomNumber = new Random().nextInt(totalWeight);
                logger.debug("randomNumber: " + randomNumber);
                int accumulatedWeight = 0;
                for (WeightOption option : optionList) {
                    accumulatedWeight += option.weight;
                    if (randomNumber < accumulatedWeight) {
                        result = option.value;
                        logger.debug("DataWithWeightChosen: " + result);
                        break;
                    }
                }
            }
        } else {
            result = originalValue;
        }
        if ("$$EMPTY$$".equals(result)) {
            result = "";
        }
        return result;
    }

    public final String getRangedValue(String value) {
        value = value.trim();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.contains("[")) {
            // part is value[min, max]
            try {
                String rangeString = value.substring(value.indexOf("[") + 1, value.indexOf("]"));
                String[] range = rangeString.trim().split(",");
                if (range.length != 2) {
                    logger.warn("Cannot get range from " + rangeString);
                    return null;
                }

                int min = Integer.parseInt(range[0].trim());
                int max = Integer.parseInt(range[1].trim());

                if (min <= mFixedRandomNumber && max >= mFixedRandomNumber) {
                    return value.substring(0, value.indexOf("["));
                }
                String message = "User random number doesn't hit. FixedRandomNumber: " + mFixedRandomNumber + ", Range: " + rangeString;
                logger.debug(message);
            } catch (Exception e) {
                logger.errorThrowable(e);
            }
            return null;
        }

        return value;
    }

    public final boolean isDefaultValue(String value) {
        return value == null || TextUtils.equals(value, mDefaultValue);
    }

    public static class RangeOption {
        public String value;
        public int min;
        public int max;

        public RangeOption(String value, int min, int max) {
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }

    public static class WeightOption {
        public String value;
        public int weight;

        public WeightOption(String value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }
}
