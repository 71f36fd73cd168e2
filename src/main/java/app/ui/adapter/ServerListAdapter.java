/*
 * Shows server configs in a RecyclerView with one extra leading smart server row, and turns a tap
 * on any row into a selection stored in the ServerListManager singleton and in PrefStore before it
 * finishes the hosting activity. Positions are offset by one: row 0 is the smart entry and row n
 * shows configs.get(n - 1). Binding reads the singleton's needsRefresh and primaryServer to choose
 * the highlighted row, and onItemClick writes those same fields, so selection and highlight stay
 * tied together. One PingManager is shared by every row to fill its SpeedIndicator.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vpn.tunnel.ServerConfig;
import app.network.server.PingManager;
import app.network.server.ServerListManager;
import app.prefs.PrefStore;
import app.system.AppUtils;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.ServerListActivity;
import vpn.xnetwork.main.ui.view.SpeedIndicator;

public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The owner assigns this list; when it is null or empty the whole list is empty, smart row
     * included.
     */
    public List<ServerConfig> configs;

    public ServerListListener listener;

    public PingManager speedTester = new PingManager();

    private final static int TYPE_SMART = 1;
    private final static int TYPE_ITEM = 2;

    public ServerListAdapter(Activity activity) {
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // Example: 3 configs give 4 rows, with positions 1 to 3 mapping to configs 0 to 2; with no
        // configs the smart row is not shown either.
        if (configs == null || configs.isEmpty()) {
            return 0;
        }
        return configs.size()
                + 1 // smart server
                ;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            // Position 0 has no config, so it gets a fixed id; config rows hash their id, which
            // must stay stable for one server for stable ids to work.
            return 45601171;
        }

        return configs.get(position - 1)
                .id
                .hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type picks the layout and holder class in onCreateViewHolder, so the casts in
        // onBindViewHolder hold only while position 0 alone is TYPE_SMART.
        if (position == 0) {
            return TYPE_SMART;
        }

        return TYPE_ITEM;
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public View content;
        public TextView flag;
        public TextView serverName;
        public TextView message;
        public SpeedIndicator speedIndicator;


        public ServerViewHolder(View v) {
            super(v);

            content = v.findViewById(R.id.v_content);
            flag = v.findViewById(R.id.tv_country_flag);
            serverName = v.findViewById(R.id.tv_server_name);
            message = v.findViewById(R.id.tv_server_msg);
            speedIndicator = v.findViewById(R.id.speedIndicator);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both holders pass the raw adapter position to onItemClick, which does the offset and
            // range checks.
            onItemClick(ServerListAdapter.this, getAdapterPosition());
        }
    }

    public class SmartServerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public View content;
        public SpeedIndicator speedIndicator;

        public SmartServerViewHolder(View v) {
            super(v);

            content = v.findViewById(R.id.v_content);
            speedIndicator = v.findViewById(R.id.speedIndicator);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(ServerListAdapter.this, getAdapterPosition());
        }
    }

    // Position 0 is the smart server entry, the following positions map to configs.
    public static void onItemClick(final ServerListAdapter adapter, int pos) {
        if (adapter.listener == null) {
            return;
        }

        // Choosing the smart row clears the pinned server in memory and in prefs and sets
        // needsRefresh, which highlights the smart row on its next bind.
        if (pos == 0) {
            ServerListActivity.ServerListActivityListener activityListener =
                    (ServerListActivity.ServerListActivityListener) adapter.listener;
            ServerListManager serverListManager = ServerListManager.getInstance();
            ServerListActivity activity = activityListener.activity;
            serverListManager.needsRefresh = true;
            serverListManager.primaryServer = null;
            PrefStore.setLastSelectedServer(activity, null);
            activity.finish();
            return;
        }

        // Catches NO_POSITION (-1) from a holder that is not bound.
        if (pos < 1) {
            return;
        }
        // Example: a tap on position 2 becomes index 1 in configs; an index at or past the list
        // size is dropped in case the list shrank.
        pos -= 1;

        if (pos >= adapter.configs.size()) {
            return;
        }

        final ServerConfig config = adapter.configs.get(pos);

        ServerListActivity.ServerListActivityListener activityListener =
                (ServerListActivity.ServerListActivityListener) adapter.listener;
        ServerListActivity.LOG.debug("Select config, " + config.name);
        ServerListManager serverListManager = ServerListManager.getInstance();
        ServerListActivity activity = activityListener.activity;
        // Pinning a server clears needsRefresh; onBindViewHolder highlights a config row only when needsRefresh
        // is false, so this order keeps the pinned row highlighted.
        serverListManager.needsRefresh = false;
        serverListManager.primaryServer = config;
        PrefStore.setLastSelectedServer(activity, config.id);
        activity.finish();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        if (viewType == TYPE_SMART) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_smart_server, parent, false);

            vh = new SmartServerViewHolder(v);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_server, parent, false);

            vh = new ServerViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            final SmartServerViewHolder sh = (SmartServerViewHolder) holder;

            // The smart row is highlighted exactly when needsRefresh is set; both branches set a
            // color because holders are recycled.
            if (ServerListManager.getInstance().needsRefresh) {
                sh
                        .content
                        .setBackgroundColor(0x29FFCF72);
            } else {
                sh
                        .content
                        .setBackgroundColor(Color.TRANSPARENT);
            }

            // With no current server, showPing is skipped and the indicator keeps whatever it last
            // showed.
            ServerConfig currentServer = ServerListManager.getInstance().getCurrentServer();
            if (currentServer != null) {
                speedTester.showPing(currentServer.serverAddress, sh.speedIndicator);
            }

            return;
        }
        final ServerViewHolder nh = (ServerViewHolder) holder;

        final ServerConfig config = configs.get(position - 1);

        nh.flag.setText(
                AppUtils.countryCodeToFlag(config.region));

        nh.serverName.setText(config.name);

        // TextUtils.isEmpty treats null and an empty string alike and hides the message line;
        // visibility is set in both branches for recycled holders.
        if (TextUtils.isEmpty(config.description)) {
            nh.message.setVisibility(View.GONE);
        } else {
            nh.message.setVisibility(View.VISIBLE);
            nh.message.setText(config.description);
        }

        // This is an identity comparison: only the very ServerConfig object held as primaryServer
        // is highlighted, not another instance with the same id.
        if (!ServerListManager.getInstance().needsRefresh
                && ServerListManager.getInstance().primaryServer == config) {
            nh
                    .content
                    .setBackgroundColor(0x29FFCF72);
        } else {
            nh
                    .content
                    .setBackgroundColor(Color.TRANSPARENT);
        }

        // Each bind passes this row's address and indicator to the shared PingManager.
        speedTester.showPing(config.serverAddress, nh.speedIndicator);
    }

    public interface ServerListListener {
    }
}
