// Stand-in for the app's feed server, whose hosts do not exist here. A small HTTP server on
// 127.0.0.1 that answers by path, whatever the host, so the app's URLs stay as they are and the
// JVM's http.proxyHost / http.proxyPort settings (proxyHere) send the app and Picasso to it.
// It reads its JSON data file at every request and computes each answer from it:
//   /apis/Posts/categories                 all "Categories"
//   /apis/Posts/news?categoryId=&pageId=   "Posts" (of that CategoryId when given), PAGE_SIZE a
//                                          page, with total_pages; an empty page has status "0"
//   /apis/Posts/live_score, points_table   the one post under "live_score" / "points_table"
//   any other path                         the file of that name beside the data file (pictures)
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedServer {
    public static final int PAGE_SIZE = 30;

    private final Path data;
    private final HttpServer server;

    public FeedServer(Path data) throws IOException {
        this.data = data.toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Points the JVM's HTTP proxy setting at this server. */
    public void proxyHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject feed = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
            switch (path) {
                case "/apis/Posts/categories":
                    JSONArray categories = feed.getJSONArray("Categories");
                    send(exchange, envelope(categories.length() > 0, "Categories", categories));
                    break;
                case "/apis/Posts/news":
                    send(exchange, news(feed.getJSONArray("Posts"), query.get("categoryId"), query.get("pageId")));
                    break;
                case "/apis/Posts/live_score":
                case "/apis/Posts/points_table":
                    JSONObject post = feed.optJSONObject(path.substring("/apis/Posts/".length()));
                    send(exchange, envelope(post != null, "Posts", post));
                    break;
                default:
                    Path file = data.resolveSibling(path.substring(path.lastIndexOf('/') + 1));
                    if (!Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "image/png");
                        send(exchange, Files.readAllBytes(file));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static JSONObject news(JSONArray posts, String categoryId, String pageId) throws Exception {
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (categoryId == null || categoryId.equals(post.optString("CategoryId"))) {
                chosen.put(post);
            }
        }
        int page = pageId == null ? 1 : Integer.parseInt(pageId);
        JSONArray onPage = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(chosen.length(), page * PAGE_SIZE); i++) {
            onPage.put(chosen.get(i));
        }
        JSONObject answer = envelope(onPage.length() > 0, "Posts", onPage);
        answer.getJSONObject("data").put("total_pages", String.valueOf((chosen.length() + PAGE_SIZE - 1) / PAGE_SIZE));
        return answer;
    }

    private static JSONObject envelope(boolean found, String key, Object value) throws Exception {
        JSONObject data = new JSONObject().put("status", found ? "1" : "0");
        if (found) {
            data.put(key, value);
        }
        return new JSONObject().put("meta", new JSONObject().put("status", "200")).put("data", data);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
