// Stand-in for the EPG server: category tree, paged program lists, program lookups by code and plain PNG images, computed from stubs/data/epg-*.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves the context /api/epg/. Data: every epg-*.json in the folder named by the system property
 * standin.data (default stubs/data), read once and merged in file-name order. Each file holds
 * <pre>
 * {"categories": [{"code", "name", "en_name", "sequence",
 *                  "subcategory": [{"code", "name", "description", "sequence",
 *                                   "webmedia": [{"media_type", "imageurl"}]}]}],
 *  "programs": {"&lt;category or subcategory code&gt;": [program object | "&lt;program_code&gt;", ...]}}
 * </pre>
 * A program object carries the JSON names of bean.ProgramBean (program_code, program_type, title,
 * short_title, current_num, total_num, movierate, actor, director, releasedate, description,
 * sequence, streaming [{mediacode, streaming_name, short_title, sequence}], webmedia, genre
 * [{title}], location [{country}]); a string entry names a program object defined in any file. A
 * category code given in two files joins their subcategories; a program list code given in two
 * files joins the lists. Other keys in a file are not read.
 * <p>
 * Answers (the product code is not checked):
 * <ul>
 * <li>GET /api/epg/product/{pc}/category: the categories;</li>
 * <li>GET /api/epg/product/{pc}/category/{code}/program: the programs of a category, or, for a code
 * that is no category, the program with that program_code as a one-item page (404 for neither);</li>
 * <li>both ordered by sequence, highest first unless direction=asc, and paged by page (from 1) and
 * results_per_page (10 unless given; 0 = all): {"page", "total_pages", "num_results", "objects"};
 * a page past the end has no objects; a title parameter keeps the programs whose title holds it,
 * case ignored (the search);</li>
 * <li>GET /api/epg/images/{name}.png (the imageurl values): a small PNG of one colour chosen by the
 * name.</li>
 * </ul>
 */
public class EpgStandIn implements HttpHandler {

    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int IMAGE_SIZE = 64;
    private static final int[] COLOURS = {0x3F6FB5, 0xC0504D, 0x4F9A5B, 0x8064A2, 0xD08C2E, 0x2E9AA8, 0x9A4F7A, 0x5B6770};

    private final List<JsonObject> categories = new ArrayList<>();
    private final Map<String, List<JsonElement>> programLists = new LinkedHashMap<>();
    private final Map<String, JsonObject> programsByCode = new HashMap<>();

    public EpgStandIn() {
        this(new File(System.getProperty("standin.data", "stubs/data")));
    }

    public EpgStandIn(File dataDir) {
        File[] files = dataDir.listFiles((dir, name) -> name.startsWith("epg-") && name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no EPG data folder " + dataDir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                read(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("EPG data " + file + ": " + e.getMessage(), e);
            }
        }
    }

    private void read(JsonObject data) {
        if (data.has("categories")) {
            for (JsonElement element : data.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject();
                JsonObject known = findCategory(category.get("code").getAsString());
                if (known == null) {
                    categories.add(category);
                } else if (category.has("subcategory")) {
                    if (!known.has("subcategory")) {
                        known.add("subcategory", new JsonArray());
                    }
                    known.getAsJsonArray("subcategory").addAll(category.getAsJsonArray("subcategory"));
                }
            }
        }
        if (data.has("programs")) {
            for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("programs").entrySet()) {
                List<JsonElement> entries = programLists.computeIfAbsent(list.getKey(), k -> new ArrayList<>());
                for (JsonElement entry : list.getValue().getAsJsonArray()) {
                    entries.add(entry);
                    if (entry.isJsonObject()) {
                        programsByCode.put(entry.getAsJsonObject().get("program_code").getAsString(), entry.getAsJsonObject());
                    }
                }
            }
        }
    }

    private JsonObject findCategory(String code) {
        for (JsonObject category : categories) {
            if (code.equals(category.get("code").getAsString())) {
                return category;
            }
        }
        return null;
    }

    private boolean isCategory(String code) {
        if (programLists.containsKey(code)) {
            return true;
        }
        for (JsonObject category : categories) {
            if (code.equals(category.get("code").getAsString())) {
                return true;
            }
            if (category.has("subcategory")) {
                for (JsonElement sub : category.getAsJsonArray("subcategory")) {
                    if (code.equals(sub.getAsJsonObject().get("code").getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private List<JsonObject> programsOf(String code) {
        List<JsonObject> programs = new ArrayList<>();
        List<JsonElement> entries = programLists.get(code);
        if (entries != null) {
            for (JsonElement entry : entries) {
                JsonObject program = entry.isJsonObject() ? entry.getAsJsonObject() : programsByCode.get(entry.getAsString());
                if (program == null) {
                    throw new IllegalStateException("category " + code + " names an undefined program " + entry);
                }
                programs.add(program);
            }
        }
        return programs;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Map<String, String> query = StandInServers.query(exchange.getRequestURI().getRawQuery());
            // parts: "", "api", "epg", then "product", pc, "category"[, code, "program"] or "images", name
            if (parts.length == 5 && "images".equals(parts[3]) && parts[4].endsWith(".png")) {
                send(exchange, 200, "image/png", png(parts[4]));
            } else if (parts.length == 6 && "product".equals(parts[3]) && "category".equals(parts[5])) {
                sendJson(exchange, 200, page(new ArrayList<>(categories), query));
            } else if (parts.length == 8 && "product".equals(parts[3]) && "category".equals(parts[5]) && "program".equals(parts[7])) {
                String code = parts[6];
                if (isCategory(code)) {
                    sendJson(exchange, 200, page(titled(programsOf(code), query.get("title")), query));
                } else if (programsByCode.containsKey(code)) {
                    sendJson(exchange, 200, page(Collections.singletonList(programsByCode.get(code)), query));
                } else {
                    sendJson(exchange, 404, message("no category or program " + code));
                }
            } else {
                sendJson(exchange, 404, message("unknown path " + exchange.getRequestURI().getPath()));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, message(e.toString()));
        }
    }

    private static JsonObject page(List<JsonObject> items, Map<String, String> query) {
        final boolean ascending = "asc".equals(query.get("direction"));
        List<JsonObject> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int order = Integer.compare(sequence(a), sequence(b));
                return ascending ? order : -order;
            }
        });
        int page = Math.max(1, intParam(query, "page", 1));
        int size = intParam(query, "results_per_page", DEFAULT_PAGE_SIZE);
        if (size <= 0) {
            size = Math.max(1, sorted.size());
        }
        JsonArray objects = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(sorted.size(), page * size); i++) {
            objects.add(sorted.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("total_pages", (sorted.size() + size - 1) / size);
        answer.addProperty("num_results", sorted.size());
        answer.add("objects", objects);
        return answer;
    }

    private static List<JsonObject> titled(List<JsonObject> programs, String title) {
        if (title == null) {
            return programs;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject program : programs) {
            if (program.has("title") && program.get("title").getAsString().toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT))) {
                found.add(program);
            }
        }
        return found;
    }

    private static int sequence(JsonObject item) {
        return item.has("sequence") ? item.get("sequence").getAsInt() : 0;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        StandInServers.answer(exchange, status, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of IMAGE_SIZE square in one colour, the same for the same name. */
    static byte[] png(String name) throws IOException {
        int rgb = COLOURS[Math.abs(name.hashCode() % COLOURS.length)];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < IMAGE_SIZE; y++) {
            raw.write(0);
            for (int x = 0; x < IMAGE_SIZE; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            raw.writeTo(deflate);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, IMAGE_SIZE);
        writeInt(header, IMAGE_SIZE);
        header.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
