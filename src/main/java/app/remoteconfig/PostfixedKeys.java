/*
 * Builds the suffix candidates for a key from language and country, most specific first: "en" and
 * "US" give "en_US", "en" and "US". With both empty, the postfix is left as the parent set it.
 */
package app.remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;

public class PostfixedKeys extends ConfigKey {
    public PostfixedKeys(String prefix, String[] path, String language, String country) {
        super(prefix, path);
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            list.add(language + "_" + country);
        }
        if (!TextUtils.isEmpty(language)) {
            list.add(language);
        }
        if (!TextUtils.isEmpty(country)) {
            list.add(country);
        }
        if (list.size() > 0) {
            postfix = list.toArray(new String[0]);
        }
    }
}
