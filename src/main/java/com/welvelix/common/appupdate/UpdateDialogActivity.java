package com.welvelix.common.appupdate;

import android.os.Bundle;

import app.update.UpdateController;
import app.update.UpdateDialogFragment;
import d.i.a.market.ui.TransparentActivity;

/**
 * Hosts the update dialog for a screen that is not a FragmentActivity; the version comes in the
 * "version_info" extra.
 */
public class UpdateDialogActivity extends TransparentActivity {

    @Override
    public void setupContent() {
        // The incoming extra is keyed "version_info", but the fragment argument is keyed
        // "versionInfo"; keep each key where it is.
        UpdateController.VersionInfo versionInfo = getIntent().getParcelableExtra("version_info");
        if (versionInfo == null) {
            // With no version to show, the transparent activity closes at once.
            finish();
            return;
        }
        UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("versionInfo", versionInfo);
        dialogFragment.setArguments(bundle);
        dialogFragment.showInHost(this, "UpdateDialogFragment");
    }
}
