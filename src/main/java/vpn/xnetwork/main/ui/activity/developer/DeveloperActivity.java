/*
 * A developer settings screen that lays out three lists (build and install info, common debug
 * switches, app-specific actions) and routes their input through two shared handlers. Plain taps
 * go to mItemClickListener, which dispatches on each item's numeric id, and switch changes go to
 * mToggleButtonClickListener. The nested dialog fragments are opened from those handlers and write
 * their results through the listener classes they are given. onCreate must run setContentView
 * before the populate methods, because each one looks up its list view by id and replaces its
 * adapter.
 */
package vpn.xnetwork.main.ui.activity.developer;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import app.ui.dialog.AlertDialogFragment;
import lib.shared.common.ui.widget.ThinkListItemView;
import lib.shared.common.ui.widget.ThinkListAdapter;
import lib.shared.common.ui.widget.ToggleItemView;
import lib.shared.common.ui.widget.ValueItemView;
import app.remoteconfig.RemoteConfigConstants;
import app.remoteconfig.RemoteConfigBase;
import app.remoteconfig.RemoteConfigManager;
import app.remoteconfig.RemoteConfigUtils;

import app.prefs.DeviceUtils;
import app.prefs.PrefStore;
import app.ui.base.StoppableBaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vpn.xnetwork.main.ui.activity.developer.listeners.DeveloperFinishClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.DeveloperMenuClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.InstallTimeDialogClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.NoOpClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.RestartAfterNumberClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.SaveTextClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.TrialBeginTimeClickListener;
import vpn.xnetwork.main.ui.activity.developer.listeners.UrlDialogShowListener;

import vpn.flatvpn.proxy.unblock.free.R;

public class DeveloperActivity extends StoppableBaseFragment {
    public static final Logger LOG = Logger.create("DeveloperActivity");

