package vpn.xnetwork.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import d.i.a.analytics.AnalyticsManager;
import app.ui.dialog.AlertDialogFragment;
import lib.shared.common.ui.widget.ThinkListItemView;
import lib.shared.common.ui.widget.ThinkListAdapter;
import lib.shared.common.ui.widget.ToggleItemView;
import lib.shared.common.ui.widget.ValueItemView;

import vpn.tunnel.TunnelManager;
import app.prefs.DeviceUtils;
import app.prefs.PrefStore;
import app.ui.base.StoppableBaseFragment;
import app.ui.listener.DeveloperDialogShowListener;
import app.ui.listener.IpAddressDialogShowListener;
import app.ui.listener.SettingsCloseClickListener;
import app.ui.listener.SettingsDeveloperLongClickListener;
import app.ui.listener.SettingsNavigationListener;

import java.util.ArrayList;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.service.MainService;

public class SettingsActivity extends StoppableBaseFragment {

    public static final Logger LOG = Logger.forClass(SettingsActivity.class);

    /**
     * Rebuilds every settings row and a fresh adapter from current preferences each time. It is
     * called from onStart and after the DNS list is cleared, so the rows always show what is
     * stored at that moment. The ids 101, 102 and 103 must match the cases in toggleListener.
     */
    public final void refreshSettingItems() {
        ArrayList<ThinkListItemView> settingItems = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("main", MODE_PRIVATE);
        // A null preferences object or a missing key both show notifications as on.
        ToggleItemView titNotification = new ToggleItemView(this, 101, getString(R.string.title_notification_bar),
                sharedPreferences == null || sharedPreferences.getBoolean("is_notification_enabled", true));
        titNotification.setToggleButtonClickListener(toggleListener);
        settingItems.add(titNotification);

        String customDns = PrefStore.getCustomDnsList(this);
        // The toggle is on only when a DNS string is stored. Null or "" leaves it off and adds no
        // comment line; a stored list shows on and is echoed as the comment.
        ToggleItemView tivCustomDns = new ToggleItemView(this, 102, getString(R.string.title_custom_dns), !TextUtils.isEmpty(customDns));
        if (!TextUtils.isEmpty(customDns)) {
            tivCustomDns.setComment(customDns);
        }
        tivCustomDns.setToggleButtonClickListener(toggleListener);
        settingItems.add(tivCustomDns);

        ValueItemView tivPerApp = new ValueItemView(this, 103, getString(R.string.per_app_mode));
        // Per-app mode is a value row that reads as on or off text rather than a toggle, so
        // changing it goes through itemClickListener.
        tivPerApp.setValue(getString(PrefStore.isAppModeEnabled(this) ? R.string.th_thinklist_item_toggle_on : R.string.th_thinklist_item_toggle_off));
        tivPerApp.setThinkItemClickListener(itemClickListener);
        settingItems.add(tivPerApp);

        ThinkListAdapter thinkItemAdapter = new ThinkListAdapter(settingItems);
        ThinkList tlSettings = (ThinkList) findViewById(R.id.tl_settings);
        // Replaces any previous adapter, so rows from an earlier refresh are dropped, not merged.
        tlSettings.setAdapter(thinkItemAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(R.string.settings));
        configure.setLeftButton(new SettingsCloseClickListener(this));
        configure.build();

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        Logger appLog = DeviceUtils.log;
        // The suffix is added only when debug is enabled, giving "v2.0.9-209" instead of "v2.0.9".
        final String debugFlag = PrefStore.isDebugEnabled(this) ? "-209" : "";
        tvVersion.setText(String.format("v%s%s", "2.0.9", debugFlag));

        TextView tvCopyRight = (TextView) findViewById(R.id.tv_copy_right);
        tvCopyRight.setOnLongClickListener(new SettingsDeveloperLongClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart rather than onCreate, so both lists are rebuilt from fresh state each
        // time the screen becomes visible again.
        refreshSettingItems();

        ArrayList<ThinkListItemView> infoItems = new ArrayList<>();

        ValueItemView tivPp = new ValueItemView(this, 201, getString(R.string.privacy_policy));
        tivPp.setThinkItemClickListener(itemClickListener);
        infoItems.add(tivPp);

        ThinkListAdapter thinkItemAdapter = new ThinkListAdapter(infoItems);
        ThinkList tlInfo = (ThinkList) findViewById(R.id.tl_info);
        tlInfo.setAdapter(thinkItemAdapter);
    }

    /**
     * Created at construction, before onCreate, so it is already set when refreshSettingItems
     * attaches it to rows 101 and 102.
     */
    public ToggleItemView.ToggleButtonClickListener toggleListener = new ToggleItemView.ToggleButtonClickListener() {
        @Override
        public void onToggleChanged(View thinkItemView, int position, int thinkItemId, boolean isOn) {
            switch (thinkItemId) {
                case 101: {
                    // If no editor is returned, the choice is not saved, but the service is still
                    // started or stopped below.
                    SharedPreferences.Editor editor = PrefStore.store.openEditor(SettingsActivity.this);
                    if (editor != null) {
                        editor.putBoolean("is_notification_enabled", isOn);
                        editor.apply();
                    }

                    // The service runs only while notifications are on. Each switch also sends an
                    // enable_notification or disable_notification analytics event.
                    Intent serviceIntent = new Intent(SettingsActivity.this, MainService.class);
                    if (isOn) {
                        startService(serviceIntent);
                        AnalyticsManager.getInstance().sendEvent("enable_notification", null);
                    } else {
                        stopService(serviceIntent);
                        AnalyticsManager.getInstance().sendEvent("disable_notification", null);
                    }
                    break;
                }
                case 102: {
                    if (!isOn) {
                        // Clearing with null makes refreshSettingItems rebuild row 102 as off with
                        // no comment. The toast appears only while the tunnel is running, telling
                        // the user to restart the VPN for the change to take effect.
                        PrefStore.setCustomDnsList(SettingsActivity.this, null);
                        refreshSettingItems();
                        if (TunnelManager.getInstance().isRunning()) {
                            Toast.makeText(SettingsActivity.this, R.string.toast_restart_vpn_to_take_effect, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onBeforeToggleChanged(View thinkItemView, int position, int thinkItemId, boolean isOn) {
            // For item 102 with isOn false, the dialog opens and false is returned, so this change
            // is vetoed and the DNS row is handled by the dialog.
            if (thinkItemId == 102) {
                if (!isOn) {
                    new CustomDnsDialogFragment().showInHost(SettingsActivity.this, "CustomDNSDialogFragment");
                    return false;
                }
            }

            // Every other id, and 102 with isOn true, lets the toggle go ahead to onToggleChanged.
            return true;
        }

    };

    /**
     * Both the per-app row (103) and the privacy policy row (201) use this one listener.
     */
    public ThinkListItemView.ClickListener itemClickListener = new SettingsNavigationListener(SettingsActivity.this);

    /**
     * Asks for masked, single-line text under a fixed title. Checking the entry is left to
     * DeveloperDialogShowListener, which gets the dialog and the field when the dialog is shown.
     */
    public static class DoorDialogFragment extends AlertDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialEditText editText = new MaterialEditText(getContext());
            editText.setMetTextColor(ContextCompat.getColor(getActivity(), R.color.th_dialog_content_text));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setHint("Hello?");
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal);
            int paddingVertical = getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical);
            layoutParams.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            editText.setLayoutParams(layoutParams);
            // The password variation masks the typed characters.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            Builder builder = new Builder(getContext());
            builder.title = "Should I open the door for you?";
            builder.customView = editText;
            // The OK button is given no listener here; any action on it comes from the show
            // listener.
            builder.setPositiveButton(R.string.ok, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DeveloperDialogShowListener(DoorDialogFragment.this, alertDialog, editText));

            return alertDialog;
        }
    }

    /**
     * Edits the stored custom DNS list; onBeforeToggleChanged opens it when it vetoes a 102
     * toggle.
     */
    public static class CustomDnsDialogFragment extends AlertDialogFragment<SettingsActivity> {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialEditText editText = new MaterialEditText(getActivity());
            editText.setMetTextColor(ContextCompat.getColor(getActivity(), R.color.th_dialog_content_text));
            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setHint(R.string.text_default_dns);
            // Prefilled with the stored list. When that is empty, the hint shows the default DNS
            // text instead.
            editText.setText(PrefStore.getCustomDnsList(getActivity()));
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal);
            int paddingVertical = getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical);
            layoutParams.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            editText.setLayoutParams(layoutParams);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

            Builder builder = new Builder(getActivity());
            builder.setTitle(R.string.title_custom_dns);
            builder.customView = editText;
            builder.setPositiveButton(R.string.apply, null);
            // Apply and Cancel get no listeners here. IpAddressDialogShowListener receives the
            // dialog and the field once the dialog is shown.
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new IpAddressDialogShowListener(CustomDnsDialogFragment.this, alertDialog, editText));

            return alertDialog;
        }
    }
}
