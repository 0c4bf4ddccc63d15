/*
 * Runs one blocking OkHttp request for a GlideUrl, with the URL's headers copied onto it, and
 * returns the body's stream. The call and the body stay in fields: cancel can abort the request
 * from another thread, and cleanup closes the body once the caller is done with the stream.
 */
package com.branoro.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL with OkHttp, on the calling thread.
 */
class OkHttpStreamFetcher {
    private final Call.Factory client;
    private final GlideUrl url;
    /**
     * volatile because cancel reads it on a thread other than the one running loadData.
     */
    private volatile Call call;
    private ResponseBody body;

    OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    InputStream loadData(Priority priority) throws IOException {
        Request.Builder request = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        call = client.newCall(request.build());
        Response response = call.execute();
        // The body is stored before the status check, so cleanup also closes the body of a failed
        // response.
        body = response.body();
        if (!response.isSuccessful()) {
            throw new HttpException(response.message(), response.code());
        }
        return body.byteStream();
    }

    void cancel() {
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
    }

    void cleanup() {
        if (body != null) {
            body.close();
        }
    }
}
