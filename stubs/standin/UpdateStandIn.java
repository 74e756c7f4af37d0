// Stand-in for the app's update server: answers the update check from update.json and serves the apk it names (bytes made on the fly).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads update.json from -Dstandin.data (default stubs/data) on each request.
 * /update/check?pkg={package}: the newest version of that package, {versionCode, versionName, url}, with url
 * pointing at this server (the Host the request came to); 404 for another package.
 * /update/{file}: the apk of that version, {size} bytes with its Content-Length.
 */
public class UpdateStandIn implements HttpHandler {

    private final File data = new File(System.getProperty("standin.data", "stubs/data"), "update.json");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JsonObject doc;
            try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
                doc = JsonParser.parseReader(reader).getAsJsonObject();
            }
            String path = exchange.getRequestURI().getPath();
            String file = doc.get("file").getAsString();
            if (path.equals("/update/check")) {
                String pkg = StandInServers.query(exchange.getRequestURI().getRawQuery()).get("pkg");
                if (!doc.get("package").getAsString().equals(pkg)) {
                    StandInServers.answer(exchange, 404, "text/plain", "no such package");
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.add("versionCode", doc.get("versionCode"));
                answer.add("versionName", doc.get("versionName"));
                answer.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/update/" + file);
                StandInServers.answer(exchange, 200, "application/json; charset=utf-8", answer.toString());
            } else if (path.equals("/update/" + file)) {
                long size = doc.get("size").getAsLong();
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    byte[] chunk = new byte[8192];
                    for (long sent = 0; sent < size; ) {
                        int n = (int) Math.min(chunk.length, size - sent);
                        for (int i = 0; i < n; i++) {
                            chunk[i] = (byte) ((sent + i) % 251);
                        }
                        out.write(chunk, 0, n);
                        sent += n;
                    }
                }
            } else {
                StandInServers.answer(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }
}
