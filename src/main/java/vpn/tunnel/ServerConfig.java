/*
 * Describes one VPN server parsed from JSON, where id, name, server_address and region are
 * required and description is optional. On a JSONException, fromJson logs it and returns null
 * instead of throwing, so callers must check for null.
 */
package vpn.tunnel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {

    public static final app.support.Logger LOG = app.support.Logger.forClass(ServerConfig.class);

    public String id;
    public String region;
    public String description;
    public String serverAddress;
    public String name;

    public ServerConfig(String id, String name, String serverAddress, String region, String description) {
        this.id = id;
        this.name = name;
        this.serverAddress = serverAddress;
        this.region = region;
        this.description = description;
    }

    public static ServerConfig fromJson(JSONObject json) {
        try {
            String id = json.getString("id");
            String name = json.getString("name");
            String serverAddress = json.getString("server_address");
            String region = json.getString("region");
            // An absent description becomes the empty string, not null.
            String description = json.optString("description");

            return new ServerConfig(id, name, serverAddress, region, description);
        } catch (JSONException e) {
            LOG.errorThrowable(e);
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only id and serverAddress; name, region and description are left out.
        final StringBuilder sb = new StringBuilder("VPNConfig{");
        sb.append("id='").append(id).append('\'');
        sb.append(", serverAddress='").append(serverAddress).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
