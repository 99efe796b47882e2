/*
 * Loads the JSON data file once in the constructor, from a path relative to the working directory,
 * and serves it from a loopback HttpServer on a cached thread pool; a port of 0 takes a free port,
 * which port() then reports. Each exchange goes through handle, which records the request in
 * requests before answering, then picks the answer by the last path segment and the decoded query.
 * All answers are built under the instance lock, so counter changes from count never interleave
 * with the readers that sort or list the same objects. A null answer, from an unknown page, an
 * unknown id or an unknown colour, gives a 404 with no body. A byte array is sent as a JPEG, and
 * any other answer is serialized by Gson as JSON. start must run before the app's first request,
 * since only it sets the proxy properties, and stop clears them again. main starts the server
 * without setting those properties in its own JVM, and can first put a redirect package name into
 * the settings.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's wallpaper backend, which can't be had here: a small HTTP server that
 * answers every address the app uses (serwery.php and each template its answer hands out) from the
 * data file backend.json and from what the app sends. It answers requests in absolute form for any
 * host, so the app reaches it through the JVM's http.proxyHost/http.proxyPort. Votes, downloads
 * and sets change its counters; images are JPEGs made on the fly at the wallpaper's size.
 *
 * Alone: java -cp target/test-classes:... backend.WallpaperBackend [port] [redirect-package]
 */
public class WallpaperBackend {

    public static final String BASE = "http://api.example/android_v3/";

