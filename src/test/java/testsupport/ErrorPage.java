/*
 * Points the SDK at a local HTTP server for the length of one step. The server answers every
 * request with a fixed HTML page and status 200. during swaps the private base URL in the config
 * manager's config and always restores it. baseUrl starts the server on first use and reuses it
 * after that.
 */
package testsupport;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A gateway between the SDK and its server that answers every request with its own HTML page
 * (status 200), as a captive portal or a proxy does.
 */
public final class ErrorPage {
    /**
     * Fixed bytes, so the length sent in the headers matches what is written.
     */
    private static final byte[] PAGE = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
    /**
     * Created once and kept for the whole process; nothing stops it.
     */
    private static HttpServer server;

    private ErrorPage() {
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with the SDK's requests going to the gateway instead of the server. */
    public static void during(Step step) throws Exception {
        Field config = LuckyCatToBConfigManager.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        Field baseUrl = LuckyCatToBConfig.class.getDeclaredField("mServerBaseUrl");
        baseUrl.setAccessible(true);
        Object host = config.get(LuckyCatToBConfigManager.getInstance());
        Object before = baseUrl.get(host);
        // The old value is saved first and restored in finally, even when the step throws.
        baseUrl.set(host, baseUrl());
        try {
            step.run();
        } finally {
            baseUrl.set(host, before);
        }
    }

    /**
     * synchronized so that two callers cannot both find server null and start two servers.
     */
    private static synchronized String baseUrl() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free loopback port; the returned URL is built from the
            // address the server actually bound.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The request body is read in full before the answer, whatever the method.
                exchange.getRequestBody().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, PAGE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(PAGE);
                }
            });
            server.start();
        }
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }
}
