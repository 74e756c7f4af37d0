// Stand-in for the media server the stream module fetches from: transport-stream bytes made on the fly for each media code of the EPG data.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /media/{code}.ts?token=...: 403 unless the AAA stand-in issued the token, 404 for a code that no "mediacode"
 * of the data folder's epg-*.json names; else -Dstandin.media.seconds (120) of media at 2 Mbit/s (the rate the
 * player stand-in counts time by) as 188-byte transport-stream null packets, from the byte a "Range: bytes=N-"
 * asks (206).
 */
public class MediaStandIn implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/media/([^/]+)\\.ts");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final int PACKET = 188;
    private static final long BYTES_PER_SECOND = 250000;

    private final AaaStandIn aaa;
    private final Set<String> codes = new HashSet<>();
    private final long size;

    public MediaStandIn(AaaStandIn aaa) throws IOException {
        this.aaa = aaa;
        File[] files = new File(System.getProperty("standin.data", "stubs/data"))
                .listFiles((dir, name) -> name.startsWith("epg-") && name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                collect(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
        }
        size = Long.getLong("standin.media.seconds", 120) * BYTES_PER_SECOND / PACKET * PACKET;
    }

    private void collect(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if ("mediacode".equals(entry.getKey()) && entry.getValue().isJsonPrimitive()) {
                    codes.add(entry.getValue().getAsString());
                } else {
                    collect(entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collect(item);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            if (!aaa.isIssued(StandInServers.query(exchange.getRequestURI().getRawQuery()).get("token"))) {
                StandInServers.answer(exchange, 403, "text/plain", "");
                return;
            }
            if (!path.matches() || !codes.contains(path.group(1))) {
                StandInServers.answer(exchange, 404, "text/plain", "");
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher from = range == null ? null : RANGE.matcher(range);
            long start = from != null && from.matches() ? Long.parseLong(from.group(1)) : 0;
            exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
            if (start > 0) {
                if (start >= size) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
                exchange.sendResponseHeaders(206, size - start);
            } else {
                exchange.sendResponseHeaders(200, size);
            }
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[PACKET * 64];
            for (long at = start; at < size; ) {
                int n = (int) Math.min(buffer.length, size - at);
                for (int i = 0; i < n; i++) {
                    buffer[i] = packetByte(at + i);
                }
                out.write(buffer, 0, n);
                at += n;
            }
            out.close();
        } catch (IOException playerGone) {
            // The reader hung up before the end.
        } finally {
            exchange.close();
        }
    }

    /** Byte of a run of null packets: sync 0x47, PID 0x1FFF, payload only with a counter, then stuffing. */
    private static byte packetByte(long offset) {
        int at = (int) (offset % PACKET);
        switch (at) {
            case 0:
                return 0x47;
            case 1:
                return 0x1F;
            case 2:
                return (byte) 0xFF;
            case 3:
                return (byte) (0x10 | (offset / PACKET) & 0x0F);
            default:
                return (byte) 0xFF;
        }
    }
}
