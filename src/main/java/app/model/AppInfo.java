/*
 * Models one installed app for listing and icon loading. It keeps the package and display name,
 * derives a pinyin sort key from the name, and orders apps by that key. Equality and hashing use
 * the package name only, and the same name feeds Glide's disk cache key, so icons are cached per
 * package.
 */
package app.model;

import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.security.MessageDigest;

import app.icon.loader.IconModel;
import d.i.a.holder.InstanceHolder;

public class AppInfo implements Comparable<AppInfo>, IconModel {
    public String appName;
    public String pinyinName;
    public String packageName;

    /**
     * packageName must be non-null, since hashCode and equals call methods on it.
     */
    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
        // A null or empty name leaves pinyinName as it was. If it was never set, getSortName falls
        // back to the package name.
        if (!TextUtils.isEmpty(appName)) {
            String name = this.appName;
            if (InstanceHolder.instance == null) {
                synchronized (InstanceHolder.class) {
                    if (InstanceHolder.instance == null) {
                        InstanceHolder.instance = new InstanceHolder();
                    }
                }
            }
            StringBuilder builder = new StringBuilder();
            int length = name.length();
            for (int i = 0; i < length; i++) {
                char ch = name.charAt(i);
                // Chinese characters are replaced by their pinyin, other characters are kept
                boolean isChinese = ('\u4e00' <= ch && ch <= '\u9fa5' && toPinyin(ch) != null) || '\u3007' == ch;
                // Ideographs in U+4E00 to U+9FA5 that have a reading become pinyin, and ideographs
                // without one are kept as they are. U+3007 becomes "LING", so "App〇1" turns into
                // "AppLING1". toPinyin runs twice for each mapped ideograph.
                builder.append(isChinese ? (ch == '\u3007' ? "LING" : toPinyin(ch)) : String.valueOf(ch));
            }
            this.pinyinName = builder.toString();
        }
    }

    /**
     * The pinyin of one character as the name sorts by it: upper case, no tone, "V" for u-umlaut;
     * the first reading of a character that has several, null for a character without one.
     */
    public static String toPinyin(char ch) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            // Multi-reading characters use the first element. The library's format exception is
            // treated like a character with no reading.
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // A null package name adds nothing to the digest.
        if (packageName != null) {
            // Key.CHARSET is Glide's fixed charset for cache keys, so the same package name always
            // gives the same bytes.
            messageDigest.update(packageName.getBytes(Key.CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        return this.packageName.equals(other.packageName);
    }

    @Override
    public String toString() {
        return "App{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName +
                '}';
    }

    /**
     * The key is chosen in this order: the pinyin key, then a non-empty app name, then the package
     * name.
     */
    public final String getSortName() {
        if (pinyinName != null) {
            return pinyinName;
        } else if (!TextUtils.isEmpty(appName)) {
            return appName;
        } else {
            return packageName;
        }
    }

    @Override
    public int compareTo(AppInfo another) {
        // Case-sensitive comparison by UTF-16 code unit. Upper-case letters come before
        // lower-case, so a key "ZOOM" sorts ahead of "apple".
        return this.getSortName().compareTo(another.getSortName());
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
