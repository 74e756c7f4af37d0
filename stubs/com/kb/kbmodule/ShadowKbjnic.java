// Stand-in for the native stream module (libkbmodulejni) behind kbjnic: a Robolectric shadow of its native methods that registers with the AAA server over HTTP and serves the played media on the local play port.
package com.kb.kbmodule;

import com.kb.helper.KBLogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import standin.StandInServers;

/**
 * The module, one per type (1 on-demand, 2 live), as the app drives it:
 * <ul>
 * <li>registerauth POSTs sn, pkg, user and pwd to http://{authserver}/aaa/register and returns the answer text
 * (name=value pairs joined by '&amp;', or "ERROR_CODE=&lt;code&gt; &lt;message&gt;"), null when the server
 * cannot be reached;</li>
 * <li>newmodule reads the media host (vod for type 1, live otherwise) and the token from that answer and serves
 * http://127.0.0.1:{playport}/{code}.ts; a second call for a type renews it;</li>
 * <li>startdownload names the code the module serves (&lt;0 without a module); closecontent stops it when the
 * same kbjnic started it; releasemodule closes the module;</li>
 * <li>each request for the served code is fetched from http://{media host}/media/{code}.ts?token=... with the
 * player's Range and handed on as it arrives;</li>
 * <li>codeauthentication: &gt;0 when the answer holds a token and a code is given.</li>
 * </ul>
 * A failed fetch is reported with the module codes the players name (20600 timeout, 20700 media server lost,
 * 21500 unauthorised, 21700 not found; 21000 when the play port cannot be opened) through postEventFromNative of
 * the kbjnic that drives the module and as a UDP datagram "key=&lt;code&gt; &lt;text&gt;" to the push service's
 * port on this machine.
 */
@Implements(kbjnic.class)
public class ShadowKbjnic {
    private static final String TAG = "kbmodule";
    /** The push service's port (KbPlayerMessageService). */
    static final int MESSAGE_PORT = 10200;
    private static final int TIMEOUT_MS = 10000;

    private static final Map<Integer, Module> modules = new HashMap<>();