    private final JsonObject data;
    private final HttpServer server;
    /** The path and query of every request, in order of arrival. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public WallpaperBackend(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/backend.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts serving and points this JVM's HTTP proxy at the server. */
    public WallpaperBackend start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The settings handed out by serwery.php (ads, redirect, download button). */
    public JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    public JsonObject wallpaper(int id) {
        for (JsonElement w : data.getAsJsonArray("wallpapers")) {
            if (w.getAsJsonObject().get("id").getAsInt() == id) return w.getAsJsonObject();
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String page = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
        Map<String, String> q = query(uri.getRawQuery());
        requests.add(page + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Object answer;
        synchronized (this) {
            switch (page) {
                case "serwery.php": answer = initial(); break;
                case "kategorie.php": answer = categories(); break;
                case "tapety.php": answer = wallpapers(Integer.parseInt(q.get("kat"))); break;
                case "suggest.php": answer = suggest(q.get("kraj")); break;
                case "szukaj.php": answer = search(q.get("q")); break;
                case "glosuj.php": answer = count(q.get("id"), "likes", "tak".equals(q.get("lubi")) ? 1 : -1); break;
                case "pobierz.php": answer = count(q.get("id"), "downloads", 1); break;
                case "ustaw.php": answer = count(q.get("id"), "sets", 1); break;
                case "polecane.php": answer = exitMessages(); break;
                case "powiadomienie.php": answer = notification(); break;
                case "img.php": answer = wallpaperImage(q); break;
                case "kat_img.php": answer = image(128, 128, color("categories", q.get("id"))); break;
                case "polecane_img.php": answer = image(600, 200, color("exitMessages", q.get("id"))); break;
                case "powiadomienie_img.php": answer = image(512, 256, data.getAsJsonObject("notification").get("color").getAsString()); break;
                default: answer = null;
            }
        }
        byte[] body;
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (answer instanceof byte[]) {
            body = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private JsonObject server(String host) {
        JsonObject s = new JsonObject();
        s.addProperty("adres", host);
        s.addProperty("list_category", BASE + "kategorie.php?kraj=[LANG]");
        s.addProperty("list_wallpapers", BASE + "tapety.php?kat=[ID]");
        s.addProperty("images_list", BASE + "img.php?id=[ID]&typ=list");
        s.addProperty("images_big", BASE + "img.php?id=[ID]&typ=big");
        s.addProperty("images_set_wallpapers", BASE + "img.php?id=[ID]&typ=set");
        s.addProperty("img_share", BASE + "img.php?id=[ID]&typ=share");
        s.addProperty("img_category", BASE + "kat_img.php?id=[ID]");
        s.addProperty("suggest", BASE + "suggest.php?kraj=[LANG]");
        s.addProperty("search", BASE + "szukaj.php?q=[SZUK]");
        s.addProperty("zglos_glosuj", BASE + "glosuj.php?id=[ID]&lubi=[LUBI]&gid=[GID]");
        s.addProperty("zglos_pobierz", BASE + "pobierz.php?id=[ID]&gid=[GID]");
        s.addProperty("zglos_ustaw_na_pulpit", BASE + "ustaw.php?id=[ID]&gid=[GID]");
        s.addProperty("polecane_wyjdz", BASE + "polecane.php?kraj=[LANG]&licznik=[LICZNIK]&gid=[GID]");
        return s;
    }

    /** This machine's own name, or localhost where it has none that resolves. */
    public static String machineName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    /** The initial answer: the servers to ping are names of this machine. */
    private JsonObject initial() {
        JsonObject answer = settings().deepCopy();
        answer.add("defaultServer", server("localhost"));
        JsonArray servers = new JsonArray();
        servers.add(server("localhost"));
        servers.add(server(machineName()));
        answer.add("servers", servers);
        answer.addProperty("notificationAddress", BASE + "powiadomienie.php?jezyk=[JEZYK]&gid=[GID]");
        return answer;
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private int parent(int category) {
        for (JsonObject c : all("categories")) {
            if (c.get("id").getAsInt() == category) return c.get("parent").getAsInt();
        }
        return -1;
    }

    /** Category 0 holds every wallpaper; a parent category holds those of its subcategories too. */
    private List<JsonObject> inCategory(int category) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : all("wallpapers")) {
            int c = w.get("category").getAsInt();
            if (category == 0 || c == category || parent(c) == category) list.add(w);
        }
        return list;
    }

    private JsonObject category(JsonObject c) {
        JsonObject out = new JsonObject();
        out.addProperty("Id", c.get("id").getAsInt());
        out.addProperty("N", c.get("name").getAsString());
        out.addProperty("G", c.get("color").getAsString());
        out.addProperty("I", String.valueOf(inCategory(c.get("id").getAsInt()).size()));
        return out;
    }

    private JsonObject categories() {
        JsonArray list = new JsonArray();
        for (JsonObject c : all("categories")) {
            if (c.get("parent").getAsInt() != -1) continue;
            JsonObject parent = category(c);
            JsonArray children = new JsonArray();
            for (JsonObject child : all("categories")) {
                if (child.get("parent").getAsInt() == c.get("id").getAsInt()) children.add(category(child));
            }
            parent.add("Subkat", children);
            list.add(parent);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("polaczenie", "ok");
        answer.add("Category", list);
        return answer;
    }

    /** The three orders of a category's wallpapers, each as five parallel arrays. */
    private JsonObject wallpapers(int category) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IdKat", String.valueOf(category));
        List<JsonObject> list = inCategory(category);
        list.sort(Comparator.comparing((JsonObject w) -> w.get("date").getAsString()).reversed());
        arrays(answer, "new_", list, "date");
        list.sort(Comparator.comparing((JsonObject w) -> w.get("likes").getAsInt()).reversed());
        arrays(answer, "like_", list, "likes");
        list.sort(Comparator.comparing((JsonObject w) -> w.get("downloads").getAsInt()).reversed());
        arrays(answer, "download_", list, "downloads");
        answer.addProperty("data_gen", java.time.LocalDate.now().toString());
        return answer;
    }

    private static void arrays(JsonObject answer, String prefix, List<JsonObject> list, String content) {
        String[] keys = {"ListaId", "X", "Y", "kadr", "tresc"};
        String[] fields = {"id", "x", "y", "frame", content};
        for (int i = 0; i < keys.length; i++) {
            JsonArray array = new JsonArray();
            for (JsonObject w : list) {
                array.add(i == 4 ? new com.google.gson.JsonPrimitive(w.get(fields[i]).getAsString()) : w.get(fields[i]));
            }
            answer.add(prefix + keys[i], array);
        }
    }

    private JsonObject suggest(String country) {
        JsonObject all = data.getAsJsonObject("suggest");
        JsonObject answer = new JsonObject();
        answer.add("suggest", all.has(country) ? all.get(country) : all.get("default"));
        return answer;
    }

    /** The wallpapers whose name or a tag holds the term, most downloaded first. */
    private JsonObject search(String term) {
        String t = term.toLowerCase(Locale.ROOT);
        Predicate<JsonObject> matches = w -> w.get("name").getAsString().toLowerCase(Locale.ROOT).contains(t)
                || w.get("tags").toString().toLowerCase(Locale.ROOT).contains(t);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : all("wallpapers")) if (!t.isEmpty() && matches.test(w)) found.add(w);
        found.sort(Comparator.comparing((JsonObject w) -> w.get("downloads").getAsInt()).reversed());
        JsonObject arrays = new JsonObject();
        arrays(arrays, "", found, "downloads");
        JsonObject answer = new JsonObject();
        answer.add("ids", arrays.get("ListaId"));
        answer.add("xs", arrays.get("X"));
        answer.add("ys", arrays.get("Y"));
        answer.add("frames", arrays.get("kadr"));
        answer.add("contents", arrays.get("tresc"));
        return answer;
    }

    private JsonObject count(String id, String counter, int by) {
        JsonObject w = wallpaper(Integer.parseInt(id));
        if (w == null) return null;
        w.addProperty(counter, w.get(counter).getAsInt() + by);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty(counter, w.get(counter).getAsInt());
        return answer;
    }

    private JsonArray exitMessages() {
        JsonArray answer = new JsonArray();
        for (JsonObject m : all("exitMessages")) {
            JsonObject message = new JsonObject();
            message.addProperty("img", BASE + "polecane_img.php?id=" + m.get("id").getAsInt());
            message.addProperty("adres", m.get("adres").getAsString());
            answer.add(message);
        }
        return answer;
    }

    private JsonObject notification() {
        JsonObject n = data.getAsJsonObject("notification");
        JsonObject answer = new JsonObject();
        answer.addProperty("nastepne_zapytanie_za", n.get("minutes").getAsInt());
        answer.addProperty("tresc", n.get("tresc").getAsString());
        answer.addProperty("zdjecie", BASE + "powiadomienie_img.php");
        return answer;
    }

    private String color(String key, String id) {
        for (JsonObject o : all(key)) {
            if (o.get("id").getAsString().equals(id)) return o.get("color").getAsString();
        }
        return null;
    }

    /** A wallpaper at its own size (a list thumbnail at a tenth), in a colour made from its id. */
    private byte[] wallpaperImage(Map<String, String> q) throws IOException {
        JsonObject w = wallpaper(Integer.parseInt(q.get("id")));
        if (w == null) return null;
        int scale = "list".equals(q.get("typ")) ? 10 : 1;
        int id = w.get("id").getAsInt();
        String rgb = String.format("%06X", Color.HSBtoRGB(id * 0.618f % 1, 0.6f, 0.9f) & 0xFFFFFF);
        return image(w.get("x").getAsInt() / scale, w.get("y").getAsInt() / scale, rgb);
    }

    /** A JPEG of the given size: the colour, with a darker band at the bottom. */
    private static byte[] image(int width, int height, String rgb) throws IOException {
        if (rgb == null) return null;
        Color color = new Color(Integer.parseInt(rgb, 16));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.darker());
        g.fillRect(0, height * 3 / 4, width, height / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        WallpaperBackend backend = new WallpaperBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) backend.settings().addProperty("blockAndRedirectPackageName", args[1]);
        backend.server.start();
        System.out.println("Wallpaper backend on 127.0.0.1:" + backend.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + backend.port());
    }
}
