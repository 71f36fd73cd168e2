/*
 * Provides live search for the bypass mode screen. Each edit replaces the adapter's apps with the
 * matching subset of allApps, or with the whole list when the field is empty, then notifies the
 * adapter. Only afterTextChanged does any work.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.ArrayList;

import app.model.AppInfo;
import app.ui.adapter.BypassAppAdapter;
import vpn.xnetwork.main.ui.activity.BypassModeActivity;

public class BypassModeSearchWatcher implements TextWatcher {
    public final BypassModeActivity activity;

    @Override
    public void afterTextChanged(Editable editable) {
        BypassAppAdapter adapter = activity.appListAdapter;
        String query = editable.toString();
        // A null allApps means the list is not loaded yet, so the edit is dropped without a
        // redraw.
        if (adapter.allApps != null) {
            if (TextUtils.isEmpty(query)) {
                adapter.apps = adapter.allApps;
            } else {
                ArrayList<AppInfo> list = new ArrayList<>();
                for (AppInfo app : adapter.allApps) {
                    // Matching is a case-insensitive substring test on appName, so "NET" would
                    // match "Network tools".
                    if (app.appName.toLowerCase().contains(query.toLowerCase())) {
                        list.add(app);
                    }
                }
                adapter.apps = list;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public BypassModeSearchWatcher(BypassModeActivity bypassModeActivity) {
        this.activity = bypassModeActivity;
    }
}
