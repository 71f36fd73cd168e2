/*
 * Binds a list of AppInfo entries into RecyclerView rows that show each app's icon and name, and
 * sends a tap on a row's iv_remove view to the screen's presenter as a removal of that app. The
 * owner must assign the apps field, and while it is null the list shows no rows. Icons load
 * through Glide's request manager cast to IconRequestManager, so the app's Glide setup must
 * produce that type. A tap reaches the presenter only through the listener, which must be a
 * BypassModeCallback whose activity's presenter implements BypassSwitchView.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;
import java.util.Objects;

import app.icon.loader.IconRequestBuilder;
import app.icon.loader.IconRequestManager;
import app.model.AppInfo;
import app.ui.contract.BypassSwitchView;
import app.ui.listener.BypassModeCallback;

import mvp.view.MvpActivity;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.BypassModeActivity;

public class BypassAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;

    public List<AppInfo> apps;
    public List<AppInfo> allApps;
    public BypassAppListener listener;

    public BypassAppAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids are turned on, so getItemId must stay consistent for one app while it remains in the
        // list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // With apps null, RecyclerView sees zero rows, so getItemId and onBindViewHolder, which
        // read apps without a null check, are not called.
        if (apps == null) {
            return 0;
        }
        return apps.size();
    }


    public class BypassAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public ImageView icon;

        public BypassAppViewHolder(View v) {
            super(v);

            icon = v.findViewById(R.id.iv_app_icon);
            name = v.findViewById(R.id.tv_app_name);


            v.findViewById(R.id.iv_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            BypassAppAdapter adapter = BypassAppAdapter.this;
            // getAdapterPosition returns -1 (NO_POSITION) while the holder is unbound or a change
            // is pending, and a stale index can exceed a shrunk list; the bounds test below drops
            // such taps.
            int pos = getAdapterPosition();
            if (adapter.listener != null && pos >= 0 && pos < adapter.getItemCount()) {
                BypassAppListener listener = adapter.listener;
                AppInfo appInfo = adapter.apps.get(pos);
                // Both casts throw ClassCastException unless the listener is a BypassModeCallback
                // and its activity's presenter implements BypassSwitchView; only the AppInfo goes
                // to removeApp, not the row position.
                MvpActivity activity = ((BypassModeCallback) listener).activity;
                BypassModeActivity.LOG.debug("Select app, package: " + appInfo.packageName);
                ((BypassSwitchView) activity.getPresenter()).removeApp(appInfo);
            }
        }

    }

    @Override
    public long getItemId(int position) {
        AppInfo info = apps.get(position);
        return info.packageName.hashCode();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false);

        return new BypassAppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BypassAppViewHolder ah = (BypassAppViewHolder) holder;
        AppInfo appInfo = apps.get(position);

        // Glide.with(activity) ties the load to the activity lifecycle, and into replaces any
        // earlier request on the recycled ImageView, so a reused row does not keep the previous
        // app's icon.
        RequestBuilder request = ((IconRequestManager) Glide
                .with(activity))
                .asDrawable();
        request.load(appInfo);
        ((IconRequestBuilder) request).into(ah.icon);

        ah.name.setText(appInfo.appName);
    }

    public interface BypassAppListener {
    }
}
