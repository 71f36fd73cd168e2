/*
 * A secondary debug screen that shows device and install details as a single list of rows.
 * Tappable rows share mItemClickListener, which tells them apart by the numeric id each row was
 * built with. The nested dialogs edit the stored version code and launch count through listener
 * classes that receive the fragment.
 */
package vpn.xnetwork.main.ui.activity.developer;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import app.ui.dialog.AlertDialogFragment;
import lib.shared.common.ui.widget.ThinkListItemView;
import lib.shared.common.ui.widget.ThinkListAdapter;
import lib.shared.common.ui.widget.ValueItemView;
import app.system.AppUtils;

import app.prefs.DeviceUtils;
import app.prefs.PrefStore;
import app.ui.base.StoppableBaseFragment;

import java.util.ArrayList;

import vpn.xnetwork.main.ui.activity.developer.listeners.LaunchCountClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.MiscInfoFinishClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.MiscInfoMenuClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.VersionCodeDialogShowListener;

import vpn.flatvpn.proxy.unblock.free.R;

public class MiscInfoDebugActivity extends StoppableBaseFragment {
    public static final Logger LOG = Logger.create(Logger.xorDecode(""));

    /**
     * Shared by every tappable row; MiscInfoMenuClickListener branches on the ids given below (1,
     * 2, 10, 6, 8), so they must not repeat.
     */
    public ThinkListItemView.ClickListener mItemClickListener = new MiscInfoMenuClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_info_debug);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, "Misc Info");
        configure.setLeftButton(new MiscInfoFinishClickListener(this));
        configure.build();

        // Must run after setContentView, since it looks up R.id.tlv_infos from the inflated
        // layout.
        populateInfosList();
    }

    public final void populateInfosList() {
        ArrayList<ThinkListItemView> thinkItemList = new ArrayList<>();

        {
            Logger deviceLogger = DeviceUtils.log;
            // The build type is a fixed "Release" label with no click listener, so the row is
            // display-only.
            ValueItemView buildTypeItem = new ValueItemView(this, 0, "Build Type",
                    "Release");
            thinkItemList.add(buildTypeItem);
        }

        {
            ValueItemView androidIdItem = new ValueItemView(this, 1,
                    "Android Id");
            Logger appLogger = AppUtils.log;
            // Reads the Settings.Secure "android_id" value from the content resolver; it can be
            // null, in which case the row shows no value.
            androidIdItem.setValue(Settings.Secure.getString(getContentResolver(), "android_id"));
            androidIdItem.setThinkItemClickListener(mItemClickListener);
            thinkItemList.add(androidIdItem);
        }

        {
            ValueItemView launchCountItem = new ValueItemView(this, 2,
                    "Launch Count");
            // Concatenation with "" turns the int launch count from PrefStore into the displayed
            // text.
            launchCountItem.setValue("" + PrefStore.getLaunchTimes(this));
            launchCountItem.setThinkItemClickListener(mItemClickListener);
            thinkItemList.add(launchCountItem);
        }

        {
            ValueItemView freshInstallVersionCodeItem = new ValueItemView(this, 10, "Fresh Install Version Code");
            SharedPreferences sharedPreferences = getSharedPreferences("main", 0);
            // Falls back to 0 both when the preferences object is null and when the
            // "fresh_install_version_code" key is missing.
            int freshInstallVersionCode = null == sharedPreferences ? 0 : sharedPreferences.getInt("fresh_install_version_code", 0);
            freshInstallVersionCodeItem.setValue(String.valueOf(freshInstallVersionCode));
            freshInstallVersionCodeItem.setThinkItemClickListener(mItemClickListener);
            thinkItemList.add(freshInstallVersionCodeItem);
        }

        {
            ThinkListItemView advertisingIdItem = new ValueItemView(this, 6,
                    "Google Advertising Id");
            advertisingIdItem.setThinkItemClickListener(mItemClickListener);
            String advertisingId = PrefStore.getGaid(this);
            // The advertising id is shown as the row's comment rather than its value.
            advertisingIdItem.setComment(advertisingId);
            thinkItemList.add(advertisingIdItem);
        }

        {
            ValueItemView appInstallerItem = new ValueItemView(this, 8,
                    "App Installer");
            String installerPackageName;
            installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
            LOG.debug("app installer: " + installerPackageName);
            // A null installer package name is shown as "Unknown" so the row is never blank; the
            // raw value is logged first.
            if (installerPackageName == null) {
                installerPackageName = "Unknown";
            }
            appInstallerItem.setValue(installerPackageName);
            appInstallerItem.setThinkItemClickListener(mItemClickListener);
            thinkItemList.add(appInstallerItem);
        }

        {
            ValueItemView miscItem = new ValueItemView(this, 41, "Promotion Source");
            String promotionSource = null;
            SharedPreferences sharedPreferences = getSharedPreferences("main", 0);
            if (sharedPreferences != null) {
                promotionSource = sharedPreferences.getString("promotion_source", null);
            }
            // A missing preferences file and a missing "promotion_source" key both end up as
            // "None"; this row gets no click listener, so it cannot be tapped.
            if (promotionSource == null) {
                promotionSource = "None";
            }
            miscItem.setValue(promotionSource);
            thinkItemList.add(miscItem);
        }

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_infos);
        ThinkListAdapter adapter = new ThinkListAdapter(thinkItemList);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static class VersionCodeDialogFragment extends AlertDialogFragment<MiscInfoDebugActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The stored version code is passed in as the "version_code" argument and is used to
            // pre-fill the field.
            long versionCode = getArguments().getLong("version_code");

            MaterialEditText inputEditText = new MaterialEditText(getActivity());
            inputEditText.setMetTextColor(ContextCompat.getColor(getActivity(), R.color.th_dialog_content_text));
            inputEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            inputEditText.setHint("Version Code");
            inputEditText.setText(String.valueOf(versionCode));
            inputEditText.setFloatingLabelText(null);
            inputEditText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical)
            );
            inputEditText.setLayoutParams(layoutParams);
            // Number-only input means the field yields digits that the show listener can parse as
            // a version code.
            inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.title = "Update Version Code";
            builder.customView = inputEditText;
            // The OK button has no listener at build time; VersionCodeDialogShowListener gets the
            // dialog and the input once shown and handles the update.
            builder.setPositiveButton(R.string.ok, null);

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new VersionCodeDialogShowListener(this,
                    dialog, inputEditText));
            return dialog;
        }
    }

    public static class LaunchCountDialogFragment extends AlertDialogFragment<MiscInfoDebugActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Two choices, id 0 "Reset to 0" and id 1 "Increase", delivered to
            // LaunchCountClickListener as the neutral listener.
            ArrayList<Item> items = new ArrayList<>();
            items.add(new Item(0, "Reset to 0"));
            items.add(new Item(1, "Increase"));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.title = "Launch Count";
            LaunchCountClickListener neutralListener =
                    new LaunchCountClickListener(this);
            builder.items = items;
            builder.neutralListener = neutralListener;
            builder.iconSetter = null;
            return builder.create();
        }
    }
}