    /**
     * Shared by every tappable row in all three lists; DeveloperMenuClickListener tells rows apart
     * only by the id passed to each ValueItemView, so ids must stay unique across the lists.
     */
    public ThinkListItemView.ClickListener mItemClickListener = new DeveloperMenuClickListener(this);
    /**
     * Handles every switch row in the common and info lists, branching on the item id given when
     * the ToggleItemView was built (4, 5, 101, 102, 104).
     */
    public ToggleItemView.ToggleButtonClickListener mToggleButtonClickListener = new ToggleItemView.ToggleButtonClickListener() {
        @Override
        public void onToggleChanged(View view, int itemPosition, int itemId, boolean isOn) {
            // Ids 4 and 5 change remote-config behaviour, which takes effect only when the process
            // starts again, so both branches store the flag and then kill the process.
            if (itemId == 4) {
                SharedPreferences.Editor editor = RemoteConfigConstants.prefs.openEditor(DeveloperActivity.this);
                if (null != editor) {
                    editor.putBoolean("test_enabled", isOn);
                    editor.apply();
                }

                // A fresh editor is committed because commit writes synchronously, while apply
                // only queues the write; this makes sure the flag is on disk before killProcess
                // ends the app.
                editor = RemoteConfigConstants.prefs.openEditor(DeveloperActivity.this);
                if (null != editor) {
                    editor.commit();
                }
                // Ends the process right away, so nothing after this call in the handler is
                // reached.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (itemId == 5) {
                SharedPreferences.Editor editor = RemoteConfigConstants.prefs.openEditor(DeveloperActivity.this);
                if (null != editor) {
                    editor.putBoolean("force_refresh_enabled", isOn);
                    editor.apply();
                }

                editor = RemoteConfigConstants.prefs.openEditor(DeveloperActivity.this);
                if (null != editor) {
                    editor.commit();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (itemId == 101) {
                SharedPreferences.Editor editor = PrefStore.store.openEditor(DeveloperActivity.this);
                if (null != editor) {
                    editor.putBoolean("debug_enabled", isOn);
                    editor.apply();
                }

                // Applies the log level immediately in memory as well as storing the flag, so
                // debug output starts without a restart; on sets the threshold to 1, off restores
                // Log.ERROR.
                if (isOn) {
                    Logger.level = 1;
                } else {
                    Logger.level = Log.ERROR;
                }
            } else if (itemId == 104) {
                final SharedPreferences.Editor editor = PrefStore.store.openEditor(DeveloperActivity.this);
                // Without an editor the staging flag is left unchanged and no other work is done.
                if (null == editor) {
                    return;
                }
                editor.putBoolean("staging_server_enabled", isOn);
                editor.apply();
            } else if (itemId == 102) {
                // Turning the fake region off clears the stored code and rebuilds the common list,
                // so the switch and its comment are redrawn from the cleared preference.
                if (!isOn) {
                    PrefStore.setFakeRegion(DeveloperActivity.this, null);
                    populateCommonList();
                }
            }
        }

        @Override
        public boolean onBeforeToggleChanged(View view, int itemPosition, int itemId, boolean isOn) {
            // Runs before a switch changes; for id 102 with isOn false it opens the fake-region
            // dialog and returns false, and in every other case it returns true.
            if (itemId == 102 && !isOn) {
                FakeRegionDialogFragment fakeRegionDialogFragment = new FakeRegionDialogFragment();
                fakeRegionDialogFragment.show(getSupportFragmentManager(),
                        "AddToFavoriteDialogFragment");
                return false;
            }
            return true;
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_developer);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, "Developer");
        configure.setLeftButton(new DeveloperFinishClickListener(this));
        configure.build();

        populateInfosList();
        populateCommonList();
        populateAppList();
    }

    /**
     * Builds a new list of rows and a new adapter on every call, which is why the fake-region
     * branch can call it again to refresh the whole section.
     */
    public final void populateCommonList() {
        ArrayList<ThinkListItemView> thinkItems = new ArrayList<>();
        {
            ToggleItemView debugToggleItem = new ToggleItemView(this, 101, "Enable Debug Log", PrefStore.isDebugEnabled(this));
            debugToggleItem.setToggleButtonClickListener(mToggleButtonClickListener);
            thinkItems.add(debugToggleItem);
        }

        {
            String fakeRegionCode = PrefStore.getFakeRegion(this);
            ToggleItemView useFakeRegionToggleItem = new ToggleItemView(this, 102, "Use Fake Region",
                    !TextUtils.isEmpty(fakeRegionCode));
            // The comment is the country code from DeviceUtils, shown next to the switch.
            useFakeRegionToggleItem.setComment(DeviceUtils.getCountryCode(this));
            useFakeRegionToggleItem.setToggleButtonClickListener(mToggleButtonClickListener);
            thinkItems.add(useFakeRegionToggleItem);
        }

        {
            ValueItemView clearGlideCacheItem = new ValueItemView(this, 103,
                    "Clear Glide Cache");
            clearGlideCacheItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(clearGlideCacheItem);
        }

        {
            SharedPreferences sharedPreferences = getSharedPreferences("main", 0);
            // The flag is read from the "main" preferences file; a null preferences object counts
            // as false.
            boolean stagingServerEnabled = null != sharedPreferences && sharedPreferences.getBoolean("staging_server_enabled", false);
            ToggleItemView stagingServerToggleItem = new ToggleItemView(this, 104, "Use Staging Server",
                    stagingServerEnabled);

            stagingServerToggleItem.setToggleButtonClickListener(mToggleButtonClickListener);
            thinkItems.add(stagingServerToggleItem);
        }

        {
            ValueItemView makeACrashValueClickItem = new ValueItemView(this, 105, "Make a Crash");
            makeACrashValueClickItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(makeACrashValueClickItem);
        }

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_common);
        ThinkListAdapter thinkItemAdapter = new ThinkListAdapter(thinkItems);
        thinkList.setAdapter(thinkItemAdapter);
    }

