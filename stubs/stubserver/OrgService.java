// Stand-in for the app's organisation (contacts) server, which cannot be had here: the people of
// the company (by uid or employee id; "fields: min" gives what lists show, else the whole card),
// their cards' extra info, the access rights of the app's users, their contacts (followed people,
// kept per user in memory) and photos (PNGs drawn at start for those with a photoColor). Seeded
// from org.json in the data folder, else from stubs/stubserver/org.json. Routes under /contacts/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class OrgService implements StubServer.Service {

    static final int NOT_FOUND = 404;
    private static final List<String> MIN_FIELDS = Arrays.asList("uid", "appkey", "empId", "deptId", "cn", "en", "name",
            "departmentname", "positionname", "photo", "timestamp");

    private JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> contacts = new ConcurrentHashMap<>();
    private File photos;

    @Override
    public void register(StubServer server) throws IOException {
        File file = new File(server.dataDir(), "org.json");
        if (!file.exists()) {
            file = new File("stubs/stubserver/org.json");
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            seed = StubServer.GSON.fromJson(reader, JsonObject.class);
        }
        photos = new File(server.dataDir(), "org/photos");
        photos.mkdirs();
        String appkey = seed.get("appkey").getAsString();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!user.has("appkey")) {
                user.addProperty("appkey", appkey);
            }
            if (user.has("photoColor")) {
                File photo = new File(photos, user.get("uid").getAsString() + ".png");
                drawPhoto(photo, Integer.parseInt(user.get("photoColor").getAsString(), 16));
                user.addProperty("photo", "http://localhost:" + server.httpPort() + "/contacts/photo/" + photo.getName());
                user.addProperty("timestamp", photo.lastModified());
            }
            users.put(user.get("uid").getAsString(), user);
        }
        server.route("/contacts/", this::handle);
    }

    private static void drawPhoto(File file, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/contacts/".length());
        Map<String, String> p = StubServer.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            p.putAll(StubServer.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        boolean min = "min".equals(exchange.getRequestHeaders().getFirst("fields"));
        if (path.startsWith("photo/")) {
            sendPhoto(exchange, new File(photos, new File(path).getName()));
            return;
        }
        JsonObject user;
        switch (path) {
            case "user/get":
                user = find(p.get("uid"), p.get("appkey"));
                reply(exchange, user == null ? null : view(user, min));
                break;
            case "user/getByEmpId":
                user = byEmpId(p.get("empId"));
                reply(exchange, user == null ? null : view(user, min));
                break;
            case "user/list":
                JsonArray list = new JsonArray();
                for (String uid : p.getOrDefault("uids", "").split(",")) {
                    user = find(uid, null);
                    if (user != null) {
                        list.add(view(user, min));
                    }
                }
                reply(exchange, list);
                break;
            case "user/access":
                reply(exchange, seed.get("access"));
                break;
            case "user/extInfo":
                user = find(p.get("uid"), p.get("appkey"));
                JsonObject ext = null;
                if (user != null) {
                    ext = new JsonObject();
                    ext.add("sign", user.get("signature"));
                    ext.add("headPhoto", user.get("photo"));
                }
                reply(exchange, ext);
                break;
            case "user/detailAccess":
                user = byEmpId(p.get("empId"));
                JsonObject access = null;
                if (user != null) {
                    access = new JsonObject();
                    access.add("cacheInterval", seed.get("cacheInterval"));
                    access.add("hiddenFields", user.get("hidden"));
                }
                reply(exchange, access);
                break;
            case "contact/list":
                JsonArray followed = new JsonArray();
                for (String key : contacts.getOrDefault(p.get("uid") + "/" + p.get("appkey"), new LinkedHashSet<>())) {
                    followed.add(view(users.get(key.substring(0, key.indexOf('/'))), true));
                }
                reply(exchange, followed);
                break;
            case "contact/add":
            case "contact/remove":
                user = find(p.get("contactUid"), p.get("contactAppkey"));
                if (user == null || p.get("uid") == null) {
                    reply(exchange, null);
                    return;
                }
                Set<String> own = contacts.computeIfAbsent(p.get("uid") + "/" + p.get("appkey"), k -> ConcurrentHashMap.newKeySet());
                String key = user.get("uid").getAsString() + "/" + user.get("appkey").getAsString();
                if (path.equals("contact/add")) {
                    own.add(key);
                } else {
                    own.remove(key);
                }
                reply(exchange, new JsonObject());
                break;
            default:
                StubServer.send(exchange, 404, StubServer.result(NOT_FOUND, "no route " + path, null));
        }
    }

    private JsonObject find(String uid, String appkey) {
        JsonObject user = uid == null ? null : users.get(uid);
        if (user == null || (appkey != null && !appkey.isEmpty() && !appkey.equals(user.get("appkey").getAsString()))) {
            return null;
        }
        return user;
    }

    private JsonObject byEmpId(String empId) {
        for (JsonObject user : users.values()) {
            if (user.get("empId").getAsString().equals(empId)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject view(JsonObject user, boolean min) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!field.getKey().equals("photoColor") && !field.getKey().equals("hidden") && (!min || MIN_FIELDS.contains(field.getKey()))) {
                view.add(field.getKey(), field.getValue());
            }
        }
        return view;
    }

    /** The data, or "not found" where there is none. */
    private static void reply(HttpExchange exchange, JsonElement data) throws IOException {
        StubServer.send(exchange, 200, data == null ? StubServer.result(NOT_FOUND, "not found", null) : StubServer.result(0, "ok", data));
    }

    private static void sendPhoto(HttpExchange exchange, File photo) throws IOException {
        if (!photo.isFile()) {
            StubServer.send(exchange, 404, StubServer.result(NOT_FOUND, "no photo", null));
            return;
        }
        byte[] bytes = Files.readAllBytes(photo.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
