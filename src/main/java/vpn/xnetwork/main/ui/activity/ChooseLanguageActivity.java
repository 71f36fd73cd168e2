/*
 * Language picker that builds one selectable row per entry of languageCodes. Each row is labelled
 * with the locale's name in its own language, a fixed native label for the two zh variants, or the
 * auto string for the null entry. In debug mode the code is appended in braces. The row whose code
 * equals the stored preference starts checked. Index 0 (auto) is checked when no language is
 * stored or none matches. Each row's index is its position in languageCodes.
 */
package vpn.xnetwork.main.ui.activity;

import android.os.Bundle;

import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import lib.shared.common.ui.widget.ThinkListAdapter;
import lib.shared.common.ui.widget.SelectableItemView;
import lib.shared.common.ui.widget.ThinkListItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.prefs.PrefStore;
import app.ui.base.StoppableBaseFragment;
import app.ui.listener.ChooseLanguageCloseClickListener;
import app.ui.listener.ChooseLanguageItemClickListener;

import util.locale.LocaleParser;

import vpn.flatvpn.proxy.unblock.free.R;

public class ChooseLanguageActivity extends StoppableBaseFragment {

    public static final Logger LOG = Logger.forClass(ChooseLanguageActivity.class);

    /**
     * Order matters, because each position is a row's index and the checked index. Index 0 must
     * stay null for the auto row.
     */
    public static final String[] languageCodes = new String[]{
            null, // used for language item auto
            "en",
            "ar",
            "de",
            "fr",
            "tr",
            "zh_TW",
            "zh_HK",
    };

    public final ThinkListItemView.ClickListener languageSelectListener = new ChooseLanguageItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(R.string.change_language));
        configure.setLeftButton(new ChooseLanguageCloseClickListener(this));
        configure.build();

        List<ThinkListItemView> languageItems = new ArrayList<>();
        for (int i = 0; i < languageCodes.length; i++) {
            String language;
            if ("zh".equals(languageCodes[i])) {
                // special treatment: simplified chinese
                language = "简体中文";
            } else if ("zh_TW".equals(languageCodes[i])) {
                language = "繁體中文（臺灣）";
            } else if ("zh_HK".equals(languageCodes[i])) {
                language = "繁體中文（香港）";
            } else {
                // If parsing yields no Locale, the row is labelled as auto.
                Locale local = LocaleParser.parse(languageCodes[i]);
                if (local == null) {
                    language = getString(R.string.auto);
                } else {
                    // getDisplayName with the same locale names the language in itself. For
                    // example, fr gives français, which the next step turns into Français.
                    language = local.getDisplayName(local);
                    // The length check makes sure the name has at least two characters before only
                    // the first letter is upper-cased.
                    if (language.length() >= 2 && Character.isLowerCase(language.charAt(0))) {
                        language = Character.toUpperCase(language.charAt(0)) + language.substring(1);
                    }
                }
            }

            // debug mode, also show language code
            if (PrefStore.isDebugEnabled(this) && languageCodes[i] != null) {
                language = language + " {" + languageCodes[i] + "}";
            }

            SelectableItemView item = new SelectableItemView(this, i, language);
            item.setThinkItemClickListener(languageSelectListener);
            languageItems.add(item);
        }

        ThinkList listView = findViewById(R.id.tlv_language);

        // Defaults to the auto row.
        int checkedIndex = 0;
        String code = PrefStore.getLanguage(this);
        if (code != null) {
            // The loop starts at 1 to skip the null auto entry, which would throw on equals. The
            // first exact match wins.
            for (int i = 1; i < languageCodes.length; i++) {
                if (languageCodes[i].equals(code)) {
                    checkedIndex = i;
                    break;
                }
            }
        }

        // The adapter receives all rows together with the index that starts checked.
        ThinkListAdapter adapter = new ThinkListAdapter(languageItems, checkedIndex);
        listView.setAdapter(adapter);
    }
}
