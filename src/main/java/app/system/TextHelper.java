/*
 * Maps null to an empty string and returns any other text unchanged.
 */
package app.system;

import android.text.TextUtils;

import app.support.Logger;

public class TextHelper {

    static {
        Logger.forClass(TextHelper.class);
    }

    public static String nullToEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

}
