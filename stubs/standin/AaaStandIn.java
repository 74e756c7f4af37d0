// Stand-in for the AAA registration server (a sign-in service): registers every device except those its data refuses, and names the EPG, AAA and media hosts.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /aaa/register with the form fields sn, pkg, user and pwd (what the stream module sends). Data:
 * aaa.json in the data folder: {"productcode", "refused": [{"sn", "error_code", "message"}]}.
 * <ul>
 * <li>a refused sn: 403 "ERROR_CODE=&lt;error_code&gt; &lt;message&gt;";</li>
 * <li>any other device: 200 "token=&amp;userid=&amp;epgip=&amp;aaaip=&amp;productcode=&amp;auth_time=&amp;vod=&amp;live="
 * with a new session token, the sn as userid ("guest" without one), this server as EPG, AAA and media host,
 * the product code of the data and the time of the registration (yyyyMMddHHmmss).</li>
 * </ul>
 * The media context accepts only the tokens issued here.
 */
public class AaaStandIn implements HttpHandler {

    private final String address;
    private final String productCode;
    private final Map<String, JsonObject> refused = new HashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public AaaStandIn(String address) throws IOException {
        this.address = address;
        File file = new File(System.getProperty("standin.data", "stubs/data"), "aaa.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        productCode = data.get("productcode").getAsString();
        if (data.has("refused")) {
            for (JsonElement device : data.getAsJsonArray("refused")) {
                refused.put(device.getAsJsonObject().get("sn").getAsString(), device.getAsJsonObject());
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"/aaa/register".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
                StandInServers.answer(exchange, 404, "text/plain", "");
                return;
            }
            Map<String, String> form = StandInServers.query(read(exchange.getRequestBody()));
            String sn = form.containsKey("sn") ? form.get("sn") : "";
            JsonObject refusal = refused.get(sn);
            if (refusal != null) {
                StandInServers.answer(exchange, 403, "text/plain", "ERROR_CODE=" + refusal.get("error_code").getAsInt()
                        + " " + refusal.get("message").getAsString());
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            String answer = "token=" + token
                    + "&userid=" + (sn.isEmpty() ? "guest" : sn)
                    + "&epgip=" + address
                    + "&aaaip=" + address
                    + "&productcode=" + productCode
                    + "&auth_time=" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + "&vod=" + address
                    + "&live=" + address;
            StandInServers.answer(exchange, 200, "text/plain", answer);
        } finally {
            exchange.close();
        }
    }

    boolean isIssued(String token) {
        return token != null && tokens.contains(token);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
