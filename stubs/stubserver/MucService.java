// Stand-in for the login (MUC) server under /muc/, and the device binding of the MDM server under
// /mdm/. Accounts are "uid" or "uid^domain" (the tenant domain must be the seed's); it checks the
// app key, the request's sign (MD5 of the sorted key=value pairs) and the password (DES under the
// app key's first 8 bytes, Base64), issues access tokens and token passwords (for automatic logins),
// asks for a device binding on a device it has not seen for the user, and keeps the bindings, token
// passwords, signatures and photos in the data folder. WeChat's code exchange is stood in for: a
// WeChat authorisation code stands for the WeChat account (openid) that gave it, and the seed links
// openids to users. Seeded from muc.json in the data folder, else from stubs/stubserver/muc.json.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.GSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class MucService implements StubServer.Service {
    static final int BAD_REQUEST = 61001;
    static final int SIGN_INVALID = 61002;
    static final int PASSWORD_WRONG = 61003;
    static final int ACCOUNT_UNKNOWN = 61008;
    static final int TOKEN_PASSWORD_INVALID = 61018;
    /** One of the codes the app takes for an expired access token (ErrorHandler.EXPIRE_CODE). */
    static final int TOKEN_INVALID = 60004;

    private JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** access token -> {uid, deviceId} of the login that got it */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** what is kept across restarts: bindings (uid -> device ids), tokenPwds, signatures, photos */
    private JsonObject state;
    private File stateFile;
    private File photos;

    @Override
    public void register(StubServer server) throws IOException {
        File file = new File(server.dataDir(), "muc.json");
        seed = GSON.fromJson(new String(Files.readAllBytes((file.exists() ? file : new File("stubs/stubserver/muc.json")).toPath()), UTF_8), JsonObject.class);
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("uid").getAsString(), user.getAsJsonObject());
        }
        File dir = new File(server.dataDir(), "muc");
        photos = new File(dir, "photos");
        photos.mkdirs();
        stateFile = new File(dir, "state.json");
        state = stateFile.exists() ? GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), UTF_8), JsonObject.class) : new JsonObject();
        for (String part : new String[]{"bindings", "tokenPwds", "signatures", "photos"}) {
            if (!state.has(part)) {
                state.add(part, new JsonObject());
            }
        }
        server.route("/muc/", this::muc);
        server.route("/mdm/deviceBind/bind", this::bind);
    }

    private synchronized void muc(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/muc/".length());
        if (path.startsWith("photo/")) {
            sendFile(ex, new File(photos, new File(path).getName()));
            return;
        }
        if (path.equals("login/href")) {
            reply(ex, 0, "ok", seed.get("hrefs"));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("emp/uploadPhoto")) {
            uploadPhoto(ex, body);
            return;
        }
        Map<String, String> form = StubServer.params(new String(body, UTF_8));
        switch (path) {
            case "emp/login":
            case "ext/login":
            case "idm/getIDMSingleSignOnInfo":
                if (!seed.get("appKey").getAsString().equals(form.get("appKey"))) {
                    reply(ex, BAD_REQUEST, "unknown app key", null);
                } else if (!sign(form).equals(form.get("sign"))) {
                    reply(ex, SIGN_INVALID, "sign does not match", null);
                } else if (path.equals("emp/login")) {
                    login(ex, form);
                } else if (path.equals("ext/login")) {
                    extLogin(ex, form);
                } else {
                    idm(ex, form);
                }
                return;
            default:
        }
        JsonObject user = userOf(ex);
        if (user == null) {
            reply(ex, TOKEN_INVALID, "access token invalid", null);
            return;
        }
        switch (path) {
            case "emp/get":
                reply(ex, 0, "ok", view(user));
                break;
            case "emp/updateSignature":
                state.getAsJsonObject("signatures").addProperty(uid(user), form.getOrDefault("signature", ""));
                save();
                reply(ex, 0, "ok", "ok");
                break;
            default:
                StubServer.send(ex, 404, StubServer.result(404, "no route " + path, null));
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject user = account(form.get("account"));
        if (user == null) {
            reply(ex, ACCOUNT_UNKNOWN, "account does not exist", null);
            return;
        }
        String password = String.valueOf(form.get("password"));
        if ("1".equals(form.get("passwordType"))) {
            if (!password.equals(tokenPwd(user, false))) {
                reply(ex, TOKEN_PASSWORD_INVALID, "password no longer valid, log in again", null);
                return;
            }
        } else {
            String plain = "true".equals(form.get("encrypt")) ? desDecrypt(password) : password;
            if (!user.get("password").getAsString().equals(plain)) {
                reply(ex, PASSWORD_WRONG, "wrong password", null);
                return;
            }
        }
        loggedIn(ex, user, form);
    }

    private void extLogin(HttpExchange ex, Map<String, String> form) throws IOException {
        for (JsonObject user : users.values()) {
            // The authorisation code is compared straight with the seeded "wechat" value, so one
            // fixed code logs the user in again and again. WeChat's own codes are issued fresh for
            // each authorisation, work only once, expire within minutes, and must be exchanged
            // with WeChat to learn the openid.
            if (user.has("wechat") && user.get("wechat").getAsString().equals(form.get("authorizationCode"))) {
                loggedIn(ex, user, form);
                return;
            }
        }
        reply(ex, ACCOUNT_UNKNOWN, "no account is linked to this WeChat account", null);
    }

    private void loggedIn(HttpExchange ex, JsonObject user, Map<String, String> form) throws IOException {
        String token = UUID.randomUUID().toString();
        String device = form.getOrDefault("deviceId", "");
        tokens.put(token, new String[]{uid(user), device});
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", token);
        data.add("userInfo", view(user));
        JsonObject tokenPwdInfo = new JsonObject();
        tokenPwdInfo.addProperty("tokenPwd", tokenPwd(user, "true".equals(form.get("createTokenPwd"))));
        data.add("tokenPwdInfo", tokenPwdInfo);
        JsonArray bound = state.getAsJsonObject("bindings").getAsJsonArray(uid(user));
        data.addProperty("doDeviceBind", bound == null || !bound.contains(GSON.toJsonTree(device)));
        reply(ex, 0, "ok", data);
    }

    /** The IDM ticket, for the account and its kept password (as the app keeps it, AES under "MdCipher"). */
    private void idm(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject user = account(form.get("account"));
        String password = mdCipherDecrypt(String.valueOf(form.get("password")));
        if (user == null || password == null || !(password.equals(user.get("password").getAsString()) || password.equals(tokenPwd(user, false)))) {
            reply(ex, PASSWORD_WRONG, "account or password wrong", null);
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("siamtgt", "TGT-" + UUID.randomUUID());
        reply(ex, 0, "ok", info);
    }

    private void bind(HttpExchange ex) throws IOException {
        synchronized (this) {
            String[] login = tokens.get(ex.getRequestHeaders().getFirst("accessToken"));
            if (login == null) {
                reply(ex, TOKEN_INVALID, "access token invalid", null);
                return;
            }
            JsonObject bindings = state.getAsJsonObject("bindings");
            if (!bindings.has(login[0])) {
                bindings.add(login[0], new JsonArray());
            }
            if (!bindings.getAsJsonArray(login[0]).contains(GSON.toJsonTree(login[1]))) {
                bindings.getAsJsonArray(login[0]).add(login[1]);
                save();
            }
            reply(ex, 0, "ok", null);
        }
    }

    /** A multipart form: the "accessToken" part and the photo in the "file" part. */
    private void uploadPhoto(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String token = null;
        byte[] photo = null;
        for (String part : new String(body, ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (head.contains("name=\"accessToken\"")) {
                token = content;
            } else if (head.contains("name=\"file\"")) {
                photo = content.getBytes(ISO_8859_1);
            }
        }
        String[] login = tokens.get(token);
        if (login == null || photo == null) {
            reply(ex, login == null ? TOKEN_INVALID : BAD_REQUEST, login == null ? "access token invalid" : "no photo", null);
            return;
        }
        Files.write(new File(photos, login[0] + ".png").toPath(), photo);
        state.getAsJsonObject("photos").addProperty(login[0], "http://" + ex.getRequestHeaders().getFirst("Host") + "/muc/photo/" + login[0] + ".png");
        save();
        reply(ex, 0, "ok", new JsonObject());
    }

    /** The user of "uid" or "uid^domain" (the seed's domain only). */
    private JsonObject account(String account) {
        if (account == null) {
            return null;
        }
        int at = account.indexOf('^');
        if (at >= 0 && !account.substring(at + 1).equalsIgnoreCase(seed.get("domain").getAsString())) {
            return null;
        }
        return users.get((at >= 0 ? account.substring(0, at) : account).toLowerCase());
    }

    private JsonObject userOf(HttpExchange ex) {
        String[] login = tokens.get(ex.getRequestHeaders().getFirst("accessToken"));
        return login == null ? null : users.get(login[0]);
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** The user's token password; a new one is made when none is kept and create is true. */
    private String tokenPwd(JsonObject user, boolean create) throws IOException {
        JsonObject tokenPwds = state.getAsJsonObject("tokenPwds");
        if (!tokenPwds.has(uid(user)) && create) {
            tokenPwds.addProperty(uid(user), UUID.randomUUID().toString().replace("-", ""));
            save();
        }
        return tokenPwds.has(uid(user)) ? tokenPwds.get(uid(user)).getAsString() : null;
    }

    /** The user as the app sees it (no password, no WeChat link). */
    private JsonObject view(JsonObject user) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"uid", "empId", "name", "employeeNumber", "userDeptInfoList"}) {
            view.add(field, user.get(field));
        }
        view.add("headPhoto", state.getAsJsonObject("photos").get(uid(user)));
        return view;
    }

    private String desDecrypt(String text) {
        byte[] key = Arrays.copyOf(seed.get("appKey").getAsString().getBytes(UTF_8), 8);
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String mdCipherDecrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("MdCipher".getBytes(UTF_8)), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** MD5 (hex) of the parameters but "sign" as key=value pairs in key order, joined by "&". */
    private static String sign(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toString().getBytes(UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() throws IOException {
        Files.write(stateFile.toPath(), GSON.toJson(state).getBytes(UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        StubServer.send(ex, 200, StubServer.result(code, msg, data));
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            StubServer.send(ex, 404, StubServer.result(404, "no photo", null));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
