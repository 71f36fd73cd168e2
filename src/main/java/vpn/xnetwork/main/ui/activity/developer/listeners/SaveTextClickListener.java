/*
 * Handles the save button of the fake-region dialog by reading the typed region. A blank entry is
 * rejected. Otherwise the region is stored in upper case, the developer screen's common list is
 * refreshed and the dialog is closed.
 */
package vpn.xnetwork.main.ui.activity.developer.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Locale;
import java.util.Objects;

import app.prefs.PrefStore;
import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.developer.DeveloperActivity;

public final class SaveTextClickListener implements View.OnClickListener {
    public final DeveloperActivity.FakeRegionDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        DeveloperActivity.FakeRegionDialogFragment fakeRegionDialogFragment = this.fragment;
        // The host is cast to DeveloperActivity, so the dialog must be shown from that activity.
        DeveloperActivity activity = (DeveloperActivity) fakeRegionDialogFragment.getActivity();
        Editable text = fakeRegionDialogFragment.fakeRegionInput.getText();
        Objects.requireNonNull(text);
        String region = text.toString().trim();
        // An empty entry, or one of spaces only, shakes the field and keeps the dialog open.
        if (TextUtils.isEmpty(region)) {
            Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.th_shake);
            fakeRegionDialogFragment.fakeRegionInput.startAnimation(loadAnimation);
            return;
        }
        // Locale.ROOT keeps upper-casing independent of the device locale, so an entry of " us "
        // is stored as US.
        PrefStore.setFakeRegion(activity, region.trim().toUpperCase(Locale.ROOT));
        activity.populateCommonList();
        // The common list is refreshed before the dialog closes, so the new region is already
        // shown when the dialog is gone.
        fakeRegionDialogFragment.dismiss();
    }

    public SaveTextClickListener(DeveloperActivity.FakeRegionDialogFragment fakeRegionDialogFragment) {
        this.fragment = fakeRegionDialogFragment;
    }
}
