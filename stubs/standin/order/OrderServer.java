/*
 * Stand-in for the order server (query_play_subscription, track_purchase), which can't be had here:
 * a plain HTTP server on 127.0.0.1. It is a licence server, so it confirms nothing: every request is
 * refused with an error, as the real server refuses an order it does not know. It keeps every
 * request it receives, with its form parameters, for whoever started it to read.
 */
package standin.order;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

public class OrderServer extends StandInServer {

    /** The error code and message of every answer. */
    private static final int REFUSED_CODE = 400101;
    public static final String REFUSED_MESSAGE = "Order not found";

    public OrderServer() throws IOException {
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        received.add(new Request(path, parseParams(body)));
        reply(exchange, 400, "{\"error_code\":" + REFUSED_CODE + ",\"error\":\"" + REFUSED_MESSAGE + "\"}");
    }
}
