/*
 * Shows the VPN servers as a vertical list, under a title bar whose left button is wired to
 * ServerListFinishListener. onCreate builds the view and the ServerListAdapter, and attaches
 * adapterListener to it. showConfigs, from the ServerListView contract, either hands the adapter a
 * new list or, when none arrives, opens a failure dialog. It dereferences the adapter, so it
 * relies on onCreate having run first. onDestroy stops the adapter's PingManager before the base
 * class tears down.
 */
package vpn.xnetwork.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;
import app.ui.dialog.AlertDialogFragment;
import lib.common.base.ui.mvp.annotation.BindPresenter;

import java.util.List;

import vpn.tunnel.ServerConfig;
import app.ui.base.StoppableBaseFragment;
import app.network.server.PingManager;
import mvp.presenter.Presenter;
import app.ui.adapter.ServerListAdapter;
import app.ui.contract.ServerListView;
import app.ui.listener.ServerListCloseListener;
import app.ui.listener.ServerListFinishListener;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.presenter.ServerListPresenter;

@BindPresenter(ServerListPresenter.class)
public class ServerListActivity extends StoppableBaseFragment<Presenter> implements ServerListView {

    public static final Logger LOG = Logger.create("ServerListActivity");
    /**
     * Assigned only in onCreate and null until then, which is why onDestroy checks it.
     */
    public ServerListAdapter adapter;

    /**
     * Built during construction with a reference to this screen, then handed to the adapter in
     * onCreate before the adapter is attached.
     */
    public final ServerListAdapter.ServerListListener adapterListener = new ServerListActivityListener(this);

    /**
     * Hands the adapter the screen that a pick closes.
     */
    public static class ServerListActivityListener implements ServerListAdapter.ServerListListener {
        /**
         * Held for as long as the adapter keeps this listener.
         */
        public final ServerListActivity activity;

        public ServerListActivityListener(ServerListActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public Context getContext() {
        // The screen itself serves as the Context the view contract asks for.
        return ServerListActivity.this;
    }

    @Override
    public void showConfigs(List<ServerConfig> configs) {
        // Null and empty are both treated as failure: a list of zero configs opens the dialog and
        // leaves the adapter's current rows untouched.
        if (configs == null || configs.isEmpty()) {
            new FailToGetServerListDialogFragment().showInHost(this, "FailToGetServerListDialogFragment");
        } else {
            // Swaps the adapter's list reference; notifyDataSetChanged then rebinds every row,
            // since no per-item changes are reported.
            adapter.configs = configs;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_list);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(R.string.title_servers));
        configure.setLeftButton(new ServerListFinishListener(this));
        configure.build();

        ThinkRecyclerView rv_servers = (ThinkRecyclerView) findViewById(R.id.rv_servers);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        rv_servers.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_servers.setLayoutManager(layoutManager);
        adapter = new ServerListAdapter(this);
        adapter.listener = adapterListener;
        rv_servers.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {

        // Skipped when onCreate never reached the adapter, as PingManager is reached only through
        // it.
        if (adapter != null) {
            PingManager pingManager = adapter.speedTester;
            // shutdown refuses new ping tasks; shutdownNow then interrupts running tasks and drops
            // queued ones. After that the destroyed flag is set on the PingManager.
            pingManager.executor.shutdown();
            pingManager.executor.shutdownNow();
            pingManager.destroyed = true;
        }

        // Runs last, so the ping executor is already stopped before the base teardown.
        super.onDestroy();
    }

    /**
     * Tells the user the server list could not be loaded; showConfigs shows it under the tag
     * "FailToGetServerListDialogFragment".
     */
    public static class FailToGetServerListDialogFragment extends AlertDialogFragment<ServerListActivity> {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            View customView = View.inflate(getActivity(), R.layout.dialog_common, null);

            TextView tvTitle = customView.findViewById(R.id.tv_title);
            TextView tvMsg = customView.findViewById(R.id.tv_msg);
            Button btnAction = customView.findViewById(R.id.btn_action);

            tvTitle.setText(R.string.dialog_title_fail_get_server_list);
            tvMsg.setText(R.string.dialog_msg_fail_get_server_list);
            btnAction.setText(R.string.got_it);

            // The single button is the only control, and ServerListCloseListener receives this
            // fragment.
            btnAction.setOnClickListener(new ServerListCloseListener(this));

            Builder builder = new Builder(getActivity());
            // The builder's title is hidden because the dialog_common layout carries its own title
            // TextView.
            builder.titleVisibility = View.GONE;
            builder.customView = customView;

            return builder.create();
        }
    }
}
