/*
 * Plain mutable holder pairing a server with one tunnel state transition, from previousState to
 * state.
 */
package vpn.tunnel;

public class ConnectionSnapshot {
    public ServerConfig serverConfig;
    public TunnelManager.TunnelState previousState;
    public TunnelManager.TunnelState state;

    public ConnectionSnapshot(ServerConfig serverConfig, TunnelManager.TunnelState previousState, TunnelManager.TunnelState state) {
        this.serverConfig = serverConfig;
        this.previousState = previousState;
        this.state = state;
    }
}
