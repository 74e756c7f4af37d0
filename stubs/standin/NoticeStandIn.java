// Stand-in for the notice server: answers each app's system and channel notices from stubs/data/notice.json in the asked language.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * GET /notice/api/get_notice?pkg=&amp;v=[&amp;language=en]. Data: notice.json in the data folder, keyed by package:
 * {"&lt;pkg&gt;": {"status", "duration", "info": {"zh", "en"}, "inner": [{"channels", "duration", "info": {"zh", "en"}}]}}.
 * The answer is that entry with each info in the asked language (en when language=en, else zh): {"status", "info",
 * "duration", "inner": [{"channels", "info", "duration"}]}; a package without an entry gets {"status": "0"}.
 */
public class NoticeStandIn implements HttpHandler {

    private final JsonObject notices;

    public NoticeStandIn() throws IOException {
        File file = new File(System.getProperty("standin.data", "stubs/data"), "notice.json");
        notices = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"/notice/api/get_notice".equals(exchange.getRequestURI().getPath())) {
                StandInServers.answer(exchange, 404, "text/plain", "");
                return;
            }
            Map<String, String> query = StandInServers.query(exchange.getRequestURI().getRawQuery());
            String language = "en".equals(query.get("language")) ? "en" : "zh";
            JsonObject answer = new JsonObject();
            JsonElement entry = notices.get(String.valueOf(query.get("pkg")));
            if (entry == null || !entry.isJsonObject()) {
                answer.addProperty("status", "0");
            } else {
                JsonObject notice = entry.getAsJsonObject();
                answer.add("status", notice.get("status"));
                answer.add("info", notice.getAsJsonObject("info").get(language));
                answer.add("duration", notice.get("duration"));
                JsonArray inner = new JsonArray();
                if (notice.has("inner")) {
                    for (JsonElement element : notice.getAsJsonArray("inner")) {
                        JsonObject channel = element.getAsJsonObject();
                        JsonObject out = new JsonObject();
                        out.add("channels", channel.get("channels"));
                        out.add("info", channel.getAsJsonObject("info").get(language));
                        out.add("duration", channel.get("duration"));
                        inner.add(out);
                    }
                }
                answer.add("inner", inner);
            }
            StandInServers.answer(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } finally {
            exchange.close();
        }
    }
}
