/*
 * Connects and disconnects the tunnel for the main screen. load asks ServerListManager for
 * servers. onStart picks a server from that manager's list, shows it and starts a background query
 * whose VpnConnectCallback carries the connection on. onStop disconnects through TunnelManager and
 * reports progress to the view. onStart can only connect once the server request has filled
 * serverList, and both managers are the shared singletons taken in the constructor.
 */
package vpn.xnetwork.main.ui.presenter;

import android.os.Handler;

import app.support.Logger;
import lib.common.base.market.mvp.presenter.BasePresenter;
import mvp.view.BaseView;

import java.util.List;

import app.network.server.ServerListManager;
import app.network.server.ConnectionReporter;
import app.network.server.QueryConnectionInfoTask;
import app.network.server.UiHandler;
import app.ui.contract.MainView;
import app.ui.contract.VpnStatusView;
import app.vpn.callback.VpnConnectCallback;
import app.vpn.callback.MainServerListCallback;
import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;

public class MainPresenter extends BasePresenter implements VpnStatusView {

    public static final Logger LOGGER = Logger.forClass(MainPresenter.class);

    public TunnelManager vpnManager;
    public ServerListManager serverManager;

    /**
     * Set in attachView, so it stays null until a view is attached; it binds to the Looper of the
     * thread that does the attaching.
     */
    public Handler handler;

    public MainPresenter() {
        vpnManager = TunnelManager.getInstance();
        serverManager = ServerListManager.getInstance();
    }

    @Override
    public void load() {
        MainView mainView = (MainView) view;
        if (mainView == null) {
            return;
        }

        serverManager.requestServerList(mainView.getContext(), new MainServerListCallback(this));
    }

    @Override
    public void onStart() {
        MainView mainView = (MainView) view;
        if (mainView == null) {
            return;
        }

        List<ServerConfig> serverList = serverManager.serverList;
        // A null or empty list means the server request has not succeeded yet, so there is nothing
        // to connect to and the view says the servers are not ready.
        boolean hasServerList = serverList != null && !serverList.isEmpty();
        if (!hasServerList) {

            // 如果没有拿到服务器列表，return
            mainView.showServersNotReady();
            return;
        }


        // When needsRefresh is set the server comes from getCurrentServer; otherwise primaryServer
        // is used as stored.
        ServerConfig serverConfig = serverManager.needsRefresh ? serverManager.getCurrentServer() : serverManager.primaryServer;

        mainView.onServerSelected(serverConfig);
        UiHandler uiHandler = UiHandler.getInstance();
        // The query runs off the calling thread and gets the shared UiHandler, the context and the
        // chosen server, which the callback also keeps.
        new Thread(new QueryConnectionInfoTask(uiHandler, mainView.getContext(), new VpnConnectCallback(this, mainView, serverConfig), serverConfig)).start();
    }

    @Override
    public void attachView(BaseView view) {

        MainView mainView = (MainView) view;

        initHandler();
    }

    /**
     * Asked one second after the running tunnel was taken down for a newly chosen server: connects
     * again, to the server chosen now.
     */
    public void refreshStatus() {
        // Re-runs onStart, so both the not-ready check and the server choice are made again from
        // the current list.
        onStart();
    }

    public void initHandler() {
        handler = new Handler();
    }

    @Override
    public void onStop() {
        // The listener reports the disconnect's progress back to the view.
        vpnManager.disconnect(new TunnelManager.ConnectionListener() {

            @Override
            public void onPrepare(ServerConfig serverConfig) {
                // The view is read at each event rather than captured, so events that arrive after
                // the view is gone are dropped.
                MainView mainView = (MainView) view;
                if (mainView == null) {
                    return;
                }

                mainView.onSelectServer(serverConfig);
            }

            /**
             * 更新vpn状态
             *
             * @param serverConfig 服务器配置
             * @param tunnelState  vpn状态
             */
            @Override
            public void onStateChanged(ServerConfig serverConfig, ConnectionConfig connectionConfig, TunnelManager.TunnelState tunnelState) {
                MainView mainView = (MainView) view;
                if (mainView == null) {
                    return;
                }

                mainView.showDisconnectResult(serverConfig, tunnelState);

                // Only the Disconnected state goes to ConnectionReporter; every other state just
                // updates the view.
                if (tunnelState == TunnelManager.TunnelState.Disconnected) {
                    ConnectionReporter.getInstance().reportDisconnected(mainView.getContext(), serverConfig, connectionConfig);
                }
            }
        });
    }
}