    @RealObject
    private kbjnic real;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String native_registerauth(String authserver, String packageName, String sn, String username, String password) {
        if (authserver == null || authserver.isEmpty()) {
            return null;
        }
        HttpURLConnection c = null;
        try {
            String url = (authserver.contains("://") ? authserver : "http://" + authserver) + "/aaa/register";
            byte[] form = ("sn=" + encode(sn) + "&pkg=" + encode(packageName) + "&user=" + encode(username)
                    + "&pwd=" + encode(password)).getBytes("UTF-8");
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return in == null ? null : read(in);
        } catch (IOException e) {
            KBLogger.e(TAG, "registerauth " + authserver + ": " + e);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Implementation
    protected int native_newmodule(Object jni_module_this, int type, int playport, String authString) {
        Map<String, String> answer = parse(authString);
        String mediaHost = answer.get(type == 1 ? "vod" : "live");
        WeakReference<kbjnic> owner = new WeakReference<>((kbjnic) jni_module_this);
        if (mediaHost == null || mediaHost.isEmpty()) {
            return -1;
        }
        synchronized (modules) {
            Module module = modules.get(type);
            if (module != null && module.port != playport) {
                module.close();
                module = null;
            }
            if (module == null) {
                try {
                    module = new Module(playport);
                } catch (IOException e) {
                    KBLogger.e(TAG, "newmodule port " + playport + ": " + e);
                    report(owner, 21000, "play port " + playport + " cannot be opened");
                    return -1;
                }
                modules.put(type, module);
            }
            module.mediaHost = mediaHost;
            module.token = answer.get("token");
            module.owner = owner;
            return 0;
        }
    }

    @Implementation
    protected int native_startdownload(int type, String code) {
        synchronized (modules) {
            Module module = modules.get(type);
            if (module == null || code == null || code.isEmpty()) {
                return -1;
            }
            module.stopFetches();
            module.code = code;
            module.owner = new WeakReference<>(real);
            return 0;
        }
    }

    @Implementation
    protected int native_codeauthentication(int type, String authserver, String code, String authString) {
        String token = parse(authString).get("token");
        return token != null && !token.isEmpty() && code != null && !code.isEmpty() ? 1 : -1;
    }

    @Implementation
    protected int native_closecontent(int type) {
        synchronized (modules) {
            Module module = modules.get(type);
            if (module == null) {
                return -1;
            }
            // Only the content this kbjnic started: another player's later download goes on.
            kbjnic owner = module.owner.get();
            if (owner == null || owner == real) {
                module.code = null;
                module.stopFetches();
            }
            return 0;
        }
    }

    @Implementation
    protected int native_releasemodule(int type) {
        synchronized (modules) {
            Module module = modules.remove(type);
            if (module == null) {
                return -1;
            }
            module.close();
            return 0;
        }
    }

    private static final class Module {
        final int port;
        final HttpServer server;
        final List<HttpURLConnection> fetches = new CopyOnWriteArrayList<>();
        volatile String mediaHost;
        volatile String token;
        volatile String code;
        volatile WeakReference<kbjnic> owner;

        Module(int port) throws IOException {
            this.port = port;
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "kbmodule-" + port);
                t.setDaemon(true);
                return t;
            }));
            StandInServers.startDaemon(server);
        }

        private void serve(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring(1);
            String served = code;
            if (served == null || !name.equals(served + ".ts")) {
                send(exchange, 404);
                return;
            }
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL("http://" + mediaHost + "/media/" + served + ".ts?token="
                        + encode(token)).openConnection();
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {
                    c.setRequestProperty("Range", range);
                }
                fetches.add(c);
                int status = c.getResponseCode();
                if (status == 404) {
                    report(owner, 21700, "resource not found: " + served);
                    send(exchange, 404);
                    return;
                }
                if (status == 401 || status == 403) {
                    report(owner, 21500, "unauthorised: " + served);
                    send(exchange, 403);
                    return;
                }
                if (status >= 400) {
                    report(owner, 20700, "media server answered " + status);
                    send(exchange, 502);
                    return;
                }
                for (String header : new String[]{"Content-Type", "Content-Range"}) {
                    if (c.getHeaderField(header) != null) {
                        exchange.getResponseHeaders().set(header, c.getHeaderField(header));
                    }
                }
                long length = c.getContentLengthLong();
                exchange.sendResponseHeaders(status, length < 0 ? 0 : length);
                InputStream in = c.getInputStream();
                OutputStream out = exchange.getResponseBody();
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException playerGone) {
                        return;
                    }
                }
                out.close();
            } catch (SocketTimeoutException e) {
                report(owner, 20600, "media server timed out");
                send(exchange, 504);
            } catch (IOException e) {
                // A fetch that closecontent or a new download stopped is no longer listed.
                if (fetches.contains(c)) {
                    report(owner, 20700, "media server lost: " + e.getMessage());
                }
                send(exchange, 502);
            } finally {
                if (c != null) {
                    fetches.remove(c);
                    c.disconnect();
                }
                exchange.close();
            }
        }

        void stopFetches() {
            for (HttpURLConnection c : fetches) {
                fetches.remove(c);
                c.disconnect();
            }
        }

        void close() {
            stopFetches();
            server.stop(0);
        }
    }

    /** Tells the kbjnic that drives the module, and the push service, of a module state. */
    private static void report(WeakReference<kbjnic> owner, int what, String text) {
        KBLogger.d(TAG, "report " + what + " " + text);
        kbjnic target = owner == null ? null : owner.get();
        if (target != null) {
            target.postEventFromNative(owner, what, 0, 0, 0);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = ("key=" + what + " " + text).getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), MESSAGE_PORT));
        } catch (IOException e) {
            KBLogger.e(TAG, "udp report " + what + ": " + e);
        }
    }

    /** Sends a status with no body, unless the answer has begun. */
    private static void send(HttpExchange exchange, int status) {
        try {
            exchange.sendResponseHeaders(status, -1);
        } catch (IOException | IllegalStateException ignored) {
        }
        exchange.close();
    }

    private static Map<String, String> parse(String answer) {
        Map<String, String> values = new HashMap<>();
        if (answer != null) {
            for (String pair : answer.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        }
    }
}
