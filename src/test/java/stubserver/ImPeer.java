package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Another IM client in a test: logged in to the stand-in, one JSON object a line. */
public final class ImPeer implements AutoCloseable {

    private final Socket socket;
    private final PrintWriter out;
    private final BufferedReader in;

    public ImPeer(StubServer server, String username, String platform) throws IOException {
        socket = new Socket("localhost", ImService.of(server).msgPort());
        // A 10-second read timeout makes a missing reply fail with SocketTimeoutException instead
        // of hanging the test.
        socket.setSoTimeout(10000);
        // Autoflush is on so that each println reaches the server at once.
        out = new PrintWriter(socket.getOutputStream(), true);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        request("{\"op\":\"connect\",\"username\":\"" + username + "\",\"token\":\"t\",\"platform\":\"" + platform + "\"}");
    }

    /** Sends a request and gives its answer's data (an object, else null), skipping pushes. */
    public JsonObject request(String json) throws IOException {
        // Inserts "id":1 as the first field by replacing the first brace, so json must start with
        // an object. Every request uses id 1, so a reply is recognised only by having an id at
        // all.
        out.println(json.replaceFirst("\\{", "{\"id\":1,"));
        JsonObject line;
        do {
            line = read();
        } while (!line.has("id"));
        // A non-zero code fails the test right here.
        assertEquals(0, line.get("code").getAsInt());
        return line.has("data") && line.get("data").isJsonObject() ? line.getAsJsonObject("data") : null;
    }

    /** The next push of the op. */
    public JsonObject push(String op) throws IOException {
        JsonObject line;
        do {
            line = read();
        } while (!op.equals(line.has("op") ? line.get("op").getAsString() : null));
        return line;
    }

    private JsonObject read() throws IOException {
        return new Gson().fromJson(in.readLine(), JsonObject.class);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
