package util.locale;

import java.util.Locale;

/**
 * Turns a saved language code into a Locale: "fr" is a language alone, "zh_TW" a language and a
 * country; no code (auto) gives no locale.
 */
public class LocaleParser {

    public static Locale parse(String code) {
        if (code == null) {
            return null;
        }
        String[] parts = code.split("_");
        // Parts past the second are dropped: "a_B_c" gives language a and country B.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
    }
}
