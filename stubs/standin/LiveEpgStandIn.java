// Stand-in for the EPG server's live aggregator (/api/phone/aggregator/epg/live/): channel lists with guides made for now, and endless live streams.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET .../product/{pc}/category/{code}/program answers {"channel_list": [...]}: the channels that
 * epg-live.json (in -Dstandin.data, default stubs/data) lists under the category, each with its
 * guide ("advance": the programme on air now and the ones after it today, as "HH:mm-HH:mm" ranges
 * in GMT+8, as the app reads them) and its sources ("liveStream": URLs of this server, named by the
 * request's Host).
 * GET .../stream/{program_code}/{n}.ts sends an endless transport stream until the player hangs up.
 */
public class LiveEpgStandIn implements HttpHandler {
    private static final String BASE = "/api/phone/aggregator/epg/live";
    private static final Pattern PROGRAM = Pattern.compile(BASE + "/product/[^/]+/category/([^/]+)/program");
    private static final Pattern STREAM = Pattern.compile(BASE + "/stream/([^/]+)/(\\d+)\\.ts");
    private static final int GUIDE_MAX = 30;
    private static final int DAY_MINUTES = 24 * 60;

    private final JsonObject data;

    public LiveEpgStandIn() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("standin.data", "stubs/data"), "epg-live.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher program = PROGRAM.matcher(path);
            Matcher stream = STREAM.matcher(path);
            if (program.matches()) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                byte[] body = channelList(program.group(1), host).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else if (stream.matches() && channel(stream.group(1)) != null
                    && Integer.parseInt(stream.group(2)) <= channel(stream.group(1)).get("streams").getAsInt()) {
                sendStream(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject channelList(String category, String host) {
        JsonArray list = new JsonArray();
        JsonArray codes = data.getAsJsonObject("live_categories").getAsJsonArray(category);
        if (codes != null) {
            for (JsonElement code : codes) {
                JsonObject channel = channel(code.getAsString()).deepCopy();
                channel.add("advance", guide(channel.remove("slot_minutes").getAsInt(), channel.remove("programmes").getAsJsonArray()));
                JsonArray streams = new JsonArray();
                int sources = channel.remove("streams").getAsInt();
                for (int n = 1; n <= sources; n++) {
                    streams.add("http://" + host + BASE + "/stream/" + code.getAsString() + "/" + n + ".ts");
                }
                channel.add("liveStream", streams);
                list.add(channel);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("channel_list", list);
        return answer;
    }

    private JsonObject channel(String code) {
        for (JsonElement channel : data.getAsJsonArray("live_channels")) {
            if (code.equals(channel.getAsJsonObject().get("program_code").getAsString())) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    /** The programme on air now in GMT+8 and those after it, up to the end of that day (shown as 23:59). */
    private static JsonArray guide(int slot, JsonArray names) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        JsonArray guide = new JsonArray();
        for (int n = minute / slot; n * slot < DAY_MINUTES && guide.size() < GUIDE_MAX; n++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("range", clock(n * slot) + "-" + clock(Math.min((n + 1) * slot, DAY_MINUTES - 1)));
            entry.addProperty("name", names.get(n % names.size()).getAsString());
            guide.add(entry);
        }
        return guide;
    }

    private static String clock(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** MPEG-TS null packets, sent as fast as the player reads them, until it hangs up. */
    private static void sendStream(HttpExchange exchange) throws IOException {
        byte[] packets = new byte[188 * 64];
        for (int i = 0; i < packets.length; i += 188) {
            packets[i] = 0x47;
            packets[i + 1] = 0x1F;
            packets[i + 2] = (byte) 0xFF;
            packets[i + 3] = 0x10;
            Arrays.fill(packets, i + 4, i + 188, (byte) 0xFF);
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            while (true) {
                out.write(packets);
            }
        } catch (IOException hungUp) {
            // the player closed the connection
        }
    }
}
