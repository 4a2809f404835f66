/*
 * Stand-in for the app's backend (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the form posts the app sends to index.php?case=..., computing each answer
 * from a data file (data.json beside this folder), in the JSON shapes the app parses. Stream
 * links are encrypted with the scheme of the app's native Crypt (each byte XOR the library's key)
 * and Base64-encoded; a missing source is "dummytext". It also serves a small HLS playlist for
 * every stream URL it hands out.
 *
 * Run alone: java -cp <test classes and gson> standin.StandInServer <port> <data file>
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The key the app's libcompression uses when Crypt is called with a key length of 0. */
    static final byte[] CRYPT_KEY = "k7Qp2Lx9Vm4Rt8Zw".getBytes(StandardCharsets.US_ASCII);

    private final HttpServer http;
    private final JsonObject data;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer server = new StandInServer(http, data);
        http.createContext("/tv/", server::handle);
        // Up to four posts can be handled at once, which is why the request log is a synchronized
        // list and requests() copies it under its lock.
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("stand-in server: " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/tv/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Each post received: its case under "case", then its form fields. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The app's Crypt scheme; applying it twice gives the input back. */
    public static byte[] crypt(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ CRYPT_KEY[i % CRYPT_KEY.length]);
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // Every .m3u8 path gets the same fixed one-segment playlist, whatever channel or
            // source it names. A request for segment0.ts falls to the 404 branch, so no media is
            // ever served.
            if (path.endsWith(".m3u8")) {
                send(exchange, 200, "application/vnd.apple.mpegurl",
                        "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n");
            } else if (path.endsWith("/index.php") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                String query = exchange.getRequestURI().getRawQuery();
                String action = query != null && query.startsWith("case=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
                Map<String, String> logged = new HashMap<>(form);
                logged.put("case", action);
                requests.add(logged);
                send(exchange, 200, "application/json", new Gson().toJson(answer(action, form)));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Each answer comes from the data file alone. Of the posted fields, only cat_id, country,
     * keyword, channel_id and match_type are read; the rest are only logged. A case not listed
     * gets success 0 with "Unknown case".
     */
    JsonObject answer(String action, Map<String, String> form) {
        switch (action) {
            case "get_all_channels":
                return channelList(null, null, null);
            case "get_channel_by_catid":
                return channelList(form.get("cat_id"), null, null);
            case "get_channel_by_country_revised":
                return channelList(form.get("cat_id"), form.get("country"), null);
            case "search":
                return channelList(null, null, form.get("keyword") == null ? "" : form.get("keyword"));
            case "get_valid_link_revision":
                return links(form.get("channel_id"), false);
            case "update_channel_links":
                return links(form.get("channel_id"), true);
            case "get_live_matches":
                return matches(null);
            case "get_live_matches_by_type":
                return matches(form.get("match_type"));
            case "get_all_match_types":
                return success(wrap("match_types", data.getAsJsonArray("match_types")));
            case "get_leaguepass_matches":
                return leaguePass();
            case "get_our_a1d":
                return ourAd();
            case "get_version":
                return version();
            case "get_eoption":
                return success(value("remove_ads_enable"));
            case "get_chromecast_option":
                return success(value("chromcast_option"));
            case "get_ads_option":
                return success(ads());
            default:
                return failure("Unknown case");
        }
    }

    private JsonObject channelList(String catId, String country, String keyword) {
        JsonArray channels = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (catId != null && !catId.isEmpty() && !catId.equals(str(channel, "cat_id"))) continue;
            if (country != null && !country.equalsIgnoreCase(str(channel, "country"))) continue;
            if (keyword != null && !str(channel, "channel_name").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
            channels.add(listed(channel));
        }
        return channels.size() == 0 ? failure("No channel found") : success(wrap("channels", channels));
    }

    private JsonObject listed(JsonObject channel) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"pk_id", "channel_name", "img", "cat_id", "country", "link_to_play"}) {
            out.addProperty(key, str(channel, key));
        }
        out.addProperty("cat_name", categoryName(str(channel, "cat_id")));
        return out;
    }

    private JsonObject links(String channelId, boolean update) {
        JsonObject channel = channel(channelId);
        if (channel == null) {
            return failure("No channel");
        }
        JsonObject out = listed(channel);
        int sources = channel.get("sources").getAsInt();
        // There are always three numbered link sets. With sources 1, http_stream holds the
        // encrypted .../stream/<id>/1.m3u8, while http_stream2 and http_stream3 hold encrypted
        // dummytext. All links name this server, and for update_channel_links the first RTMP field
        // is rtmp_stream rather than rtmp_stream1.
        for (int n = 1; n <= 3; n++) {
            String suffix = n == 1 ? "" : String.valueOf(n);
            boolean has = n <= sources;
            out.addProperty("http_stream" + suffix, encrypted(has ? baseUrl() + "stream/" + channelId + "/" + n + ".m3u8" : "dummytext"));
            String rtmp = encrypted(has ? "rtmp://127.0.0.1:" + http.getAddress().getPort() + "/live/" + channelId + "_" + n : "dummytext");
            out.addProperty(update && n == 1 ? "rtmp_stream" : "rtmp_stream" + n, rtmp);
            out.addProperty("chrome_cast_link" + n, encrypted(has ? baseUrl() + "cast/" + channelId + "/" + n + ".m3u8" : "dummytext"));
        }
        if (update) {
            out.addProperty("epg_link", "");
            out.addProperty("epg_link_usa", "");
        }
        JsonArray list = new JsonArray();
        list.add(out);
        return success(wrap("channel", list));
    }

    private JsonObject matches(String matchType) {
        JsonArray matches = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("matches")) {
            JsonObject match = element.getAsJsonObject();
            if (matchType != null && !matchType.equals(str(match, "match_type_id"))) continue;
            JsonObject out = new JsonObject();
            for (String key : new String[]{"pk_id", "name", "series_type", "match_type_id", "start_date", "start_time", "end_time", "is_live"}) {
                out.addProperty(key, str(match, key));
            }
            out.addProperty("mtype_img", matchTypeImage(str(match, "match_type_id")));
            JsonArray channels = new JsonArray();
            for (JsonElement id : match.getAsJsonArray("channels")) {
                JsonObject channel = channel(id.getAsString());
                JsonObject listed = listed(channel);
                listed.addProperty("http_stream", baseUrl() + "stream/" + id.getAsString() + "/1.m3u8");
                listed.addProperty("rtmp_stream", "rtmp://127.0.0.1:" + http.getAddress().getPort() + "/live/" + id.getAsString() + "_1");
                channels.add(listed);
            }
            out.add("channels", channels);
            matches.add(out);
        }
        return matches.size() == 0 ? failure("No match found") : success(wrap("matches", matches));
    }

    private JsonObject leaguePass() {
        JsonArray items = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("matches")) {
            sorted.add(element.getAsJsonObject());
        }
        // Date and time are compared as joined strings, so the order is chronological only if the
        // data file writes them in a sortable form. Match type is not used here.
        sorted.sort((a, b) -> (str(a, "start_date") + str(a, "start_time")).compareTo(str(b, "start_date") + str(b, "start_time")));
        for (JsonObject match : sorted) {
            JsonArray channels = match.getAsJsonArray("channels");
            JsonObject item = new JsonObject();
            item.addProperty("start_date", str(match, "start_date"));
            item.addProperty("start_time", str(match, "start_time"));
            item.addProperty("name", str(match, "name"));
            item.addProperty("channel_name", channels.size() == 0 ? "" : str(channel(channels.get(0).getAsString()), "channel_name"));
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", items.size() == 0 ? 0 : 1);
        answer.add("msg", items);
        return answer;
    }

    /** Keys spelled as Constants.getOurAd reads them. */
    private JsonObject ourAd() {
        JsonObject ad = data.getAsJsonObject("our_ad");
        JsonObject options = new JsonObject();
        options.addProperty("show_a1d1s", str(ad, "show_ads"));
        options.addProperty("sh1ow_down1load_b1tn", str(ad, "show_download_btn"));
        // Image and link are joined to this server's base URL, and this server answers such paths
        // with 404 unless they end in .m3u8.
        options.addProperty("im1age_url", baseUrl() + str(ad, "image"));
        options.addProperty("link_to_op1en", baseUrl() + str(ad, "link"));
        JsonObject msg = new JsonObject();
        msg.add("a1d_options", options);
        JsonObject answer = new JsonObject();
        answer.addProperty("succe1ss", 1);
        answer.add("m1sg", msg);
        return answer;
    }

    private JsonObject version() {
        JsonObject msg = data.getAsJsonObject("version").deepCopy();
        // The install URL is made absolute in the same way, so it also points back at this server.
        msg.addProperty("install_url", baseUrl() + str(msg, "install_url"));
        return success(msg);
    }

    private JsonObject value(String key) {
        JsonObject msg = new JsonObject();
        msg.addProperty(key, str(data, key));
        return msg;
    }

    /** The ad settings, keyed as the app's Session stores them; the web-view link made absolute. */
    private JsonObject ads() {
        JsonObject msg = data.getAsJsonObject("ads").deepCopy();
        msg.addProperty("SES_WEBVIEW_AD_REDIRECT_LINK", baseUrl() + str(msg, "SES_WEBVIEW_AD_REDIRECT_LINK"));
        return msg;
    }

    private JsonObject channel(String id) {
        for (JsonElement element : data.getAsJsonArray("channels")) {
            if (str(element.getAsJsonObject(), "pk_id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String categoryName(String id) {
        for (JsonElement element : data.getAsJsonArray("categories")) {
            if (str(element.getAsJsonObject(), "id").equals(id)) {
                return str(element.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private String matchTypeImage(String id) {
        for (JsonElement element : data.getAsJsonArray("match_types")) {
            if (str(element.getAsJsonObject(), "pk_id").equals(id)) {
                return str(element.getAsJsonObject(), "img");
            }
        }
        return "";
    }

    private static String encrypted(String plain) {
        return Base64.getEncoder().encodeToString(crypt(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String str(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject success(JsonObject msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.add("msg", msg);
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 0);
        answer.addProperty("msg", message);
        return answer;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
