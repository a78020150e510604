// Stand-in for the server at Constant.url, which can't be had here: serves config.xml, beside this
// file, on a free port of 127.0.0.1. The start and the tests point Constant.url at it.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

public final class ConfigServer {
    private static String url;

    private ConfigServer() {
    }

    /**
     * Starts the server once and returns the URL of its XML.
     */
    public static synchronized String start() throws IOException {
        if (url == null) {
            InputStream in = ConfigServer.class.getResourceAsStream("config.xml");
            final byte[] xml = in.readAllBytes();
            in.close();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/config.xml", exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, xml.length);
                exchange.getResponseBody().write(xml);
                exchange.close();
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.xml";
        }
        return url;
    }
}
