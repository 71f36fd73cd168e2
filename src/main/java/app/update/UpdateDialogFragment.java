/*
 * Dialog that presents a VersionInfo taken from the "versionInfo" argument and acts on the user's
 * choice. onCreateView fills the title, the description list and an optional header image, and
 * wires three buttons. Update opens the given URL or the app's store page, not-now only dismisses,
 * and skip records the version in UpdateController's prefs so checkAndShowUpdate stops offering
 * it. Which buttons show depends on isForceUpdate and isSkippable, so the controller's listener
 * must be set before the view is created.
 */
package app.update;

import androidx.fragment.app.FragmentActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.dialog.AlertDialogFragment;
import app.icon.loader.IconRequestBuilder;
import app.icon.loader.IconRequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import d.i.a.market.MarketUtils;
import app.common.core.market.util.DensityUtils;
import app.support.Logger;

import vpn.flatvpn.proxy.unblock.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Built by UpdateController.checkAndShowUpdate, which sets the arguments and may make the dialog
 * non-cancelable.
 */
public class UpdateDialogFragment extends AlertDialogFragment {

    // Whether the screen is tall enough to show the header image
    public final boolean isTablet() {
        // Uses the smaller dimension in landscape and the height in portrait, and needs at least
        // 500dp. A landscape 900x480dp screen gives 480 and returns false; a portrait 600x1000dp
        // screen returns true. No activity or no configuration yields false.
        Context context = this.getActivity();
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        float heightDp = configuration == null ? 0.0F
                : configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(configuration.screenWidthDp, configuration.screenHeightDp)
                : configuration.screenHeightDp;
        return heightDp >= 500.0F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument, activity or VersionInfo gives an empty placeholder view instead of
        // the dialog.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return new View(this.getContext());
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return new View(this.getContext());
        }
        final UpdateController.VersionInfo versionInfo = bundle.getParcelable("versionInfo");
        if (versionInfo == null) {
            return new View(this.getContext());
        }
        View contentView = View.inflate(getActivity(), vpn.flatvpn.proxy.unblock.free.R.layout.dialog_update, null);

        final ImageView ivIndicateImage = (ImageView) contentView.findViewById(R.id.iv_indicate_image);

