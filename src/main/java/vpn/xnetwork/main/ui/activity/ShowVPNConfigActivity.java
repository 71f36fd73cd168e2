/*
 * Shows, read-only, the last server config and last connection config held by TunnelManager,
 * joined by a blank line in one TextView. The title bar's left button is wired to
 * ShowVpnConfigCloseClickListener.
 */
package vpn.xnetwork.main.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welvelix.common.ui.view.TitleBar;

import vpn.tunnel.ConnectionConfig;
import vpn.tunnel.ServerConfig;
import vpn.tunnel.TunnelManager;
import app.ui.base.StoppableBaseFragment;
import app.ui.listener.ShowVpnConfigCloseClickListener;

import vpn.flatvpn.proxy.unblock.free.R;

public class ShowVPNConfigActivity extends StoppableBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_vpnconfig);
        TitleBar.Configure configure = ((TitleBar) findViewById(R.id.title_bar)).getConfigure();

        configure.setTitle(TitleBar.TitleMode.View, "VPN Config");
        configure.setLeftButton(new ShowVpnConfigCloseClickListener(this));
        configure.build();

        TextView tvContent = (TextView) findViewById(R.id.tv_content);

        ServerConfig lastServerConfig = TunnelManager.getInstance().lastServerConfig;
        // A null config is replaced by a placeholder. With neither set, the screen reads "No
        // Server Config", a blank line, then "No Connection Config".
        String serverConfigText = lastServerConfig == null ? "No Server Config" : lastServerConfig.toString();


        // Two newlines put one blank line between the two blocks.
        String configText  = serverConfigText + "\n\n";


        ConnectionConfig lastConnectionConfig = TunnelManager.getInstance().lastConnectionConfig;
        String connectionConfigText = lastConnectionConfig == null ? "No Connection Config" : lastConnectionConfig.toString();

        configText += connectionConfigText;

        tvContent.setText(configText);
    }
}
