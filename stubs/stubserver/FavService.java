// Stand-in for the app's favourites server, which cannot be had here: each user's favourites (a
// message kept with where it came from), in memory. Routes under /favorites/, the user as "uid":
// list?types=&keyword= (newest first; types: sub types joined by ",", none for all; keyword: in
// the message, its sender's or the session's name), add (the body: the favourite; answers it with
// its id and time) and delete?id=.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FavService implements StubServer.Service {

    private final Map<String, List<JsonObject>> favorites = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.route("/favorites/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange.getRequestURI().getRawQuery());
        String uid = p.get("uid");
        if (uid == null || uid.isEmpty()) {
            StubServer.send(exchange, 200, StubServer.result(401, "no user", null));
            return;
        }
        List<JsonObject> own = favorites.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        switch (exchange.getRequestURI().getPath()) {
            case "/favorites/list":
                List<String> types = p.containsKey("types") && !p.get("types").isEmpty() ? Arrays.asList(p.get("types").split(",")) : null;
                String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject favorite : own) {
                    if ((types == null || types.contains(favorite.get("type").getAsString())) && text(favorite).contains(keyword)) {
                        found.add(0, favorite);
                    }
                }
                StubServer.send(exchange, 200, StubServer.result(0, "ok", found));
                break;
            case "/favorites/add":
                JsonObject favorite = StubServer.body(exchange);
                favorite.addProperty("id", UUID.randomUUID().toString());
                favorite.addProperty("time", System.currentTimeMillis());
                own.add(favorite);
                StubServer.send(exchange, 200, StubServer.result(0, "ok", favorite));
                break;
            case "/favorites/delete":
                boolean removed = own.removeIf(f -> f.get("id").getAsString().equals(p.get("id")));
                StubServer.send(exchange, 200, removed ? StubServer.result(0, "ok", null) : StubServer.result(404, "no such favourite", null));
                break;
            default:
                StubServer.send(exchange, 404, StubServer.result(404, "no such route", null));
        }
    }

    private static String text(JsonObject favorite) {
        JsonObject message = favorite.getAsJsonObject("message");
        StringBuilder text = new StringBuilder();
        for (JsonElement part : new JsonElement[]{favorite.get("from"), message.get("fName"), message.get("body")}) {
            if (part != null && !part.isJsonNull()) {
                text.append(part.getAsString()).append('\n');
            }
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }
}