        // The image is loaded only for a non-empty URL on a screen isTablet accepts. It also needs
        // the controller's listener to be set, since the listener's context drives the request.
        if (!TextUtils.isEmpty(versionInfo.imageUrl) && this.isTablet()) {
            ivIndicateImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ViewGroup.MarginLayoutParams) ivIndicateImage.getLayoutParams()).setMargins(0, 0, 0, DensityUtils.dpToPx(getActivity(), 5));
            ivIndicateImage.requestLayout();

            String imageUrl = versionInfo.imageUrl;
            UpdateController.UpdateListener listener = UpdateController.getInstance().listener;
            if (listener != null) {
                // The result of Glide.with is cast to the app's own request manager and builder
                // types.
                RequestBuilder<Drawable> requestBuilder = ((IconRequestManager) Glide.with(
                        listener.getContext())).asDrawable();
                requestBuilder.load(imageUrl);
                ((IconRequestBuilder) requestBuilder).into(ivIndicateImage);
            }

        }


        Button btnUpdate = contentView.findViewById(R.id.btn_positive);
        btnUpdate.setText(R.string.update);
        // Tries openUrl through MarketUtils first and falls back to a plain ACTION_VIEW intent; a
        // missing handler is only logged. A null listener throws before anything opens. Otherwise
        // the dialog is dismissed whatever happens.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateController controller = UpdateController.getInstance();
                Fragment fragment = UpdateDialogFragment.this;
                if (controller.listener == null) {
                    throw new IllegalStateException("Not inited");
                }
                if (versionInfo != null && fragment != null) {
                    FragmentActivity fragmentActivity = fragment.getActivity();
                    if (fragmentActivity != null && versionInfo.updateMode == UpdateController.UpdateMode.OpenUrl) {
                        if (!TextUtils.isEmpty(versionInfo.openUrl)) {
                            if (!MarketUtils.openMarketUrl(fragmentActivity, versionInfo.openUrl, true)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.openUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    fragment.getActivity().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    UpdateController.logger.errorWithThrowable("Exception when open url", e);
                                }
                            }
                        } else {
                            // No url given, open the app's store page
                            String packageName = fragmentActivity.getApplicationContext().getPackageName();
                            // Tries the Market URL, then the Google Play URL, for this package,
                            // and shows a toast only when both fail.
                            if (!MarketUtils.openMarketUrl(fragmentActivity,
                                    MarketUtils.buildMarketUrl(MarketUtils.MarketType.Market, packageName, null, null, null), true)
                                    && !MarketUtils.openMarketUrl(fragmentActivity,
                                    MarketUtils.buildMarketUrl(MarketUtils.MarketType.GooglePlay, packageName, null, null, null), true)) {
                                Toast.makeText(fragmentActivity,
                                        fragmentActivity.getString(R.string.th_dialog_content_open_android_market_failed),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                UpdateDialogFragment.this.dismiss();
            }
        });

        View btnNotNow = contentView.findViewById(R.id.btn_not_now);
        // Just closes the dialog. Nothing is stored, so the update is offered again next time.
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialogFragment.this.dismiss();
            }
        });

        TextView btnSkip = contentView.findViewById(R.id.btn_skip);
        // For a skippable version, stores its code under SkippedLatestVersionCode, the key
        // checkAndShowUpdate reads, and clears the downloaded APK record. Otherwise it only logs.
        // The dialog is dismissed in every case.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateController controller = UpdateController.getInstance();
                Fragment fragment = UpdateDialogFragment.this;
                Logger logger = UpdateController.logger;
                logger.info("User clicked skip button");
                if (fragment != null && fragment.getActivity() != null) {
                    Context applicationContext = fragment.getActivity().getApplicationContext();
                    if (controller.isSkippable(versionInfo)) {
                        logger.info("Version is skippable, reset update info and delete downloaded file");
                        controller.prefs.putLong(applicationContext, "SkippedLatestVersionCode", versionInfo.versionCode);
                        UpdateController.clearDownloadedApk(applicationContext, controller.prefs);
                    } else {
                        logger.info("Version is not skippable, do nothing");
                    }
                } else {
                    logger.warn("dialogFragment or activity is null");
                }
                UpdateDialogFragment.this.dismiss();
            }
        });



        // A forced update hides the whole negative button row, so only update remains. An update
        // that is merely unskippable hides just skip and keeps not-now.
        if (UpdateController.getInstance().isForceUpdate(versionInfo)) {
            contentView.<LinearLayout>findViewById(R.id.ll_negative_buttons).setVisibility(View.GONE);
        } else if (!UpdateController.getInstance().isSkippable(versionInfo)) {
            btnSkip.setVisibility(View.GONE);
        }

        TextView tvTitle = contentView.<TextView>findViewById(R.id.tv_title);
        // Falls back to the version-name string when the remote title is null or empty.
        tvTitle.setText(TextUtils.isEmpty(versionInfo.title) ?
                this.getString(R.string.update_title_with_version, versionInfo.versionName) : versionInfo.title);

        ListView lvDescriptions = (ListView) contentView.findViewById(R.id.lv_update);
        // Each description becomes a one-entry map keyed "ItemMessage", bound to the item text
        // view. With no descriptions the list is hidden.
        if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
            String[] fromName = new String[]{"ItemMessage"};
            int[] toId = new int[]{R.id.tv_list_item_update_content};
            ArrayList list = new ArrayList();
            for (String message: versionInfo.descriptions) {
                HashMap map = new HashMap();
                map.put("ItemMessage", message);
                list.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(
                    getActivity(), list, R.layout.dialog_update_item, fromName, toId);
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String msg) {
                    if (data == null) {
                        return false;
                    }
                    switch (view.getId()) {
                        case R.id.tv_list_item_update_content:
                            ((TextView)view).setText((String) data);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            lvDescriptions.setAdapter(adapter);
        } else {
            lvDescriptions.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void  onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View contentView = this.getView();
        if (contentView == null) {
            return;
        }
        View ivIndicateImage = contentView.findViewById(R.id.iv_indicate_image);
        ivIndicateImage.setVisibility(this.isTablet() ? View.VISIBLE : View.GONE);
    }
}
