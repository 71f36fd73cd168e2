/*
 * View contract that shows a list of server configs and exposes its Context.
 */
package app.ui.contract;

import android.content.Context;

import java.util.List;

import vpn.tunnel.ServerConfig;

import mvp.view.BaseView;

public interface ServerListView extends BaseView {

    void showConfigs(List<ServerConfig> configs);

    Context getContext();
}
