/*
 * Applies the language chosen in the list. The item position indexes the activity's languageCodes,
 * and the code is saved under the "language" preference. The app is then either restarted or
 * relocalized in place before the picker finishes.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import app.prefs.PrefStore;
import app.support.Prefs;
import shared.common.core.activity.ActivityStack;
import app.activity.BaseActivity;
import shared.common.core.market.ui.LanguageHelper;
import lib.shared.common.ui.widget.ThinkListItemView;
import util.locale.LocaleParser;
import vpn.xnetwork.main.ui.activity.ChooseLanguageActivity;

public final class ChooseLanguageItemClickListener implements ThinkListItemView.ClickListener {
    public final ChooseLanguageActivity activity;

    @Override
    public final void onItemClick(View view, int position, int id) {
        Activity activity = this.activity;
        String[] languages = ChooseLanguageActivity.languageCodes;
        // An out-of-range position throws here, before anything is saved.
        String language = languages[position];
        Prefs config = PrefStore.store;
        SharedPreferences.Editor editor = config.openEditor(activity);
        // A null editor skips saving, but the locale change below still runs.
        if (editor != null) {
            editor.putString("language", language);
            editor.apply();
        }
        ChooseLanguageActivity.LOG.debug("Change language to " + languages[position]);
        if (position == 0) {
            // Position 0 saves synchronously and restarts the app process
            SharedPreferences.Editor commitEditor = config.openEditor(activity);
            // commit is synchronous, so the value written above reaches storage before the process
            // is killed on the next line.
            if (commitEditor != null) {
                commitEditor.commit();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Other positions parse the code into a locale and apply it to the application context
            // without a restart.
            LanguageHelper.locale = LocaleParser.parse(languages[position]);
            LanguageHelper.apply(activity.getApplicationContext());
            // Visible activities recreate now, paused ones are marked to recreate later
            for (BaseActivity openActivity : ActivityStack.getInstance().activities) {
                if (!openActivity.paused) {
                    openActivity.recreate();
                    continue;
                }
                openActivity.pendingRecreate = true;
            }
        }
        activity.finish();
    }

    public ChooseLanguageItemClickListener(ChooseLanguageActivity activity) {
        this.activity = activity;
    }
}
