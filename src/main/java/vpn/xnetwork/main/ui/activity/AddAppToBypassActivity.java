/*
 * Screen that lists apps the user can add to bypass, bound to AddAppToBypassPresenter through the
 * BindPresenter annotation. onCreate sets up the title bar, a search box, the list adapter with
 * its item listener, and a progress bar. The view-contract callbacks showLoading, showApps and
 * updateAppState then drive the screen. When an app is added successfully it is dropped from both
 * adapter lists, so it disappears from the screen.
 */
package vpn.xnetwork.main.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import lib.common.base.ui.mvp.annotation.BindPresenter;

import java.util.List;

import app.model.AppInfo;
import app.ui.adapter.AddAppAdapter;
import app.ui.base.StoppableBaseFragment;
import app.ui.contract.AddAppView;
import app.ui.contract.BypassModeView;
import app.ui.listener.AddAppToBypassCallback;
import app.ui.listener.AddAppToBypassCloseListener;
import app.ui.listener.AddAppToBypassSearchWatcher;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.presenter.AddAppToBypassPresenter;

/**
 * Lists apps that can be added to bypass.
 * An app item is removed from the list once it has been added.
 */
@BindPresenter(AddAppToBypassPresenter.class)
public class AddAppToBypassActivity extends StoppableBaseFragment<AddAppView> implements BypassModeView {

    public static final Logger LOG = Logger.create("AddAppToBypassActivity");

    public AddAppAdapter appListAdapter;
    /**
     * Built while fields are initialized, using this activity. It is handed to the adapter in
     * onCreate.
     */
    public AddAppAdapter.AddAppListener itemListener = new AddAppToBypassCallback(this);
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app_to_bypass);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(R.string.title_add_app_mode));
        configure.setLeftButton(new AddAppToBypassCloseListener(this));
        configure.build();

        EditText searchEdit = findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new AddAppToBypassSearchWatcher(this));

        ThinkRecyclerView appList = findViewById(R.id.rv_apps);
        appList.setHasFixedSize(true);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appListAdapter = new AddAppAdapter(this);
        // The listener is assigned before setAdapter, so every bound row already has it.
        appListAdapter.listener = itemListener;
        appList.setAdapter(appListAdapter);

        progressBar = findViewById(R.id.pb_loading);
    }

    @Override
    public void showLoading() {
        // progressBar is assigned only in onCreate, so this callback relies on onCreate having run
        // first.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApps(List<AppInfo> appList) {
        progressBar.setVisibility(View.GONE);
        // Both fields are set to the same list object here. Until something replaces apps, the two
        // removes in updateAppState act on this one list.
        appListAdapter.allApps = appList;
        appListAdapter.apps = appList;
        appListAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        // The activity serves as its own Context for the view contract.
        return this;
    }

    @Override
    public void updateAppState(boolean success, AppInfo appInfo, int position) {
        // When the add fails, the item stays in the list and only an error is logged.
        if (!success) {
            LOG.error("Fail to add app, app: " + appInfo);
            return;
        }

        // remove(Object) uses equals and deletes only the first matching entry from each list.
        appListAdapter.allApps.remove(appInfo);
        appListAdapter.apps.remove(appInfo);
        appListAdapter.notifyDataSetChanged();
    }
}
