// Stand-in for the IM's V5 file service, which cannot be had here: the files of messages, kept in
// the data folder (file/<bucket>/<key>, "default" when no bucket is named), each by its key (or
// transfer id). Route: GET /file/download?key=..&bucket=..
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class FileService implements StubServer.Service {

    private File dataDir;

    @Override
    public void register(StubServer server) {
        dataDir = server.dataDir();
        server.route("/file/download", this::download);
    }

    /** Where the file with the key is kept. */
    public static File file(File dataDir, String bucket, String key) {
        return new File(dataDir, "file/" + (bucket == null ? "default" : URLEncoder.encode(bucket, StandardCharsets.UTF_8))
                + "/" + URLEncoder.encode(key, StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange.getRequestURI().getRawQuery());
        File file = p.containsKey("key") ? file(dataDir, p.get("bucket"), p.get("key")) : null;
        if (file == null || !file.isFile()) {
            StubServer.send(exchange, 404, StubServer.result(404, "no such file", null));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
