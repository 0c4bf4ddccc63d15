// Stand-in for the IM's V5 file service, which cannot be had here: files kept by bucket and key
// under file/ in the data folder. Routes under /file/: upload?bucket=&key= (the request's body is
// the file) and download?bucket=&key=. A thumbnail key (the file's key with "#tn1", or "#1" for a
// transfer id) not uploaded itself is made from the file: an image at most 200 pixels wide and high.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ImFileService implements StubServer.Service {

    private static final int THUMB = 200;
    private File root;

    @Override
    public void register(StubServer server) {
        root = new File(server.dataDir(), "file");
        server.route("/file/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.params(exchange.getRequestURI().getRawQuery());
        String key = p.get("key");
        if (key == null || key.isEmpty()) {
            StubServer.send(exchange, 400, StubServer.result(400, "no key", null));
            return;
        }
        File file = file(p.get("bucket"), key);
        switch (exchange.getRequestURI().getPath()) {
            case "/file/upload":
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
                StubServer.send(exchange, 200, StubServer.result(0, "ok", key));
                break;
            case "/file/download":
                byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : thumbnail(p.get("bucket"), key);
                if (bytes == null) {
                    StubServer.send(exchange, 404, StubServer.result(404, "no such file", null));
                    return;
                }
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                break;
            default:
                StubServer.send(exchange, 404, StubServer.result(404, "no such route", null));
        }
    }

    private File file(String bucket, String key) {
        return file(root.getParentFile(), bucket, key);
    }

    /** Where the stand-in keeps the file of the bucket and key, under its data folder. */
    public static File file(File dataDir, String bucket, String key) {
        try {
            String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))));
            return new File(new File(new File(dataDir, "file"), bucket == null || bucket.isEmpty() ? "default" : bucket), name);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The thumbnail of the image whose key the thumbnail key names, or null. */
    private byte[] thumbnail(String bucket, String key) throws IOException {
        String suffix = key.endsWith("#tn1") ? "#tn1" : key.endsWith("#1") ? "#1" : null;
        File original = suffix == null ? null : file(bucket, key.substring(0, key.length() - suffix.length()));
        BufferedImage image = original != null && original.isFile() ? ImageIO.read(original) : null;
        if (image == null) {
            return null;
        }
        double scale = Math.min(1, (double) THUMB / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }
}