    /**
     * Fills the top list; ids 0 to 6 here are the ones the menu and toggle handlers branch on.
     */
    public final void populateInfosList() {
        ArrayList<ThinkListItemView> thinkItems = new ArrayList<>();

        {
            // The build timestamp is a fixed epoch-millisecond constant, formatted with Locale.US
            // so the digits and layout do not depend on the device locale.
            String buildTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(1608606329450L));
            ValueItemView buildTimeItem = new ValueItemView(this, 0, "Build Time", buildTime);
            thinkItems.add(buildTimeItem);
        }

        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            long installTime = PrefStore.getInstallTime(this);
            Date beginTimeDate = new Date(installTime);
            ValueItemView installTimeClickItem = new ValueItemView(this, 1,
                    "Install Time");
            // The install time comes from PrefStore in milliseconds and is formatted the same way;
            // tapping the row lets ChangeInstallTimeDialogFragment change it.
            installTimeClickItem.setValue(df.format(beginTimeDate));
            installTimeClickItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(installTimeClickItem);
        }

        {
            ValueItemView randomNumberClickItem = new ValueItemView(this, 2,
                    "User Random Number");
            randomNumberClickItem.setValue(String.valueOf(PrefStore.getUserRandomNumber(DeveloperActivity.this)));
            randomNumberClickItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(randomNumberClickItem);
        }

        {
            ValueItemView remoteConfigVersionIdItem = new ValueItemView(this, 3,
                    "FRC Version ID");
            RemoteConfigBase controller = RemoteConfigManager.getInstance();
            String versionId;
            // When remote config is not ready, versionId stays null, and String.valueOf on a null
            // String shows the text "null" in the row.
            if (!controller.ready) {
                RemoteConfigBase.logger.warn("getVersionId. RemoteConfigController is not ready, return default");
                versionId = null;
            } else {
                long value = RemoteConfigUtils.getLong("");
                // A second lookup is used when the first value is not positive
                versionId = String.valueOf(value <= 0L ? RemoteConfigUtils.getLong("") : value);
            }
            remoteConfigVersionIdItem.setValue(String.valueOf(versionId));
            remoteConfigVersionIdItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(remoteConfigVersionIdItem);
        }

        {
            boolean testModeEnabled = false;
            // Test mode and force refresh are read from the "app_remote_config" preferences,
            // defaulting to false when the file or key is missing.
            SharedPreferences sharedPreferences = getSharedPreferences("app_remote_config", 0);
            if (null != sharedPreferences) {
                testModeEnabled = sharedPreferences.getBoolean("test_enabled", false);
            }

            ToggleItemView debugToggleItem = new ToggleItemView(this, 4,
                    "Remote Config Test Mode", testModeEnabled);
            debugToggleItem.setToggleButtonClickListener(mToggleButtonClickListener);
            thinkItems.add(debugToggleItem);
        }

        {
            boolean forceRefreshEnabled = false;
            SharedPreferences sharedPreferences = getSharedPreferences("app_remote_config", 0);
            if (null != sharedPreferences) {
                forceRefreshEnabled = sharedPreferences.getBoolean("force_refresh_enabled", false);
            }

            ToggleItemView debugToggleItem = new ToggleItemView(this, 5,
                    "Remote Config Force Refresh", forceRefreshEnabled);
            debugToggleItem.setToggleButtonClickListener(mToggleButtonClickListener);
            thinkItems.add(debugToggleItem);
        }

        {
            ValueItemView miscInfosValueClickItem = new ValueItemView(this, 6, "Misc Infos");
            miscInfosValueClickItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(miscInfosValueClickItem);
        }

        ThinkList thinkList = (ThinkList) findViewById(R.id.tlv_infos);
        ThinkListAdapter thinkItemAdapter = new ThinkListAdapter(thinkItems);
        thinkList.setAdapter(thinkItemAdapter);
    }

    /**
     * Fills the app-specific list; its rows are only tappable entries with ids in the 200 range,
     * handled by the shared menu listener.
     */
    public final void populateAppList() {
        ArrayList<ThinkListItemView> itemList = new ArrayList<>();

        {
            ValueItemView pingItem = new ValueItemView(this, 201, "Ping");
            pingItem.setThinkItemClickListener(mItemClickListener);
            itemList.add(pingItem);
        }

        {
            ValueItemView showVpnConfigItem = new ValueItemView(this, 202, "Show VPNConfig");
            showVpnConfigItem.setThinkItemClickListener(mItemClickListener);
            itemList.add(showVpnConfigItem);
        }

        {
            ValueItemView trialTimeItem = new ValueItemView(this, 204, "Trial Begin Time");

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            long trialBeginTime;
            // Any stored trial begin time of 0 or below is shown as "Not Yet"; for example, 0
            // gives "Not Yet" instead of a formatted epoch date.
            if ((trialBeginTime = PrefStore.getTbTime(this)) <= 0) {
                trialTimeItem.setValue("Not Yet");
            } else {
                Date beginTimeDate = new Date(trialBeginTime);
                trialTimeItem.setValue(df.format(beginTimeDate));
            }

            trialTimeItem.setThinkItemClickListener(mItemClickListener);
            itemList.add(trialTimeItem);
        }

        {
            ValueItemView languageChooseItem = new ValueItemView(this, 205, "Choose Language");
            languageChooseItem.setThinkItemClickListener(mItemClickListener);
            itemList.add(languageChooseItem);
        }

        ThinkListAdapter itemAdapter = new ThinkListAdapter(itemList);
        ThinkList thinkList = (ThinkList) findViewById(R.id.tl_app);
        thinkList.setAdapter(itemAdapter);
    }

    /**
     * Offers two choices, id 0 "Reset" and id 1 "Set to Expired"; the chosen id reaches
     * TrialBeginTimeClickListener, which is passed in as the neutral listener.
     */
    public static class ChangeTrialBeginTimeDialogFragment extends AlertDialogFragment<DeveloperActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<Item> items = new ArrayList<>();
            items.add(new Item(0, "Reset"));
            items.add(new Item(1, "Set to Expired"));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getContext());
            builder.title = "Change Trial Begin Time";
            TrialBeginTimeClickListener neutralListener =
                    new TrialBeginTimeClickListener(this);
            builder.items = items;
            builder.neutralListener = neutralListener;
            builder.iconSetter = null;
            return builder.create();
        }
    }

    /**
     * Asks for an address to ping in a single-line text field.
     */
    public static class PingDialogFragment extends AlertDialogFragment<DeveloperActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialEditText urlInputEditText = new MaterialEditText(getContext());
            urlInputEditText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.th_dialog_content_text));
            urlInputEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            urlInputEditText.setHint("Address to ping");
            urlInputEditText.setText("");
            urlInputEditText.setFloatingLabelText(null);
            urlInputEditText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical)
            );
            urlInputEditText.setLayoutParams(layoutParams);
            urlInputEditText.setInputType(160);

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getContext());
            builder.title = "Ping";
            builder.customView = urlInputEditText;
            builder.positiveText = "Ping";
            // The positive button gets no listener here; UrlDialogShowListener receives the dialog
            // and the input field once the dialog is shown and handles the ping from there.
            builder.positiveListener = null;
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new UrlDialogShowListener(this, dialog,
                    urlInputEditText));
            return dialog;
        }
    }

    /**
     * Same list pattern as the trial dialog: id 0 resets the install time and id 1 sets it to now,
     * with the choice handled by InstallTimeDialogClickListener.
     */
    public static class ChangeInstallTimeDialogFragment extends AlertDialogFragment<DeveloperActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<Item> items = new ArrayList<>();
            items.add(new Item(0, "Reset to 2000-01-01"));
            items.add(new Item(1, "Set to Current"));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.title = "Change Install Time";
            InstallTimeDialogClickListener neutralListener =
                    new InstallTimeDialogClickListener(this);
            builder.items = items;
            builder.neutralListener = neutralListener;
            builder.iconSetter = null;
            return builder.create();
        }
    }

    /**
     * Collects a country code to use as the fake region. It is opened from the 102 switch's
     * before-change check.
     */
    public static class FakeRegionDialogFragment extends AlertDialogFragment<DeveloperActivity> {
        /**
         * Kept as a field so the click listener set in onStart can reach the same input; it stays
         * null when onCreateDialog had no context.
         */
        public MaterialEditText fakeRegionInput;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no context, the base class's dialog is returned and the input field is never
            // created.
            if (getContext() == null) {
                return buildDialog();
            }

            fakeRegionInput = new MaterialEditText(getContext());
            fakeRegionInput.setMetTextColor(ContextCompat.getColor(getContext(), R.color.th_dialog_content_text));
            fakeRegionInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            fakeRegionInput.setHint("Country Code");
            fakeRegionInput.setFloatingLabelText(null);
            fakeRegionInput.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical)
            );
            fakeRegionInput.setLayoutParams(layoutParams);

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.title = "Fake Region";
            builder.customView = fakeRegionInput;
            // The no-op listener only makes the OK button appear; its real handler is put in place
            // in onStart.
            builder.setPositiveButton(R.string.ok, NoOpClickListener.instance);
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();

            AlertDialog dialog = (AlertDialog) getDialog();
            // Setting the button's own OnClickListener after the dialog starts replaces
            // AlertDialog's default handling, so a tap no longer dismisses the dialog by itself;
            // SaveTextClickListener decides when to save and close.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveTextClickListener(this));
        }

        public static final int DEFAULT_VALUE = 0;
    }

    /**
     * Lets the user number be changed within 0 to 99, starting from the "currentNumber" argument.
     */
    public static class UserRandomNumberDialogFragment extends AlertDialogFragment<DeveloperActivity> {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both an activity and arguments are needed to build the picker; if either is missing,
            // the base class's dialog is returned.
            if (getActivity() == null || getArguments() == null) {
                return buildDialog();
            }

            FrameLayout frameLayout = new FrameLayout(getActivity());
            NumberPicker numberPicker = new NumberPicker(getActivity());
            numberPicker.setMaxValue(99);
            numberPicker.setMinValue(0);
            // With wrapping off, the wheel stops at 0 and 99, and setValue clamps a starting value
            // outside the range, so an argument of 150 would show 99.
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(getArguments().getInt("currentNumber"));
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER_HORIZONTAL;
            numberPicker.setLayoutParams(fl);
            frameLayout.addView(numberPicker);

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.title = "User Random Number";
            builder.customView = frameLayout;
            builder.setNegativeButton(R.string.cancel, null);
            // Saving passes the picker to RestartAfterNumberClickListener, which reads the chosen
            // value from it.
            builder.setPositiveButton(R.string.save,
                    new RestartAfterNumberClickListener(this, numberPicker));
            return builder.create();
        }
    }
}
