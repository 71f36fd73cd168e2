/*
 * Starts the stand-in for the VPN servers' hosts (far_hosts.py beside this file) once per JVM, so
 * that the server addresses of the API stand-in's data file answer pings from their distance.
 */
package standin.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class FarHosts {
    private static Process process;

    private FarHosts() {
    }

    /** Starts the hosts of these servers, unless this JVM has started them already. */
    public static synchronized void start(String serversJson) throws IOException {
        if (process != null) {
            return;
        }
        process = new ProcessBuilder("python3", "stubs/standin/api/far_hosts.py", serversJson)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (!"ready".equals(line)) {
            System.err.println("The far hosts did not start: the servers answer no ping");
        }
    }
}
