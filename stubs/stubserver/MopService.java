// Stand-in for the mobile operation platform's server: it keeps which employee is signed in on
// which device, as the app reports logins and logouts.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MopService implements StubServer.Service {

    /** device id -> employee id of the one signed in there */
    public final Map<String, String> signedIn = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.route("/mop/device/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String device = form.get("deviceId");
        String action = ex.getRequestURI().getPath().substring("/mop/device/".length());
        if (device == null || form.get("empId") == null) {
            StubServer.send(ex, 200, StubServer.result(400, "deviceId and empId are needed", null));
        } else if (action.equals("login")) {
            signedIn.put(device, form.get("empId"));
            StubServer.send(ex, 200, StubServer.result(0, "ok", null));
        } else if (action.equals("logout")) {
            signedIn.remove(device, form.get("empId"));
            StubServer.send(ex, 200, StubServer.result(0, "ok", null));
        } else {
            StubServer.send(ex, 404, StubServer.result(404, "no such route: " + action, null));
        }
    }
}
