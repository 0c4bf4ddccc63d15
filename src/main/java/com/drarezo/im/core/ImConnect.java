package com.drarezo.im.core;

import com.drarezo.im.api.exception.ImException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection to the IM message server. The protocol is one JSON object per line: a request
 * {"id", "op", ...} gets the response {"id", "code", "msg", "data"} (code 0 is success); a line
 * without "id" is a push from the server {"op", ...}.
 */
public final class ImConnect {

    /** What the connection reports, on its reading thread (so it must not wait for a request). */
    public interface Callback {
        void onPush(JsonObject push);

        /** The server closed the connection or it broke (not after release()). */
        void onClosed();
    }

    private static final ImConnect INSTANCE = new ImConnect();
    private static final int TIMEOUT_SECONDS = 15;
    private static final Gson GSON = new Gson();

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, BlockingQueue<JsonObject>> pending = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private Writer writer;

    private ImConnect() {
    }

    public static ImConnect getInstance() {
        return INSTANCE;
    }

    public synchronized void open(String host, int port, Callback callback) throws IOException {
        release();
        Socket opened = new Socket();
        opened.connect(new InetSocketAddress(host, port), TIMEOUT_SECONDS * 1000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(opened.getInputStream(), StandardCharsets.UTF_8));
        writer = new OutputStreamWriter(opened.getOutputStream(), StandardCharsets.UTF_8);
        socket = opened;
        Thread thread = new Thread(() -> read(opened, reader, callback), "im-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void read(Socket opened, BufferedReader reader, Callback callback) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                JsonObject json = GSON.fromJson(line, JsonObject.class);
                if (json.has("id")) {
                    BlockingQueue<JsonObject> waiting = pending.remove(json.get("id").getAsInt());
                    if (waiting != null) {
                        waiting.offer(json);
                    }
                } else if (socket == opened) {
                    callback.onPush(json);
                }
            }
        } catch (IOException ignored) {
            // closed: handled below
        }
        if (socket == opened) {
            release();
            callback.onClosed();
        }
    }

    /**
     * Sends a request and waits for its answer; returns the answer's "data" (null if none).
     *
     * @throws ImException with the server's code, or CODE_NETWORK when there is no answer
     */
    public JsonElement request(String op, JsonObject args) {
        int id = ids.incrementAndGet();
        JsonObject request = args == null ? new JsonObject() : args;
        request.addProperty("id", id);
        request.addProperty("op", op);
        BlockingQueue<JsonObject> answer = new ArrayBlockingQueue<>(1);
        pending.put(id, answer);
        JsonObject response;
        try {
            synchronized (this) {
                if (socket == null) {
                    throw new IOException("not connected");
                }
                writer.write(GSON.toJson(request) + "\n");
                writer.flush();
            }
            response = answer.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            response = null;
        } finally {
            pending.remove(id);
        }
        if (response == null || !response.has("code")) {
            throw new ImException(ImException.CODE_NETWORK, "no answer to " + op);
        }
        String code = response.get("code").getAsString();
        if (!"0".equals(code)) {
            throw new ImException(code, response.has("msg") ? response.get("msg").getAsString() : null);
        }
        return response.get("data");
    }

    /** Closes the connection; requests waiting for an answer fail. */
    public synchronized void release() {
        Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (BlockingQueue<JsonObject> waiting : pending.values()) {
            waiting.offer(new JsonObject());
        }
    }
}
