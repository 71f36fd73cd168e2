/*
 * Per-app bypass screen, bound to BypassModePresenter. It shows the apps currently bypassed, a
 * toggle that turns the mode on or off, and a button that opens the add-app screen. The
 * view-contract callbacks showApps, updateAppState and showBypassModeEnabled fill the list, drop
 * removed apps and switch between the enabled and disabled panels. An empty view is shown when the
 * list has no items.
 */
package vpn.xnetwork.main.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import lib.common.base.ui.mvp.annotation.BindPresenter;

import java.util.List;

import app.model.AppInfo;
import app.ui.adapter.BypassAppAdapter;
import app.ui.base.StoppableBaseFragment;
import app.ui.contract.AppListView;
import app.ui.contract.BypassSwitchView;
import app.ui.listener.BypassModeCallback;
import app.ui.listener.BypassModeCloseListener;
import app.ui.listener.BypassModeSearchWatcher;
import app.ui.listener.BypassToggleClickListener;
import app.ui.listener.OpenAddAppClickListener;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.presenter.BypassModePresenter;

@BindPresenter(BypassModePresenter.class)
public class BypassModeActivity extends StoppableBaseFragment<BypassSwitchView> implements AppListView {

    public static final Logger LOG = Logger.create("AppModeActivity");

    public BypassAppAdapter appListAdapter;
    /**
     * Built while fields are initialized, using this activity. It becomes the adapter's listener
     * in onCreate.
     */
    public BypassAppAdapter.BypassAppListener itemListener = new BypassModeCallback(this);
    public View emptyView;
    public ThinkToggleButton toggleButton;
    /**
     * enabledView and disabledView are shown one at a time by showBypassModeEnabled.
     */
    public View enabledView;
    public View disabledView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bypass_mode);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(R.string.per_app_mode));
        configure.setLeftButton(new BypassModeCloseListener(this));

        configure.build();

        this.toggleButton = findViewById(R.id.tb_per_app_proxy);
        // The toggle's clicks go to the listener. Its shown state is set only through
        // showBypassModeEnabled.
        this.toggleButton.setOnClickListener(new BypassToggleClickListener(this));
        this.enabledView = findViewById(R.id.v_bypass_mode_enabled);
        this.disabledView = findViewById(R.id.v_bypass_mode_disabled);

        EditText searchEdit = findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new BypassModeSearchWatcher(this));

        ThinkRecyclerView appList = findViewById(R.id.rv_apps);
        appList.setHasFixedSize(true);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appListAdapter = new BypassAppAdapter(this);
        appListAdapter.listener = itemListener;
        appList.setAdapter(appListAdapter);

        this.emptyView = findViewById(R.id.v_empty_view);
        findViewById(R.id.btn_add_app).setOnClickListener(new OpenAddAppClickListener(this));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        // Both adapter fields point at the same list here, as on the add-app screen.
        appListAdapter.allApps = apps;
        appListAdapter.apps = apps;
        appListAdapter.notifyDataSetChanged();
        // A null list counts as empty, so the empty view is shown.
        emptyView.setVisibility(apps == null || apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateAppState(boolean success, AppInfo appInfo) {
        // When removal fails, the list and empty view stay as they are; only an error is logged.
        if (!success) {
            LOG.error("Fail to remove app from bypass, app: " + appInfo);
            return;
        }

        appListAdapter.allApps.remove(appInfo);
        appListAdapter.apps.remove(appInfo);
        appListAdapter.notifyDataSetChanged();

        // This only ever shows the empty view. It never hides it here, because removing an item
        // cannot make an empty list non-empty.
        if (appListAdapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBypassModeEnabled(boolean enabled) {
        // The panels are switched as a pair, so exactly one of them is visible, and the toggle is
        // set to match.
        if (enabled) {
            this.enabledView.setVisibility(View.VISIBLE);
            this.disabledView.setVisibility(View.GONE);
            this.toggleButton.setOn(true);
        } else {
            this.enabledView.setVisibility(View.GONE);
            this.disabledView.setVisibility(View.VISIBLE);
            this.toggleButton.setOff(true);
        }
    }
}
