/*
 * Picks a remote config value by testing device and client facts against conditions:
 * getValueByCondition reads a JSON array for a key from conditionSource and returns the Value of
 * the first entry whose Condition object fully matches. Each condition key selects one fact, such
 * as region, screen height in dp, a random number, store install, language, ROM version,
 * manufacturer, OS level or app version code. Two helpers compare that fact, either as text or
 * regex or as a numeric constraint. getConditionKey decides which key, if any, holds conditions
 * for a ConfigKey. The constructor caches the app version code and the installer check;
 * conditionSource is not set there and must be assigned before either lookup method runs.
 */
package app.remoteconfig;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import app.main.common.context.AppContext;
import app.common.core.LogRegistry;
import app.support.Logger;
import app.common.core.market.util.DensityUtils;
import app.system.AppUtils;
import app.rom.vendor.EmuiProvider;
import app.rom.vendor.FlymeProvider;
import app.rom.vendor.MiuiProvider;
import app.rom.vendor.OppoProvider;
import app.rom.vendor.SmartisanProvider;
import app.rom.vendor.VersionProviders;
import app.rom.vendor.VivoProvider;
import app.rom.vendor.ZteProvider;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionProcessor {
   public Logger logger = Logger.create("RemoteConfigConditionProcessor");
   /**
    * Supplies the region and random number tested by the Region and RandomNumber conditions.
    */
   public ClientInfo clientInfo;
   public boolean installedFromStore;
   /**
    * Stays 0 when AppUtils.getVersionInfo returns null.
    */
   public int versionCode;
   /**
    * Source of condition arrays and flags; it must be assigned after construction and before any
    * lookup.
    */
   public ConditionSource conditionSource;

   public ConditionProcessor(ClientInfo _clientInfo) {
      clientInfo = _clientInfo;
      Context context = AppContext.context;
      AppUtils.VersionInfo vi = AppUtils.getVersionInfo(context, context.getPackageName());
      if (vi != null) {
         versionCode = vi.versionCode;
      }
      boolean fromStore;
      try {
         // True only when the installer package equals com.android.vending, ignoring case; any
         // exception during the lookup leaves it false.
         fromStore = "com.android.vending".equalsIgnoreCase(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
      } catch (Exception ex) {
         AppUtils.log.errorThrowable(ex);
         Objects.requireNonNull(LogRegistry.getInstance());
         fromStore = false;
      }
      installedFromStore = fromStore;
   }

   public final boolean matchesRegexOrEquals(String configValue, String value) {
      try {
         if (!configValue.startsWith("/")) {
            return configValue.equalsIgnoreCase(value);
         } else {
            Pattern pattern;
            if (configValue.endsWith("/")) {
               pattern = Pattern.compile(configValue.substring(1, configValue.length() - 1));
            } else if (configValue.endsWith("/i")) {
               pattern = Pattern.compile(configValue.substring(1, configValue.length() - 2), Pattern.CASE_INSENSITIVE);
            } else {
               logger.warn("Invalid regex string");
               return false;
            }

            return pattern.matcher(value).matches();
         }
      } catch (Exception ex) {
         logger.errorThrowable(ex);
         Objects.requireNonNull(LogRegistry.getInstance());
         return false;
      }
   }

   /**
    * Accepts either a bare integer, meaning equality, or one of the operators <=, >=, <, > or =
    * followed by optional spaces and digits. For example ">= 120" against 130 yields the operator
    * >= and the bound 120, and returns true. Any other text, or digits too large for an int,
    * returns false.
    */
   public final boolean matchesVersionConstraint(String configValue, int versionCode) {
      try {
         try {
            int version = Integer.parseInt(configValue);
            return version == versionCode;
         } catch (NumberFormatException ignore) {
         }

         Pattern versionPattern = Pattern.compile("^(<=|>=|<|>|=)\\s*(\\d+)$");
         Matcher matcher = versionPattern.matcher(configValue);
         if (matcher.matches()) {
            String operator = matcher.group(1);
            String versionStr = matcher.group(2);
            if (!TextUtils.isEmpty(operator) && !TextUtils.isEmpty(versionStr)) {
               int expectedVersion = Integer.parseInt(versionStr);
               switch (operator) {
               case "<=":
                  return versionCode <= expectedVersion;
               case ">=":
                  return versionCode >= expectedVersion;
               case "<":
                  return versionCode < expectedVersion;
               case ">":
                  return versionCode > expectedVersion;
               case "=":
                  return versionCode == expectedVersion;
               default:
                  return false;
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } catch (Exception ex) {
         logger.errorThrowable(ex);
         Objects.requireNonNull(LogRegistry.getInstance());
         return false;
      }
   }

   /**
    * Walks the entries in array order and returns the extractor's result for the first entry whose
    * every Condition key passes. It returns null when the array is missing or empty, or when
    * nothing matches. Entries without a Condition object are skipped, while an empty Condition
    * object has no keys that can fail, so it matches at once.
    */
   public final <T> T getValueByCondition(String key, ValueExtractor<T> _extractor) {
      logger.debug("Get value from key: " + key);
      JSONArray array = conditionSource.getArray(key);
      if (array != null && array.length() > 0) {
         for (int n = 0; n < array.length(); ++n) {
            JSONObject item = array.optJSONObject(n);
            JSONObject condition = item.optJSONObject("Condition");
            if (condition != null) {
               Iterator iterator = condition.keys();
               boolean match = true;

               while (iterator.hasNext()) {
                  String realKey = (String)iterator.next();
                  String configValue = condition.optString(realKey);
                  // A missing or empty condition value fails the whole entry.
                  if (TextUtils.isEmpty(configValue)) {
                     match = false;
                     break;
                  }

                  // Trimmed so that the regex slashes, range brackets and operators sit at the
                  // string ends where the checks look for them.
                  configValue = configValue.trim();
                  switch (realKey) {
                  case "Region":
                     match = matchesRegexOrEquals(configValue, clientInfo.region);
                     break;
                  case "ScreenHeightInDp":
                     Context context = AppContext.context;
                     WindowManager wm = (WindowManager)context.getSystemService("window");
                     Display display = wm.getDefaultDisplay();
                     Point outSize = new Point();
                     display.getSize(outSize);
                     // Pixel height divided by density, truncated: 1776 px at density 3.0 gives
                     // 592 dp, so the condition <=640 passes.
                     int heightDp = (int)(outSize.y / context.getResources().getDisplayMetrics().density);
                     match = matchesVersionConstraint(configValue, heightDp);
                     break;
                  case "RandomNumber":
                     try {
                        // Expects an inclusive range such as [10, 50]: the inner text splits on
                        // the comma into 10 and 50, and a client random number of 37 passes. This
                        // break and the ones below leave the switch, and the false match then ends
                        // the key loop.
                        if (!configValue.startsWith("[") || !configValue.endsWith("]")) {
                           match = false;
                           break;
                        }

                        String rangeStr = configValue.substring(1, configValue.length() - 1);
                        String[] range = rangeStr.trim().split(",");
                        // Exactly two bounds are required, so [5] or [1,2,3] fails.
                        if (range.length != 2) {
                           logger.warn("Cannot get range from " + rangeStr);
                           match = false;
                           break;
                        }

                        int min = Integer.parseInt(range[0].trim());
                        int max = Integer.parseInt(range[1].trim());
                        int randomNumber = this.clientInfo.randomNumber;
                        match = randomNumber >= min && randomNumber <= max;
                     } catch (Exception ex) {
                        logger.errorThrowable(ex);
                        Objects.requireNonNull(LogRegistry.getInstance());
                        match = false;
                     }
                     break;
                  case "BuildChannel":
                     Objects.requireNonNull(this.clientInfo);
                     String buildChannel = null;
                     match = matchesRegexOrEquals(configValue, buildChannel);
                     break;
                  case "GPInstall":
                     boolean gpInstall = this.installedFromStore;
                     // YES or true, in any case, expects a store install; any other text expects a
                     // non-store install, so "no" matches only when the installer was not
                     // com.android.vending.
                     boolean expectGpInstall = configValue != null && (configValue.equalsIgnoreCase("YES") || configValue.equalsIgnoreCase("true"));
                     match = expectGpInstall == gpInstall;
                     break;
                  case "Language":
                     // Compared against the language code of the current locale from DensityUtils.
                     String language = DensityUtils.getLocale().getLanguage();
                     match = matchesRegexOrEquals(configValue, language);
                     break;
                  case "RomVersionName": {
                     VersionProviders.VersionSource provider;
                     // The ROM provider is detected once under the class lock and cached in
                     // VersionProviders.provider. The checks run in a fixed priority order, and
                     // DefaultProvider is used when none of them applies.
                     synchronized (VersionProviders.class) {
                        // 根据系统属性选择 ROM 版本提供者, 只初始化一次
                        if (VersionProviders.provider == null) {
                           VersionProviders.VersionSource detected;
                           if (!TextUtils.isEmpty(AppUtils.getSystemProperty("ro.miui.ui.version.name"))) {
                              // Double-checked creation: the outer test skips the provider's class
                              // lock once the instance exists.
                              if (MiuiProvider.instance == null) {
                                 synchronized (MiuiProvider.class) {
                                    if (MiuiProvider.instance == null) {
                                       MiuiProvider.instance = new MiuiProvider();
                                    }
                                 }
                              }
                              detected = MiuiProvider.instance;
                           } else if (EmuiProvider.isEmui()) {
                              if (EmuiProvider.instance == null) {
                                 synchronized (EmuiProvider.class) {
                                    if (EmuiProvider.instance == null) {
                                       EmuiProvider.instance = new EmuiProvider();
                                    }
                                 }
                              }
                              detected = EmuiProvider.instance;
                           } else {
                              String romManufacturer = AppUtils.getSystemProperty("ro.product.manufacturer");
                              if (romManufacturer != null && romManufacturer.equalsIgnoreCase("ZTE")) {
                                 if (ZteProvider.instance == null) {
                                    synchronized (ZteProvider.class) {
                                       if (ZteProvider.instance == null) {
                                          ZteProvider.instance = new ZteProvider();
                                       }
                                    }
                                 }
                                 detected = ZteProvider.instance;
                              } else if (!TextUtils.isEmpty(AppUtils.getSystemProperty("ro.smartisan.version"))) {
                                 detected = SmartisanProvider.getInstance();
                              } else {
                                 detected = !TextUtils.isEmpty(AppUtils.getSystemProperty("ro.build.version.opporom"))
                                         ? OppoProvider.getInstance()
                                         : VivoProvider.isVivo() ? VivoProvider.getInstance()
                                         : FlymeProvider.isFlyme() ? FlymeProvider.getInstance()
                                         : new VersionProviders.DefaultProvider();
                              }
                           }
                           VersionProviders.provider = detected;
                        }
                        provider = VersionProviders.provider;
                     }
                     String romVersionName = provider.getVersion();
                     // The ROM version text uses the same regex-or-equals rules as Region.
                     match = matchesRegexOrEquals(configValue, romVersionName);
                     this.logger.debug("Value: " + configValue + ", romVersionName: " + romVersionName + ", result: " + match);
                     break;
                  }
                  case "FirstOpenChannel":
                     Objects.requireNonNull(this.clientInfo);
                     String firstOpenChannel = null;
                     match = matchesRegexOrEquals(configValue, firstOpenChannel);
                     break;
                  case "Manufacturer":
                     String manufacturer = Build.MANUFACTURER;
                     match = matchesRegexOrEquals(configValue, manufacturer);
                     break;
                  case "OSVersionCode":
                     // Uses SDK_INT with the same constraint grammar, so >=26 passes on API level
                     // 26 and above.
                     match = matchesVersionConstraint(configValue, Build.VERSION.SDK_INT);
                     break;
                  case "VersionCode":
                     // Uses the app version code cached by the constructor.
                     match = matchesVersionConstraint(configValue, versionCode);
                     break;
                  // An unrecognized condition key fails the entry rather than being ignored.
                  default:
                     match = false;
                  }

                  // The first failing key stops evaluation of the rest; match stays false for the
                  // entry check below.
                  if (!match) {
                     this.logger.debug("HitCondition Failed. Key:" + realKey + ", value: " + configValue);
                     break;
                  }
               }

               if (match) {
                  logger.debug("HitCondition Pass: " + condition.toString());
                  // Value is read from the whole entry, not from its Condition object.
                  return _extractor.extract(item, "Value");
               }

               logger.debug("HitCondition Fail: " + condition.toString());
            }
         }
      } else {
         logger.warn("Failed to get JSONArray from key. Key: " + key);
      }

      return null;
   }

   /**
    * Returns null whenever the com_ConditionEnabled switch is off. A whole key gets _Condition
    * appended and is returned only if conditionSource reports it true, with false as the default.
    * Otherwise a copy with the single postfix Condition is resolved with postfixRequired set, so
    * only the longest base is tried: prefix ads and segment banner give ads_banner_Condition or
    * null.
    */
   public String getConditionKey(ConfigKey key) {
      boolean enabled = RemoteConfigManager.getInstance().isEnabled("com_ConditionEnabled");
      if (!enabled) {
         return null;
      }

      String conditionKey;
      if (!TextUtils.isEmpty(key.key)) {
         conditionKey = key.key + "_Condition";
         boolean hasConditionKey = this.conditionSource.getBoolean(conditionKey, false);
         return hasConditionKey ? conditionKey : null;
      } else {
         // The copy gets its own postfix array, so the caller's key keeps its postfix.
         ConfigKey conditionKeyDesc = new ConfigKey(key);
         conditionKeyDesc.postfix = new String[1];
         conditionKeyDesc.postfix[0] = "Condition";
         return ConfigKeyResolver.resolveKey(conditionKeyDesc, new ConfigKeyResolver.KeyChecker() {
            @Override
            public boolean check(String key, boolean existByBuild) {
               return ConditionProcessor.this.conditionSource.getBoolean(key, existByBuild);
            }
         }, false, true);
      }
   }

   /**
    * The first argument is the whole matched array entry; getValueByCondition always passes Value
    * as valueKey.
    */
   public interface ValueExtractor<T> {
      T extract(JSONObject condition, String valueKey);
   }

   /**
    * getConditionKey uses getBoolean to decide whether a condition key exists, with def as the
    * fallback; getValueByCondition treats a null or empty getArray result as having no conditions.
    */
   public interface ConditionSource {
      boolean getBoolean(String key, boolean def);

      JSONArray getArray(String key);
   }
}
