// Stand-in servers: one small HTTP program on 127.0.0.1 that serves the AAA registration, notice, media and EPG contexts the app talks to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * start() runs the servers once per JVM and returns "127.0.0.1:port": the port of -Dstandin.port, or a free one.
 * The same contexts also answer on port 8000 when it is free, the port of the notice host the app names
 * (notice.example:8000, which the run's hosts file maps to this machine). Data files are read from
 * -Dstandin.data (default stubs/data). main() runs them alone until the process is stopped.
 */
public final class StandInServers {

    /** Set to the running servers' address once they run, so each class loader of the JVM finds them. */
    private static final String RUNNING = "standin.address";
    private static final int NOTICE_PORT = 8000;

    private StandInServers() {
    }

    public static synchronized String start() {
        String running = System.getProperty(RUNNING);
        if (running != null) {
            return running;
        }
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            List<HttpServer> servers = new ArrayList<>();
            servers.add(HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.port", 0)), 0));
            String address = "127.0.0.1:" + servers.get(0).getAddress().getPort();
            if (servers.get(0).getAddress().getPort() != NOTICE_PORT) {
                try {
                    servers.add(HttpServer.create(new InetSocketAddress(loopback, NOTICE_PORT), 0));
                } catch (BindException e) {
                    System.err.println("standin: port " + NOTICE_PORT + " is taken; notices are answered there by its owner");
                }
            }
            AaaStandIn aaa = new AaaStandIn(address);
            NoticeStandIn notice = new NoticeStandIn();
            MediaStandIn media = new MediaStandIn(aaa);
            EpgStandIn epg = new EpgStandIn();
            for (HttpServer server : servers) {
                server.createContext("/aaa/", aaa);
                server.createContext("/notice/", notice);
                server.createContext("/media/", media);
                server.createContext("/api/epg/", epg);
                server.createContext("/update/", new UpdateStandIn());
                server.createContext("/api/phone/aggregator/epg/live/", new LiveEpgStandIn());
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin");
                    t.setDaemon(true);
                    return t;
                }));
                startDaemon(server);
            }
            System.setProperty(RUNNING, address);
            return address;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers cannot start: " + e, e);
        }
    }

    /** Starts the server from a daemon thread, whose daemon state its dispatcher takes, so it keeps no JVM alive. */
    public static void startDaemon(HttpServer server) {
        Thread starter = new Thread(server::start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("stand-in servers on " + start());
        Thread.currentThread().join();
    }

    /** The query's name=value pairs, decoded. */
    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return values;
    }

    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
