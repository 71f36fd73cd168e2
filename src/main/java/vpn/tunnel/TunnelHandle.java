package vpn.tunnel;

/**
 * Marker type carried by InterfaceJson; it declares no methods.
 */
public interface TunnelHandle {
}
