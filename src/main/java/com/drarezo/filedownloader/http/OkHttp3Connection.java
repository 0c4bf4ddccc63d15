/*
 * Adapts FileDownloader's connection interface to OkHttp. Headers and the method collect in a
 * Request.Builder, execute() builds the request and runs it synchronously, and the response
 * getters read the stored Response. Calls must come in order: configure, then execute, then read
 * the code, headers and stream, then ending(). Reading the code or stream before execute() throws
 * an IOException. Creator builds one OkHttpClient lazily and hands it to every connection it
 * makes.
 */
package com.drarezo.filedownloader.http;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * FileDownloader's connection over OkHttp, so downloads share the app's client settings.
 */
public class OkHttp3Connection implements FileDownloadConnection {

    private final OkHttpClient client;
    /**
     * Collects headers and the method until execute() builds the request.
     */
    private final Request.Builder requestBuilder;
    /**
     * Set by execute() and cleared by ending(); it is the exact request sent.
     */
    private Request request;
    /**
     * Non-null only between execute() and ending(); the getters check it.
     */
    private Response response;

    OkHttp3Connection(String url, OkHttpClient client) {
        this.client = client;
        this.requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String etag, long offset) {
        // No resume offset is applied here, so this method adds no Range header to the request.
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null) throw new IOException("not executed");
        return response.body().byteStream();
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        // Before execute() these are the headers gathered so far; after it, they are those of the
        // request actually sent.
        return (request != null ? request : requestBuilder.build()).headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        // Null before execute() or after ending().
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public boolean setRequestMethod(String method) {
        // A null body fits GET or HEAD; OkHttp throws for methods that require a body.
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public void execute() throws IOException {
        request = requestBuilder.build();
        response = client.newCall(request).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null) throw new IOException("not executed");
        return response.code();
    }

    @Override
    public void ending() {
        // Closing the response frees its connection for reuse.
        if (response != null) response.close();
        // Clearing both fields makes later reads throw or return null instead of touching a closed
        // response.
        response = null;
        request = null;
    }

    public static class Creator implements FileDownloadHelper.ConnectionCreator {

        private final OkHttpClient.Builder builder;
        private OkHttpClient client;

        public Creator(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        @Override
        public synchronized FileDownloadConnection create(String url) {
            if (client == null) client = builder.build();
            return new OkHttp3Connection(url, client);
        }
    }
}
