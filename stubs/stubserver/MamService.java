// Stand-in for the MAM (app store) server that the app's MapRestClient and SysRestClient call, under
// /mam/: the module catalogue with each user's favourites (in memory, in their order), module
// details, the modules' bundles (zips holding an index.html, built at start), the app's releases
// and update packages (with an X-Md5 header), the commands waiting for a device, feedback (files
// kept under the data folder) and the app-store login with its signature check.
// Seeded from stubs/stubserver/mam/modules.json (read from the project's folder).
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.GSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class MamService implements StubServer.Service {
    static final File SEED = new File("stubs/stubserver/mam/modules.json");
    /** 30004 is one of the codes the app takes for an expired access token. */
    static final int TOKEN_INVALID = 30004;
    static final int LOGIN_FAILED = 40001;
    static final int SIGN_INVALID = 40002;
    static final int NOT_FOUND = 40004;

    private JsonObject seed;
    private final Map<String, JsonObject> modules = new HashMap<>();
    /** Bundles and update packages by their path under /mam/. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> favorites = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> secretKeys = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private File feedbackDir;

    @Override
    public void register(StubServer server) throws IOException {
        seed = GSON.fromJson(new String(Files.readAllBytes(SEED.toPath()), UTF_8), JsonObject.class);
        for (JsonElement category : seed.getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("modules")) {
                JsonObject module = element.getAsJsonObject();
                String name = module.get("name").getAsString();
                byte[] zip = zip("index.html", "<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>"
                        + name + " " + module.get("version").getAsString() + "</h1></body></html>");
                files.put(bundlePath(module), zip);
                module.addProperty("size", (zip.length + 1023) / 1024);
                modules.put(module.get("identifier").getAsString(), module);
            }
        }
        for (Map.Entry<String, JsonElement> app : seed.getAsJsonObject("apps").entrySet()) {
            for (JsonElement release : app.getValue().getAsJsonArray()) {
                JsonObject r = release.getAsJsonObject();
                files.put(packagePath(app.getKey(), r), zip("release.txt", app.getKey() + " " + r.get("version").getAsString()));
            }
        }
        if (seed.has("splashAd")) {
            files.put("ad/splash.png", png(Integer.parseInt(seed.getAsJsonObject("splashAd").get("color").getAsString(), 16)));
        }
        feedbackDir = new File(server.dataDir(), "mam/feedback");
        server.route("/mam/", this::handle);
    }

    private static String bundlePath(JsonObject module) {
        return "bundle/" + module.get("identifier").getAsString() + "/" + module.get("buildNo").getAsString() + ".zip";
    }

    private static String packagePath(String appKey, JsonObject release) {
        return "app/package/" + appKey + "/" + release.get("build").getAsInt() + ".apk";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/mam/".length());
        byte[] file = files.get(path);
        if (file != null) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().set("X-Md5", md5(file));
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        synchronized (this) {
            api(ex, path, StubServer.params(ex.getRequestURI().getRawQuery()), "http://" + ex.getRequestHeaders().getFirst("Host") + "/mam/");
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> query, String base) throws IOException {
        switch (path) {
            case "widget/free":
                if (!seed.getAsJsonObject("apps").has(String.valueOf(query.get("appKey")))) {
                    reply(ex, NOT_FOUND, "unknown app", null);
                } else {
                    reply(ex, 0, null, catalogue(null, false, base));
                }
                return;
            case "user/login":
            case "user/autoLogin":
                login(ex, path.equals("user/autoLogin"));
                return;
            case "app/checkUpdate":
                checkUpdate(ex, base);
                return;
            case "ad/splash":
                JsonObject ad = null;
                if (seed.has("splashAd")) {
                    ad = new JsonObject();
                    ad.addProperty("image", base + "ad/splash.png");
                }
                reply(ex, 0, null, ad);
                return;
            case "device/waitingExecute":
                JsonElement waiting = seed.getAsJsonObject("commands").remove(String.valueOf(query.get("deviceId")));
                reply(ex, 0, null, waiting == null ? new JsonArray() : waiting);
                return;
            default:
        }
        String token = ex.getRequestHeaders().getFirst("accessToken");
        // A token from the login server, which this stand-in cannot check, stands for the uid sent.
        String user = token == null || token.isEmpty() ? null
                : tokens.getOrDefault(token, ex.getRequestHeaders().getFirst("uid"));
        if (user == null) {
            reply(ex, TOKEN_INVALID, "access token missing or invalid", null);
            return;
        }
        switch (path) {
            case "widget/list":
                reply(ex, 0, null, catalogue(user, "true".equals(query.get("withCard")), base));
                break;
            case "widget/detail":
                JsonObject module = modules.get(query.get("identifier"));
                reply(ex, 0, null, module == null ? null : describe(module, user, false, base));
                break;
            case "favorite/add":
            case "favorite/remove":
            case "favorite/sort":
                favorite(ex, user, path.substring("favorite/".length()));
                break;
            case "feedback/add":
                feedback(ex, user);
                break;
            case "widget/taskCount":
                JsonObject tasksOf = modules.get(query.get("identifier"));
                reply(ex, 0, null, tasksOf != null && tasksOf.has("tasks") ? tasksOf.get("tasks").getAsString() : "0");
                break;
            default:
                StubServer.send(ex, 404, StubServer.result(404, "no such route: " + path, null));
        }
    }

    /** The user's favourites; before the first change (or without a user) the seed's. */
    private List<String> favoritesOf(String user) {
        List<String> defaults = new ArrayList<>();
        seed.getAsJsonArray("favorites").forEach(id -> defaults.add(id.getAsString()));
        return user == null ? defaults : favorites.computeIfAbsent(user, u -> defaults);
    }

    private JsonObject describe(JsonObject module, String user, boolean withCard, String base) {
        JsonObject copy = module.deepCopy();
        if (!withCard) {
            copy.remove("card");
        }
        copy.addProperty("displayType", favoritesOf(user).contains(module.get("identifier").getAsString()) ? 2 : 0);
        copy.addProperty("bundle", base + bundlePath(module));
        return copy;
    }

    private JsonObject catalogue(String user, boolean withCard, String base) {
        JsonArray categories = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            category.add("name", element.getAsJsonObject().get("name"));
            JsonArray list = new JsonArray();
            for (JsonElement module : element.getAsJsonObject().getAsJsonArray("modules")) {
                list.add(describe(module.getAsJsonObject(), user, withCard, base));
            }
            category.add("modules", list);
            categories.add(category);
        }
        JsonObject data = new JsonObject();
        data.add("categories", categories);
        return data;
    }

    /** add, remove, or sort: the favourites named come first in that order, the others after. */
    private void favorite(HttpExchange ex, String user, String action) throws IOException {
        String[] ids = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), UTF_8), String[].class);
        for (String id : ids) {
            if (!modules.containsKey(id)) {
                reply(ex, NOT_FOUND, "unknown module " + id, null);
                return;
            }
        }
        List<String> mine = favoritesOf(user);
        List<String> named = Arrays.asList(ids);
        if (action.equals("add")) {
            named.stream().filter(id -> !mine.contains(id)).distinct().forEach(mine::add);
        } else if (action.equals("remove")) {
            mine.removeAll(named);
        } else {
            List<String> order = new ArrayList<>();
            named.stream().filter(mine::contains).distinct().forEach(order::add);
            mine.stream().filter(id -> !order.contains(id)).forEach(order::add);
            mine.clear();
            mine.addAll(order);
        }
        reply(ex, 0, null, mine);
    }

    private void checkUpdate(HttpExchange ex, String base) throws IOException {
        String appKey = ex.getRequestHeaders().getFirst("appKey");
        JsonArray releases = appKey == null ? null : seed.getAsJsonObject("apps").getAsJsonArray(appKey);
        if (releases == null) {
            reply(ex, NOT_FOUND, "unknown app", null);
            return;
        }
        JsonObject latest = null;
        for (JsonElement release : releases) {
            if (latest == null || release.getAsJsonObject().get("build").getAsInt() > latest.get("build").getAsInt()) {
                latest = release.getAsJsonObject();
            }
        }
        JsonObject version = latest.deepCopy();
        version.addProperty("bundle", base + packagePath(appKey, latest));
        JsonObject data = new JsonObject();
        data.add("latestVersion", version);
        reply(ex, 0, null, data);
    }

    /** pwdLogin (username, password DES-encrypted with the app key) or autoLogin (secretKey). */
    private void login(HttpExchange ex, boolean auto) throws IOException {
        Map<String, String> form = StubServer.params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        String sign = form.remove("sign");
        if (sign == null || !sign.equals(sign(form))) {
            reply(ex, SIGN_INVALID, "signature does not match", null);
            return;
        }
        JsonObject account = null;
        if (auto) {
            account = account(secretKeys.remove(String.valueOf(form.get("secretKey"))));
        } else if (!seed.getAsJsonObject("apps").has(String.valueOf(form.get("appKey")))) {
            reply(ex, NOT_FOUND, "unknown app", null);
            return;
        } else {
            String password = form.get("password");
            if ("true".equals(form.get("encrypt"))) {
                password = decrypt(form.get("appKey"), password);
            }
            JsonObject named = account(form.get("username"));
            if (named != null && named.get("password").getAsString().equals(password)) {
                account = named;
            }
        }
        if (account == null) {
            reply(ex, LOGIN_FAILED, auto ? "sign in again" : "wrong account or password", null);
            return;
        }
        String username = account.get("username").getAsString();
        String token = UUID.randomUUID().toString();
        String secretKey = UUID.randomUUID().toString();
        tokens.put(token, username);
        secretKeys.put(secretKey, username);
        JsonObject extras = new JsonObject();
        extras.add("positionName", account.get("positionName"));
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("username", username);
        userInfo.add("name", account.get("name"));
        userInfo.add("extras", extras);
        JsonObject privileges = new JsonObject();
        privileges.add("roles", account.get("roles"));
        JsonObject data = new JsonObject();
        data.addProperty("secretKey", secretKey);
        data.addProperty("accessToken", token);
        data.add("userInfo", userInfo);
        data.add("privileges", privileges);
        reply(ex, 0, null, data);
    }

    private JsonObject account(String username) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Feedback: the "content" part and the files, which are kept under the data folder. */
    private void feedback(HttpExchange ex, String user) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        JsonObject entry = new JsonObject();
        entry.addProperty("user", user);
        JsonArray saved = new JsonArray();
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            byte[] data = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                File target = new File(feedbackDir, (feedback.size() + 1) + "-" + new File(fileName.group(1)).getName());
                feedbackDir.mkdirs();
                Files.write(target.toPath(), data);
                saved.add(target.getName());
            } else if (headers.contains("name=\"content\"")) {
                entry.addProperty("content", new String(data, UTF_8));
            }
        }
        entry.add("files", saved);
        feedback.add(entry);
        reply(ex, 0, null, entry);
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        StubServer.send(ex, 200, StubServer.result(code, msg, data));
    }

    /** The app's request signature: MD5 of "key=value" pairs in key order joined by "&". */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text.toString().getBytes(UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's DES (ECB, PKCS5) under the first 8 bytes of the app key, Base64; null if it fails. */
    private static String decrypt(String appKey, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(appKey.getBytes(UTF_8), 8), "DES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A small picture in one colour. */
    private static byte[] png(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(360, 640, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }
}
