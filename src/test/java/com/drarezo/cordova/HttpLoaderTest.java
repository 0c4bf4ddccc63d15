/*
 * Checks HttpLoader.load against a JDK HttpServer on a free local port that serves a fixed HTML
 * body at one path. The returned OpenForReadResult must echo the requested Uri and carry the media
 * type without its parameters. It must also report the body length and stream exactly the served
 * bytes. The finally block stops the server even when an assertion fails.
 */
package com.drarezo.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CordovaResourceApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

    @Test
    public void fetchesTheResourceWithItsTypeAndLength() throws Exception {
        byte[] page = "<h1>Hello</h1>".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, and a backlog of 0 selects the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/www/index.html", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // Passing the exact byte count sends it as Content-Length, which the result's length
            // must equal.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            Uri uri = Uri.parse("http://localhost:" + server.getAddress().getPort() + "/www/index.html");
            CordovaResourceApi.OpenForReadResult result = HttpLoader.load(uri);
            assertEquals(uri, result.uri);
            // Only the part before the semicolon is kept, so "text/html; charset=utf-8" becomes
            // "text/html".
            assertEquals("text/html", result.mimeType);
            assertEquals(page.length, result.length);
            // Try-with-resources closes the result's stream, which is also what ends the HTTP
            // exchange on the client side.
            try (InputStream in = result.inputStream) {
                assertArrayEquals(page, in.readAllBytes());
            }
        } finally {
            server.stop(0);
        }
    }
}
