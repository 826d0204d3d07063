package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * The segment path of LocalServer; answers 404 until the segment server is written.
 */
public final class SegmentEndpoint {

    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
    }
}
