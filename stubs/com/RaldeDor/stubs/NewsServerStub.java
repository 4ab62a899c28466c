/*
 * Stand-in for the news server, which this module cannot reach. A small HTTP server on the address
 * of MyUrls.BASE that computes each reply from the request and its own data file,
 * stubs/news-server-data.json, with Gson. The tests and the start run it in-process.
 */
package com.RaldeDor.stubs;

import com.RaldeDor.Util.MyUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class NewsServerStub {

    public static final int PAGE_SIZE = 2;
    private static NewsServerStub running;

    public final JsonObject data;
    /** The views newsAnalytics recorded: post_id, user_id, event_id, time. */
    public final List<JsonObject> views = new ArrayList<>();

    private NewsServerStub() throws IOException {
        try (FileReader reader = new FileReader("stubs/news-server-data.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        URI base = URI.create(MyUrls.BASE);
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once; later calls answer the running one. */
    public static synchronized NewsServerStub start() throws IOException {
        if (running == null) {
            running = new NewsServerStub();
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.startsWith("image/")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(0, 0, 16, 16);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            body = reply(path, params).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject reply(String path, Map<String, String> p) {
        JsonObject user = find("users", p.get("user_id"));
        String eventId = p.get("event_id");
        switch (path) {
            case "homeEvents": {
                if (user == null || !user.get("token").getAsString().equals(p.get("token"))) {
                    return refuse("Your session has expired, please login again");
                }
                JsonObject result = new JsonObject();
                JsonArray events = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("events")) {
                    events.add(find("events", id.getAsString()));
                }
                result.addProperty("note_status", notificationsOf(p).size() > 0 ? "1" : "0");
                result.add("events", events);
                return ok(result);
            }
            case "newsKeywords": {
                JsonArray tags = new JsonArray();
                for (JsonElement tag : data.getAsJsonArray("tags")) {
                    String tagId = str(tag, "id");
                    if (!news(n -> str(n, "event_id").equals(eventId) && str(n, "tag_id").equals(tagId)).isEmpty()) {
                        tags.add(tag);
                    }
                }
                return ok(tags);
            }
            case "myNews": {
                List<String> keywords = Arrays.asList(p.getOrDefault("keywords", "").split("\\s*,\\s*"));
                return page(news(n -> str(n, "event_id").equals(eventId)
                        && keywords.contains(str(find("tags", str(n, "tag_id")), "tag"))), p);
            }
            case "topNews":
                if (user == null) {
                    return refuse("Unknown user");
                }
                return page(news(n -> user.getAsJsonArray("events").contains(n.get("event_id"))), p);
            case "topNewsListing": {
                List<String> tagIds = Arrays.asList(p.getOrDefault("tag_ids", "").split(","));
                return page(news(n -> tagIds.contains(str(n, "tag_id"))), p);
            }
            case "newsNotifications": {
                JsonObject result = ok(null);
                result.add("notifications", notificationsOf(p));
                return result;
            }
            case "newsDetail": {
                JsonObject news = find("news", p.get("news_id"));
                if (news == null) {
                    return refuse("News not found");
                }
                JsonObject post = post(news);
                post.add("related_posts", new JsonArray());
                for (JsonObject related : news(n -> str(n, "tag_id").equals(str(news, "tag_id")) && n != news)) {
                    post.getAsJsonArray("related_posts").add(post(related));
                }
                return ok(post);
            }
            case "newsAnalytics": {
                JsonObject result = ok(null);
                String lastId = p.get("last_id");
                if (lastId == null) {
                    JsonObject view = new JsonObject();
                    for (String key : new String[]{"post_id", "user_id", "event_id", "time"}) {
                        view.addProperty(key, p.get(key));
                    }
                    views.add(view);
                    result.addProperty("id", String.valueOf(views.size()));
                } else {
                    views.get(Integer.parseInt(lastId) - 1).addProperty("time", p.get("time"));
                    result.addProperty("last_id", lastId);
                }
                return result;
            }
            default:
                return refuse("Unknown request " + path);
        }
    }

    private JsonArray notificationsOf(Map<String, String> p) {
        JsonArray result = new JsonArray();
        for (JsonElement n : data.getAsJsonArray("notifications")) {
            if (str(n, "user_id").equals(p.get("user_id")) && (!p.containsKey("event_id") || str(n, "event_id").equals(p.get("event_id")))) {
                result.add(n);
            }
        }
        return result;
    }

    /** The news posts that match, newest first. */
    private List<JsonObject> news(Predicate<JsonObject> matches) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement n : data.getAsJsonArray("news")) {
            if (matches.test(n.getAsJsonObject())) {
                result.add(n.getAsJsonObject());
            }
        }
        result.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return result;
    }

    /** A post as the app reads it: its tag's name and an image address on this server. */
    private JsonObject post(JsonObject news) {
        JsonObject post = news.deepCopy();
        post.addProperty("tag", str(find("tags", str(news, "tag_id")), "tag"));
        post.addProperty("image", MyUrls.BASE + "image/" + str(news, "id"));
        return post;
    }

    private JsonObject page(List<JsonObject> news, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(news.size(), page * PAGE_SIZE); i++) {
            items.add(post(news.get(i)));
        }
        JsonObject result = ok(items);
        result.addProperty("total_page", (news.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return result;
    }

    public JsonObject find(String table, String id) {
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (str(row, "id").equals(id)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonElement row, String key) {
        return row.getAsJsonObject().get(key).getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("success", "true");
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static JsonObject refuse(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", "false");
        result.addProperty("message", message);
        return result;
    }
}
