/*
 * Loads the server list for the server-list screen. load passes the attached view's context, and a
 * ServerListViewCallback wrapping that view, to ServerListManager, and it returns at once when no
 * view is attached.
 */
package vpn.xnetwork.main.ui.presenter;

import app.support.Logger;
import lib.common.base.market.mvp.presenter.BasePresenter;
import mvp.presenter.Presenter;
import mvp.view.BaseView;

import app.network.server.ServerListManager;
import app.ui.contract.ServerListView;
import app.vpn.callback.ServerListViewCallback;

public class ServerListPresenter extends BasePresenter implements Presenter {
    public static final int DEFAULT_VALUE = 0;

    static {
        Logger.forClass(ServerListPresenter.class);
    }

    @Override
    public void load() {
        ServerListView serverListView = (ServerListView) view;
        if (serverListView == null) {
            return;
        }
        ServerListManager.getInstance().requestServerList(serverListView.getContext(), new ServerListViewCallback(serverListView));
    }

    @Override
    public void detachView() {
    }

    @Override
    public void attachView(BaseView view) {
        ServerListView serverListView = (ServerListView) view;
        onViewBound();
    }

    public void onViewBound() {
    }
}
